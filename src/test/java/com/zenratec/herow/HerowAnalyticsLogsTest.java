package com.zenratec.herow;

import static com.zenratec.herow.HerowTestServer.LOGS;
import static com.zenratec.herow.HerowTestServer.USER_INFO;
import static com.zenratec.herow.HerowTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratec.herow.analytics.HerowAnalyticsManager;
import com.zenratec.herow.analytics.model.AnalyticSdkSetup;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.analytics.sqlite.dao.LogsDao;
import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.util.connection.Network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Analytics logs: stored on the logs thread, uploaded in a batch, server time taken from the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class HerowAnalyticsLogsTest {

    private final HerowTestServer server = new HerowTestServer();
    private HerowInitializer initializer;

    @Before
    public void setUp() throws Exception {
        initializer = server.start();
        server.answer(USER_INFO, "{\"herowId\":\"herow-1\"}")
                .answer(LOGS, new MockResponse().setBody("{}").addHeader("X-Ref-Date", "2030-01-01T00:00:00.000+0000"));
    }

    @After
    public void tearDown() throws Exception {
        HerowUserConnect.getInstance().reset();
        server.shutdown();
    }

    private static HerowLog log(HerowLogData.SUB_TYPE subType) {
        HerowLog log = new HerowLog(HerowLog.TYPE.app_mobile);
        HerowLogData data = new HerowLogData();
        data.put(HerowLogData.SUBTYPE, subType);
        log.setLogData(data);
        return log;
    }

    @Test
    public void logsAreStoredThenUploadedInABatchAndTheServerTimeIsCorrected() throws Exception {
        HerowAnalyticsManager manager = HerowAnalyticsManager.getInstance();
        // Two logs per batch, no time between batches, from the first upload on (uploads wait for the optins).
        manager.updateParameters(new AnalyticSdkSetup(Network.ALL, 2, 0));
        server.answerOptins(initializer);
        final LogsDao logsDao = new LogsDao(initializer.getHerowDbManager());

        manager.sendLog(log(HerowLogData.SUB_TYPE.LOAD_CONTENT));
        await(() -> logsDao.getNbLogs() >= 1 ? true : null);
        manager.sendLog(log(HerowLogData.SUB_TYPE.FOREGROUND_UPDATE));

        // The SDK's own log generators may upload logs of their own, alone or in the same batch; a log left
        // alone after a batch waits for the next one, so only the first log is sure to go.
        JsonObject first = null;
        while (first == null) {
            RecordedRequest upload = server.take(LOGS);
            assertEquals("OAuth token-1", upload.getHeader("Authorization"));
            String body = upload.getBody().readUtf8();
            if (!body.startsWith("{")) continue;
            JsonArray list = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("list");
            for (int i = 0; i < list.size(); i++) {
                String subtype = list.get(i).getAsJsonObject().getAsJsonObject("data").get("subtype").getAsString();
                if (subtype.equals("LOAD_CONTENT")) first = list.get(i).getAsJsonObject();
            }
        }
        assertEquals("app_mobile", first.get("t").getAsString());
        JsonObject data = first.getAsJsonObject("data");
        assertEquals("6.0.3", data.get("lib_version").getAsString());
        assertEquals("device-1", data.get("phone_id").getAsString());
        // The placeholder is replaced by the time the log spent in the database.
        assertTrue(data.get("time_in_db").getAsLong() >= 0);
        // The answer's X-Ref-Date (2030) moves the server clock ahead of the device clock.
        await(() -> initializer.getServerTimeProvider().currentTimeMillis() >= 1893456000000L ? true : null);
    }
}
