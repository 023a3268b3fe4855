/*
 * Supplies content for places to a receiver, answering first from the cache and then asking the
 * server for the rest. fetch serves cached entries that do not need real-time data at once, under
 * a fresh random id, and posts the remaining places through fetchContent. The server reply comes
 * back through responseReceived or responseFailed, which read the places and the fetch id from the
 * uploadPlaceHandler field. The receiver and that handler are the state a request shares with its
 * callbacks. The health check is reported up after a reply and down on status 429.
 */
package com.zenratec.herow.ws;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderInfo;
import com.zenratec.connectplace.common.utils.provider.ProviderStatus;
import com.zenratec.connectplace.provider.Provider;
import com.zenratec.connectplace.provider.Receiver;
import com.zenratec.connectplace.provider.model.FetchData;
import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.asyncTask.HerowDoActionConnectionWithUser;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.herow.url.UrlMobileSdk;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.zenratec.util.connection.manager.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HerowContentProvider implements Provider<HerowContent>, ProximityHealthCheckManagerRegister, ResponseListener<List<HerowContent>> {

	/**
	 * Used for both the connection timeout and the read timeout of the content request, in
	 * milliseconds.
	 */
	private static final int TIME_OUT_MS = 7000;
	private static final String TAG = HerowContentProvider.class.getSimpleName();

	private ProximityHealthCheckManager proximityHealthCheckManager;
	private final CacheDbManager cacheDbManager;
	/**
	 * Replaced on every fetch, so callbacks always report to the receiver of the latest fetch.
	 */
	private Receiver<HerowContent> receiver;
	/**
	 * Holds the places and fetch id of a server request; the callbacks read it to know which fetch
	 * they answer.
	 */
	private UploadPlaceHandler uploadPlaceHandler;

	public HerowContentProvider(CacheDbManager cacheDbManager) {
		this.cacheDbManager = cacheDbManager;
	}

	@Override
	public void fetch(FetchData fetchData, Receiver<HerowContent> receiver) {
		Logger.d(TAG, "fetch: " + fetchData);
		this.receiver = receiver;
		List<Place> places = fetchData.getPlaces();
		List<HerowContent> cacheContents = cacheDbManager.loadCacheContent(places);

		List<HerowContent> realtimeContents = new ArrayList<>();
		for (HerowContent cacheContent : cacheContents) {
			// Entries flagged as needing real-time data are moved out, so they are fetched again
			// rather than served from cache.
			if (cacheContent.isRealtimeNeeded()) {
				realtimeContents.add(cacheContent);
			}
		}
		cacheContents.removeAll(realtimeContents);
		Logger.d(TAG, "cache contents: " + cacheContents.size());
		// When no usable cache entry remains, no cache result is dispatched at all.
		if (cacheContents.size() > 0) {
			// Cache results get their own random id, separate from the fetch id, so the receiver
			// sees them as a separate update.
			dispatchResult(UUID.randomUUID().toString(), places, cacheContents);
		}

		// Only places with no served cache entry remain; for example, places A, B and C with
		// usable cache for A leave B and C to be fetched.
		fetchData = extractRealtimeContent(fetchData, cacheContents);
		Logger.d(TAG, "realtime contents: " + fetchData.getPlaces().size());

		// The network is skipped entirely when every place was answered from cache.
		if (fetchData.getPlaces().size() > 0) {
			fetchContent(receiver, fetchData);
		}
	}

	private void fetchContent(Receiver<HerowContent> receiver, FetchData fetchData) {
		Logger.d(TAG, "fetchData: " + fetchData);
		// The handler both serializes the request body and carries the places and fetch id that
		// the callbacks need.
		final UploadPlaceHandler handler = new UploadPlaceHandler(fetchData);
		uploadPlaceHandler = handler;
		this.receiver = receiver;
		UrlMobileSdk urlMobileSdk = new UrlMobileSdk();
		HerowConnectorParameter param = HerowConnectorParameter.parametersCompatibleToConnectionManager(HTTPMethod.POST, urlMobileSdk.findContents(), uploadPlaceHandler);
		param.setNeedCompany(true);
		param.setUseCache(false);
		param.setConnectionTimeOut(TIME_OUT_MS);
		param.setReadTimeOut(TIME_OUT_MS);

		HerowDoActionConnectionWithUser connector = new HerowDoActionConnectionWithUser();
		// The anonymous listener puts this request's handler back into the field before
		// delegating, because a later fetch may have replaced it in the meantime.
		connector.connect(param, new ResponseHandlerContent(), new ResponseListener<List<HerowContent>>() {
			@Override
			public void responseReceived(List<HerowContent> result, ServerParameters serverParameters) {
				uploadPlaceHandler = handler;
				HerowContentProvider.this.responseReceived(result, serverParameters);
			}

			@Override
			public void responseFailed(int errorCode, String errorMessage, Exception e, ServerParameters serverParameters) {
				uploadPlaceHandler = handler;
				HerowContentProvider.this.responseFailed(errorCode, errorMessage, e, serverParameters);
			}
		});

	}

	/**
	 * Returns a new FetchData with the same id and context, keeping only the places whose id
	 * matches no cache entry, ignoring case. The caller's place list is copied, not changed.
	 */
	private FetchData extractRealtimeContent(FetchData fetchData, List<? extends PlaceContent> cacheContents) {
		List<Place> allPlaces = fetchData.getPlaces();
		List<Place> placesContent = new ArrayList<>();
		List<Place> realtimePlaces = new ArrayList<>(allPlaces);
		for (PlaceContent herowContent : cacheContents) {
			for (Place place : realtimePlaces) {
				if (herowContent.getPlaceId().equalsIgnoreCase(place.getId())) {
					placesContent.add(place);
				}
			}
		}

		realtimePlaces.removeAll(placesContent);
		fetchData = new FetchData(fetchData.getId(), realtimePlaces, fetchData.getContext());
		return fetchData;
	}

	@Override
	public void responseReceived(List<HerowContent> result, ServerParameters serverParameters) {
		TaskDebugingKt.debugTaskVerbose("result=" + result + "|serverParameters=" + serverParameters);
		TaskDebugingKt.debugTaskVerbose("receiver=" + receiver);
		// With no receiver set, the reply is dropped and the health check is not updated.
		if (receiver != null) {
			final List<Place> places = uploadPlaceHandler.getPlaces();
			// A null body is treated as an empty list, so the receiver is still told which places
			// got no content.
			if (result == null) {
				result = new ArrayList<>();
			}

			Logger.d(TAG, "result: " + result.size());

			List<HerowContent> finalResult = new ArrayList<>();
			// Starts with every requested place and loses each one that gets matched, leaving the
			// places with no content; these go to the receiver along with the matches.
			final List<Place> realtimePlaces = new ArrayList<>(places);

			for (HerowContent herowContent : result) {
				// Content with no information is skipped. For the rest, generatePlaceId is called
				// before each comparison, and the first place with an equal id wins and ends the
				// inner loop.
				if (herowContent.hasInformation()) {
					for (Place place : places) {
						herowContent.generatePlaceId();
						Logger.d(TAG, "onPostExecuteSucceed: herowContent=" + herowContent);
						Logger.d(TAG, "onPostExecuteSucceed: place=" + place);
						if (herowContent.getPlaceId().equals(place.getId())) {
							TaskDebugingKt.debugTaskVerbose("Add place : "+place);
							realtimePlaces.remove(place);
							finalResult.add(herowContent);
							break;
						}
					}
				}
			}

			Logger.d(TAG, "finalResult: " + finalResult.size());
			receiver.receiveUpdate(uploadPlaceHandler.getFetchId(), finalResult, realtimePlaces);

			if (proximityHealthCheckManager != null) {
				proximityHealthCheckManager.onProximityServiceUp(14);
			}
		}
	}

	/**
	 * Does the same matching as responseReceived, but for cached content, using the caller's id
	 * and places; fetch sets receiver just before calling it.
	 */
	private void dispatchResult(String id, final List<Place> places, List<HerowContent> result) {
		List<HerowContent> finalResult = new ArrayList<>();
		final List<Place> fetchPlaces = new ArrayList<>(places);

		for (HerowContent herowContent : result) {
			if (herowContent.hasInformation()) {
				for (Place place : places) {
					herowContent.generatePlaceId();
					Logger.d(TAG, "onPostExecuteSucceed: herowContent=" + herowContent);
					Logger.d(TAG, "onPostExecuteSucceed: place=" + place);
					if (herowContent.getPlaceId().equals(place.getId())) {
						fetchPlaces.remove(place);
						finalResult.add(herowContent);
						break;
					}
				}
			}
		}

		Logger.d(TAG, "finalResult: " + finalResult.size());
		receiver.receiveUpdate(id, finalResult, fetchPlaces);

	}

	@Override
	public void responseFailed(int errorCode, String errorMessage, Exception e, ServerParameters serverParameters) {
		Logger.d(TAG, "errorCode=" + errorCode + "|errorMessage=" + errorMessage + "|serverParameters=" + serverParameters, e);
		// The places are read before the receiver check, so fetchContent must have set
		// uploadPlaceHandler already.
		List<Place> places = uploadPlaceHandler.getPlaces();
		if (receiver != null) {
			ProviderStatus errorType = ProviderStatus.NETWORK_ERROR;
			// Codes of 500 and above count as backend errors; for example, 503 gives BACKEND_ERROR
			// while 404 or 429 gives NETWORK_ERROR.
			if (errorCode >= 500) {
				errorType = ProviderStatus.BACKEND_ERROR;
			}
			receiver.receiveError(uploadPlaceHandler.getFetchId(), places, new ErrorProviderInfo(errorType, errorCode, errorMessage));

		}

		if (proximityHealthCheckManager != null) {
			// Only a 429 reply marks the service down; other failures leave the health state
			// unchanged.
			if (errorCode == 429) {
				proximityHealthCheckManager.onProximityServiceDown(14, "You have reached the maximum of device for your organization");
			}
		}

	}

	@Override
	public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager) {
		this.proximityHealthCheckManager = proximityHealthCheckManager;
		// Registration happens at once, so the argument must not be null.
		this.proximityHealthCheckManager.registerService(1);
	}

}
