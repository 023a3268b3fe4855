/*
 * Downloads the places around a FetchInfo from the server and stores them in the cache database.
 * execute pushes the data cache state, posts the fetch location asynchronously with this task as
 * listener, and returns at once with its input. The answer arrives in responseReceived, which
 * saves it and registers the filtered zones with GeographicPlaceLocationManager on the thread
 * pool; a failure pushes the no-data state instead. The FetchInfo kept in a field links the
 * asynchronous answer to the area it was requested for.
 */
package com.zenratec.herow.detection.cache;

import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.FetchInfo;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationManager;
import com.zenratec.connectplace.geodetection.places.states.GeographicPlaceLocationUpdated;
import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.asyncTask.HerowDoActionConnectionWithUser;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.helper.CacheDbHelper;
import com.zenratec.herow.cache.model.CacheContent;
import com.zenratec.herow.cache.model.Zone;
import com.zenratec.herow.model.herow.HerowPlaceLocation;
import com.zenratec.herow.url.UrlMobileSdk;
import com.zenratec.herow.ws.ResponseHandlerCacheContent;
import com.zenratec.herow.ws.UploadLocationParam;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.Task;
import com.zenratec.taskmanager.tasks.TaskResult;
import com.zenratec.taskmanager.threadpool.ThreadPool;
import com.zenratec.util.connection.manager.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public class FetchPlaceTask extends Task<FetchInfo, FetchInfo> implements ResponseListener<CacheContent> {

    private static final String TAG = FetchPlaceTask.class.getSimpleName();
    private static final String PROVIDER = "HerowProvider";

    private CacheDbManager cacheDbManager;

    /**
     * Set by execute and read later by the response callback to store the content against the
     * requested area.
     */
    private FetchInfo fetchInfo;

    @Override
    public TaskResult<FetchInfo> execute(final FetchInfo fetchInfo) {
        cacheDbManager = new CacheDbManager(applicationContext());
        this.fetchInfo = fetchInfo;

        // The data state is pushed before the request is sent, not after it succeeds;
        // responseFailed later pushes the no-data state.
        StateManager.INSTANCE.pushState(CacheConstants.CACHE_STATE_DATA);

        Logger.d(TAG, "fetchInfo=" + fetchInfo);
        HerowConnectorParameter parameters = HerowConnectorParameter.parametersCompatibleToConnectionManager(
                HTTPMethod.POST,
                new UrlMobileSdk().findCacheContents(),
                new UploadLocationParam(fetchInfo));

        // Specify that the request is not relative to a selected company.
        parameters.setNeedCompany(false);
        parameters.setUseCache(false);

        HerowDoActionConnectionWithUser doActionConnection = new HerowDoActionConnectionWithUser();

        final boolean successfullyLaunched = doActionConnection.connect(
                parameters,
                new ResponseHandlerCacheContent(),
                this);

        // The task reports success whether or not the connection was launched; only this log line
        // depends on it.
        if (successfullyLaunched) {
            Logger.d(TAG, "FetchPlaceTask.execute Connection launched");
        }

        return TaskResult.Companion.taskSucceed(fetchInfo);
    }

    @Override
    public void responseReceived(final CacheContent cacheContent, ServerParameters parameters) {
        // Database writes and zone filtering run on the thread pool rather than on the callback's
        // thread.
        ThreadPool.INSTANCE.enqueue(new Runnable() {
            @Override
            public void run() {
                // Stored together with the requested FetchInfo, before the zones are filtered for
                // notification.
                cacheDbManager.saveCacheContent(cacheContent, fetchInfo);
                List<Zone> parsedZones = cacheContent.getZones();
                Logger.d(TAG, "parsedZones: " + parsedZones);
                List<Zone> zones = cacheDbManager.filteringZones(parsedZones);
                Logger.d(TAG, "zones: " + zones);
                notifyGeofencesHasBeenLoaded(zones);
            }
        });
    }

    /**
     * Same flow as in CacheTask but tagged "HerowProvider": zones become place locations, each is
     * wrapped for the manager, the list is added, reception is marked complete and a
     * GeographicPlaceLocationUpdated state is pushed.
     */
    private synchronized void notifyGeofencesHasBeenLoaded(List<Zone> zones) {
        List<HerowPlaceLocation> herowPlaceLocations = CacheDbHelper.buildHerowPlacesLocations(zones);
        Logger.d(TAG, "herowPlaceLocations.size: " + herowPlaceLocations.size());
        List<GeographicPlaceLocation> geographicPlaceLocations = new ArrayList<>();

        for (PlaceLocation placeLocation : herowPlaceLocations) {
            Logger.d(TAG, "placeLocation: " + placeLocation);
            geographicPlaceLocations.add(new GeographicPlaceLocation(PROVIDER, placeLocation));
        }
        GeographicPlaceLocationManager.INSTANCE.addGeographicPlaceLocationList(geographicPlaceLocations);
        GeographicPlaceLocationManager.INSTANCE.allNewGeographicPlacesReceived();
        StateManager.INSTANCE.pushState(new GeographicPlaceLocationUpdated());
    }

    @Override
    public void responseFailed(int errorCode, String errorMessage, Exception exception, ServerParameters parameters) {
        Logger.d(TAG, "responseFailed, errorCode:" + errorCode + ", errorMessage: " + errorMessage);
        // No places arrive for this area, so the no-data cache state is pushed.
        StateManager.INSTANCE.pushState(CacheConstants.CACHE_STATE_NO_DATA);
    }
}
