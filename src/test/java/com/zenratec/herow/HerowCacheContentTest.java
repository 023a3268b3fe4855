/*
 * Starts HerowTestServer with canned user info, cache and content answers and answered optins,
 * then builds a CacheDbManager and a FetchInfo around one point. fillCache sends the cache request
 * from a separate thread and blocks until the listener has saved the answer, so each test starts
 * with the zone and campaign tables filled. The tests then check the sent request, the nearby-zone
 * query, and HerowContentProvider, which answers cached zones at once and asks the content
 * endpoint for the other places, including when that endpoint answers with an empty body. tearDown
 * resets the user-connection singleton and shuts the server down, so tests do not share login
 * state.
 */
package com.zenratec.herow;

import static com.zenratec.herow.HerowTestServer.CACHE;
import static com.zenratec.herow.HerowTestServer.CONTENT;
import static com.zenratec.herow.HerowTestServer.USER_INFO;
import static com.zenratec.herow.HerowTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderInfo;
import com.zenratec.connectplace.geodetection.model.FetchInfo;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.provider.Receiver;
import com.zenratec.connectplace.provider.model.FetchData;
import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.asyncTask.HerowDoActionConnectionWithUser;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.model.CacheContent;
import com.zenratec.herow.cache.model.Zone;
import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.herow.model.herow.HerowPlaceLocation;
import com.zenratec.herow.model.parser.AppleBeacon;
import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.herow.url.UrlMobileSdk;
import com.zenratec.herow.ws.HerowContentProvider;
import com.zenratec.herow.ws.ResponseHandlerCacheContent;
import com.zenratec.herow.ws.UploadLocationParam;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.util.connection.manager.ResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The zone cache filled from the cache answer, and HerowContentProvider serving contents from it
 * and from the realtime content endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class HerowCacheContentTest {

    /**
     * The first argument is the zone hash, reused through %1$s for the access id and name. The
     * next two are latitude and longitude, and the last is the campaign id.
     */
    private static final String ZONE = "{\"hash\":\"%s\",\"type\":\"GEOFENCE_ZONE\",\"lat\":%s,\"lng\":%s,\"radius\":100,"
            + "\"liveEvent\":false,\"campaigns\":[\"%s\"],\"access\":{\"id\":\"access-%1$s\",\"name\":\"Zone %1$s\",\"address\":\"Paris\"}}";
    /**
     * zone-due and zone-over lie next to the fetch point, while zone-far has distant coordinates.
     * camp-over's single interval starts and ends before camp-due's interval starts, and camp-due
     * also carries a notification title.
     */
    private static final String CACHE_ANSWER = "{\"zones\":["
            + String.format(ZONE, "zone-due", "48.8566", "2.3522", "camp-due") + ","
            + String.format(ZONE, "zone-over", "48.8570", "2.3530", "camp-over") + ","
            + String.format(ZONE, "zone-far", "43.6047", "1.4442", "camp-due") + "],\"campaigns\":["
            + "{\"id\":\"camp-due\",\"name\":\"Due\",\"createdDate\":1700000000000,\"end\":4102444800000,"
            + "\"intervals\":[{\"start\":1700000000000,\"end\":0}],\"notification\":{\"title\":\"Welcome\",\"uri\":\"https://example.com\"}},"
            + "{\"id\":\"camp-over\",\"name\":\"Over\",\"intervals\":[{\"start\":1600000000000,\"end\":1600003600000}]}]}";
    /**
     * Two content entries: zone-live with radius 150 and a notification title, and a beacon given
     * by uuid, major and minor. Its uuid is upper case, while the test beacon uses lower case.
     */
    private static final String CONTENT_ANSWER = "[{\"type\":\"GEOFENCE_ZONE\",\"access\":{\"id\":\"access-live\",\"name\":\"Live\","
            + "\"technologies\":[{\"type\":\"GEOFENCE_ZONE\",\"url\":\"\",\"hash\":\"zone-live\",\"geofence\":{\"radius\":150}}]},"
            + "\"poi\":{\"id\":\"poi-live\",\"newCategories\":{\"beacon-notification\":{\"fields\":{\"title\":{\"value\":\"Live zone\"}}}}}},"
            + "{\"type\":\"BEACON\",\"access\":{\"id\":\"access-beacon\",\"technologies\":[{\"type\":\"BEACON\",\"url\":\"\","
            + "\"beacon\":{\"uuid\":\"01122334-4556-6778-899A-ABBCCDDEEFF0\",\"major\":\"1\",\"minor\":\"2\"}}]},"
            + "\"poi\":{\"id\":\"poi-beacon\",\"newCategories\":{\"beacon-notification\":{\"fields\":{\"title\":{\"value\":\"Beacon\"}}}}}}]";

    private final HerowTestServer server = new HerowTestServer();
    private HerowInitializer initializer;
    private CacheDbManager cacheDbManager;
    private FetchInfo fetchInfo;

    @Before
    public void setUp() throws Exception {
        initializer = server.start();
        server.answer(USER_INFO, "{\"herowId\":\"herow-1\"}").answer(CACHE, CACHE_ANSWER).answer(CONTENT, CONTENT_ANSWER);
        server.answerOptins(initializer);
        cacheDbManager = new CacheDbManager(initializer.getApplicationContext());
        // Just off zone-due's centre. The 20000 comes back as radius 20.0 in the request body, as
        // the first test asserts.
        fetchInfo = new FetchInfo(new GeographicLocation("test", 48.8567, 2.3523), 20000, 0);
    }

    @After
    public void tearDown() throws Exception {
        HerowUserConnect.getInstance().reset();
        server.shutdown();
    }

    /**
     * Asks the cache for the fetch location and saves the answer, as the detection's cache fetch does.
     */
    private void fillCache() {
        HerowConnectorParameter parameters = HerowConnectorParameter.parametersCompatibleToConnectionManager(HTTPMethod.POST,
                new UrlMobileSdk().findCacheContents(), new UploadLocationParam(fetchInfo));
        // Caching is off so the request reaches the mock server, where the first test reads it.
        parameters.setUseCache(false);
        // Receives true when the answer was saved and false on failure. await polls it until it
        // holds a value, and assertTrue then fails on false.
        final BlockingQueue<Boolean> saved = new LinkedBlockingQueue<>();
        final ResponseListener<CacheContent> listener = new ResponseListener<CacheContent>() {
            @Override
            public void responseReceived(CacheContent cacheContent, ServerParameters serverParameters) {
                cacheDbManager.saveCacheContent(cacheContent, fetchInfo);
                saved.add(true);
            }

            @Override
            public void responseFailed(int errorCode, String message, Exception e, ServerParameters serverParameters) {
                saved.add(false);
            }
        };
        // Off the test thread, which runs the network job: the user info goes first and blocks its caller.
        new Thread(() -> new HerowDoActionConnectionWithUser().connect(parameters, new ResponseHandlerCacheContent(), listener)).start();
        assertTrue(await(saved::poll));
    }

    @Test
    public void theCacheAnswerFillsTheTablesAndDueZonesAreFoundAroundAPoint() throws Exception {
        fillCache();

        JsonObject body = JsonParser.parseString(server.take(CACHE).getBody().readUtf8()).getAsJsonObject();
        // The radius example: 20000 in FetchInfo becomes 20.0 in the JSON, checked to within
        // 0.001.
        assertEquals(20.0, body.get("radius").getAsDouble(), 0.001);
        assertEquals(48.8567, body.getAsJsonObject("loc").get("lat").getAsDouble(), 0.0001);
        assertTrue(cacheDbManager.isThereAnyFetchInfo());

        // zone-over's only campaign has ended, zone-far is 600 km away.
        List<Zone> zones = cacheDbManager.loadNearbyPlaces(fetchInfo);
        // Exactly one zone is left after the campaign and distance filters.
        assertEquals(1, zones.size());
        assertEquals("zone-due", zones.get(0).getHash());
        assertEquals("access-zone-due", zones.get(0).getAccess().getId());
        assertEquals(Collections.singletonList("camp-due"), zones.get(0).getCampaignIds());
    }

    @Test
    public void contentsComeFromTheCacheOrTheServerForZonesAndBeacons() throws Exception {
        fillCache();
        // Each entry is one of three things: the content list from an update under fetch-1, a
        // two-element list tagged "cache" for an update under any other fetcher id, or an error.
        final BlockingQueue<Object> updates = new LinkedBlockingQueue<>();
        Receiver<HerowContent> receiver = new Receiver<HerowContent>() {
            @Override
            public void receiveUpdate(String fetcherId, List<HerowContent> contents, List<Place> unresolvedPlaces) {
                updates.add(fetcherId.equals("fetch-1") ? contents : Arrays.asList("cache", contents));
            }

            @Override
            public void receiveError(String fetcherId, List<Place> places, ErrorProviderInfo errorProviderInfo) {
                updates.add(errorProviderInfo);
            }
        };
        List<Place> places = new ArrayList<>();
        places.add(new HerowPlaceLocation("zone-due", new GeographicLocation("test", 48.8566, 2.3522), 100, false));
        places.add(new HerowPlaceLocation("zone-live", new GeographicLocation("test", 48.86, 2.36), 150, false));
        places.add(new AppleBeacon.Builder().setId1("01122334-4556-6778-899a-abbccddeeff0").setId2("1").setId3("2").build());

        new HerowContentProvider(cacheDbManager).fetch(new FetchData("fetch-1", places), receiver);

        // The cached zone is served at once, with its campaign as stored.
        List<?> cached = (List<?>) ((List<?>) updates.take()).get(1);
        HerowContent cachedContent = (HerowContent) cached.get(0);
        assertEquals("zone-due", cachedContent.getPlaceId());
        assertEquals(4102444800000L, cachedContent.getCampaign().getEndDate());
        assertEquals("Welcome", cachedContent.getNotificationTitle());

        // Only the other places are asked to the server.
        String body = server.take(CONTENT).getBody().readUtf8();
        assertTrue(body, body.contains("\"hash\":\"zone-live\"") && !body.contains("zone-due")
                && body.contains("\"uuid\":\"01122334-4556-6778-899a-abbccddeeff0\""));
        // The server answer keeps the order of CONTENT_ANSWER: zone-live first, then the beacon.
        List<?> fetched = (List<?>) await(updates::poll);
        assertEquals(2, fetched.size());
        assertEquals("Live zone", ((HerowContent) fetched.get(0)).getNotificationTitle());
        assertEquals("01122334-4556-6778-899a-abbccddeeff0/1/2", ((HerowContent) fetched.get(1)).getPlaceId());
    }

    @Test
    public void anEmptyContentAnswerLeavesThePlacesUnresolved() throws Exception {
        fillCache();
        // Replaces the content answer with an empty body for this test only.
        server.answer(CONTENT, "");
        final BlockingQueue<List<Place>> unresolved = new LinkedBlockingQueue<>();
        Receiver<HerowContent> receiver = new Receiver<HerowContent>() {
            @Override
            public void receiveUpdate(String fetcherId, List<HerowContent> contents, List<Place> unresolvedPlaces) {
                // Keeps only the empty update for fetch-1 and skips any other.
                if (fetcherId.equals("fetch-1") && contents.isEmpty()) {
                    unresolved.add(unresolvedPlaces);
                }
            }

            @Override
            public void receiveError(String fetcherId, List<Place> places, ErrorProviderInfo errorProviderInfo) {
            }
        };
        List<Place> places = Collections.<Place>singletonList(
                new HerowPlaceLocation("zone-live", new GeographicLocation("test", 48.86, 2.36), 150, false));

        new HerowContentProvider(cacheDbManager).fetch(new FetchData("fetch-1", places), receiver);

        // Waits until the content request has reached the server.
        server.take(CONTENT);
        // The one place sent comes back as the unresolved list.
        assertEquals(places, await(unresolved::poll));
    }
}
