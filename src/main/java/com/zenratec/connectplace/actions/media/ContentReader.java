/*
 * Reads place information aloud through Android TextToSpeech while reading mode is on. The speech
 * rate, the pitch and the on/off flag are kept in private SharedPreferences and reloaded by the
 * constructor. The engine is created by initializeTTS, which runs from the constructor when the
 * flag is on or from enableReader. The engine only becomes usable after the asynchronous onInit
 * accepts the locale. Each read queues an utterance and holds a dim-screen wake lock that onDone
 * releases. destroy shuts the engine down and releases the lock. As a PlaceResult, it reads each
 * place whose content is displayed.
 */
package com.zenratec.connectplace.actions.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.zenratec.connectplace.actions.model.PlaceInformation;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;

import java.util.HashMap;
import java.util.Locale;

public class ContentReader extends UtteranceProgressListener implements TextToSpeech.OnInitListener, PlaceResult {


	private static final String TAG = "com.herow:content-reader";

	final static String KEY_READER_SPEECH = "com.zenratec.connectplace.actions.media.reader_speech_rate";

	final static String KEY_READER_PITCH = "com.zenratec.connectplace.actions.media.reader_pitch_rate";

	final static String KEY_iS_ACCESSIBILITY_ENABLED = "com.zenratec.connectplace.actions.media.reader_is_accessibility_enabled";

	final static String READER_SHARE_PREFERENCES = "com.zenratec.connectplace.actions.media.share_preferences";

	/**
	 * The device locale is captured once, when each instance is constructed.
	 */
	private final Locale DEFAULT_LANGUAGE = Locale.getDefault();

	private final float DEFAULT_PITCH_RATE = 1.0f;

	private final float DEFAULT_SPEECH_RATE = 1.0f;

	private final boolean DEFAULT_ACCESSIBILITY_STATUS = false;

	private float speechRate;

	private float pitchRate;

	/**
	 * Set only by onInit, once the engine has started and accepted the locale.
	 */
	private boolean isReady = false;

	private Locale locale;

	//In the reading Contract, it should be False at the beginning
	private boolean isAccessibilityEnabled = false;

	/**
	 * Stays null until initializeTTS runs.
	 */
	private TextToSpeech tts;

	/**
	 * Stays null if the power service is unavailable or initializeTTS has not run.
	 */
	private PowerManager.WakeLock wakeLock;

	private final Context applicationContext;

	private final SharedPreferences sharedPreferences;

	public ContentReader(Context context) {

		applicationContext = context.getApplicationContext();

		sharedPreferences = applicationContext.getSharedPreferences(READER_SHARE_PREFERENCES, Context.MODE_PRIVATE);

		speechRate = sharedPreferences.getFloat(KEY_READER_SPEECH, DEFAULT_SPEECH_RATE);

		pitchRate = sharedPreferences.getFloat(KEY_READER_PITCH, DEFAULT_PITCH_RATE);

		isAccessibilityEnabled = sharedPreferences.getBoolean(KEY_iS_ACCESSIBILITY_ENABLED, DEFAULT_ACCESSIBILITY_STATUS);

		locale = DEFAULT_LANGUAGE;

		// With reading mode off, no engine is created, so every reading call is a no-op until
		// enableReader.
		if (isAccessibilityEnabled) {

			initializeTTS();
		}
	}

	/**
	 * Set up the TTS object.
	 */
	void initializeTTS() {

		PowerManager powerManager = ((PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE));

		if (powerManager != null) {

			// A dim-screen lock keeps the device awake while an utterance plays.
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
		}

		// Engine start-up is asynchronous, so onInit reports the outcome later. Pitch and rate are
		// applied right away from the restored values.
		tts = new TextToSpeech(applicationContext, this);
				tts.setPitch(pitchRate);
		tts.setSpeechRate(speechRate);
	}

	/**
	 * Set up Reading mode
	 */
	public void enableReader() {

		isAccessibilityEnabled = true;

		sharedPreferences.edit().putBoolean(KEY_iS_ACCESSIBILITY_ENABLED, isAccessibilityEnabled).apply();

		// Shuts down any previous engine and releases its lock before a fresh engine is created.
		destroy();

		initializeTTS();
	}

	/**
	 * Set Off Reading Mode
	 */
	public void disableReader() {

		isAccessibilityEnabled = false;

		sharedPreferences.edit().putBoolean(KEY_iS_ACCESSIBILITY_ENABLED, isAccessibilityEnabled).apply();

		// tts is not cleared, but isReady() now returns false, so read does nothing.
		destroy();
	}

	/**
	 * Set up the text to speech.
	 */
	@Override
	public void onInit(int status) {

		// Guards against a callback arriving when no engine has been created.
		if (tts != null) {

			if (status == TextToSpeech.SUCCESS) {
				//Sets the text-to-speech language.
				int result = tts.setLanguage(locale);

				// LANG_MISSING_DATA: Language data is missing.
				// LANG_NOT_SUPPORTED: The language is not supported.
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {

					Logger.d(TAG, "This language is not supported or the language data are missing.");

					isReady = false;

				} else {

					isReady = true;

					// The listener is registered only on success, so onDone (which releases the
					// wake lock) can only run on a working engine.
					tts.setOnUtteranceProgressListener(this);
				}

			} else {

				isReady = false;
			}
		}
	}

	/**
	 * Method to read the place information
	 *
	 * @param placeInformation PlaceInformation object to get the information from
	 */
	public void read(PlaceInformation placeInformation) {

		String textToSpeech = placeInformation.getTextToSpeech();


		// A null or empty text, a missing engine, or a reader that is not ready skips reading
		// entirely.
		if (tts != null && isReady() && !TextUtils.isEmpty(textToSpeech)) {

			if (!wakeLock.isHeld()) {

				// acquire with a timeout releases the lock on its own if onDone never arrives.
				wakeLock.acquire(Clock.TEN_MINUTES_MS);
			}

			// The Bundle-and-ID overload of speak exists from API 21. Older versions pass the
			// utterance ID in a HashMap. Both use TAG as the ID so that progress callbacks fire,
			// and QUEUE_ADD appends to the queue rather than cutting off current speech.
			if (AndroidVersions.atLeastLollipop) {

				tts.speak(textToSpeech, TextToSpeech.QUEUE_ADD, null, TAG);

			} else {

				HashMap<String, String> params = new HashMap<>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, TAG);
				tts.speak(textToSpeech, TextToSpeech.QUEUE_ADD, params);
			}
		}
	}

	@Override
	public void onStart(String utteranceId) {
	}

	@Override
	public void onDone(String utteranceId) {
		// Lets the device sleep again once an utterance finishes.
		if (wakeLock != null && wakeLock.isHeld()) {

			wakeLock.release();
		}
	}

	@Override
	public void onError(String utteranceId) {
		// Errors are only logged here; the wake lock's timeout ends any lock still held.
		Logger.d(TAG, "An error happened during the reading...");
	}

	/**
	 * @param speedRate the new speech rate, also stored in the preferences
	 */
	public void setSpeechRate(float speedRate) {

		// Stored even without an engine, so the next initializeTTS applies it; the preference
		// write through apply() is asynchronous.
		this.speechRate = speedRate;

		if (tts != null) {

			tts.setSpeechRate(speedRate);
		}

		sharedPreferences.edit().putFloat(KEY_READER_SPEECH, speedRate).apply();
	}

	/**
	 * @param pitchRate the new pitch rate, also stored in the preferences
	 */
	public void setPitchRate(float pitchRate) {

		// Stored even without an engine, so the next initializeTTS applies it.
		this.pitchRate = pitchRate;

		if (tts != null) {

			tts.setPitch(pitchRate);
		}


		sharedPreferences.edit().putFloat(KEY_READER_PITCH, pitchRate).apply();
	}

	/*
	 * To check if the reading is currently playing
	 */
	public boolean isReading() {
		if (tts == null) {
			return false;
		} else {
			return tts.isSpeaking();
		}
	}

	/**
	 * Add Duration of Silence between two utterances. */
	public void pause(int duration) {

		if (tts != null) {

			// playSilentUtterance exists from API 21; older versions use playSilence. The duration
			// is in milliseconds and is queued after pending speech.
			if (AndroidVersions.atLeastLollipop) {

				tts.playSilentUtterance(duration, TextToSpeech.QUEUE_ADD, null);

			} else {

				tts.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
			}
		}
	}

	/**
	 * Stops the reading
	 */
	public void stop() {

		if (tts != null) {

			tts.stop();
		}
	}

	/**
	 * Stops the reading and shutsdown the Text to Speech Object
	 */
	public void destroy() {

		if (tts != null) {

			// Halts any speech in progress before the engine is shut down.
			if (isReading()) {

				stop();
			}

			tts.shutdown();
		}

		if (wakeLock != null && wakeLock.isHeld()) {

			wakeLock.release();
		}
	}


	/**
	 * Get the reader availability
	 */
	public boolean isReady() {
		// Reading needs both a successfully initialized engine and reading mode switched on.
		return isReady && isAccessibilityEnabled;
	}

	public boolean isReaderEnabled() {
		return isAccessibilityEnabled;
	}

	@Override
	public void onPlaceContentDisplayed(PlaceInformation placeInformation) {
		read(placeInformation);
	}


	TextToSpeech getTts() {
		return tts;
	}

	PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	/**
	 * The locale is applied only in onInit, so it takes effect from the next initializeTTS.
	 */
	void setLocale(Locale locale) {

		this.locale = locale;
	}


	@Override
	public String toString() {
		return "ContentReader [DEFAULT_LANGUAGE=" + DEFAULT_LANGUAGE + ", DEFAULT_PITCH_RATE=" + DEFAULT_PITCH_RATE + ", DEFAULT_SPEECH_RATE="
				+ DEFAULT_SPEECH_RATE + ", DEFAULT_ACCESSIBILITY_STATUS=" + DEFAULT_ACCESSIBILITY_STATUS + ", speechRate=" + speechRate
				+ ", pitchRate=" + pitchRate + ", isReady=" + isReady + ", isAccessibilityEnabled=" + isAccessibilityEnabled + ", tts=" + tts
				+ ", wakeLock=" + wakeLock + ", applicationContext=" + applicationContext + ", sharedPreferences=" + sharedPreferences + " ]";
	}
}
