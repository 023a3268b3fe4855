/*
 * Hosts the React Native Navigation root activity, reports taps on Vero notifications, and passes
 * runtime-permission results on to an image-picker listener. When the activity is launched, or
 * handed a new intent, carrying the extras that TwilioMessagingService puts on its notification
 * intent, sendOpenNotificationToVeroIfNeeded posts the veroMessage and the build's auth token as
 * JSON to the Vero API. OkHttp sends that request on its own threads. setPermissionListener stores
 * one listener, which onRequestPermissionsResult calls before the superclass.
 */
package com.milaza;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.modules.core.PermissionListener;
import com.imagepicker.permissions.OnImagePickerPermissionsCallback;
import com.reactnativenavigation.NavigationActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends NavigationActivity implements OnImagePickerPermissionsCallback {

    /**
     * Content type, with a UTF-8 charset, for the JSON body built in
     * sendOpenNotificationToVeroIfNeeded.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

  /**
   * Only the latest listener is kept, because each setPermissionListener call replaces the
   * previous one.
   */
  private PermissionListener listener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // A recreated activity, after rotation for example, still holds its launching intent, so
    // checking for a null savedInstanceState keeps one tap from being reported twice.
    if (savedInstanceState == null && getIntent() != null) {
      sendOpenNotificationToVeroIfNeeded(getIntent());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Later getIntent calls then return this intent instead of the launching one.
    setIntent(intent);
    sendOpenNotificationToVeroIfNeeded(intent);
  }
  private void sendOpenNotificationToVeroIfNeeded(Intent intent) {
    // The extra must be present and true; a missing extra falls back to false, so nothing is sent.
    if (intent.hasExtra(TwilioMessagingService.BUNDLE_VERO_EXTRA) && intent.getBooleanExtra(TwilioMessagingService.BUNDLE_VERO_EXTRA, false)) {
      if (intent.hasExtra(TwilioMessagingService.BUNDLE_VERO_MESSAGE)) {
        try {
            String veroMessage = intent.getStringExtra(TwilioMessagingService.BUNDLE_VERO_MESSAGE);
            OkHttpClient client = new OkHttpClient();
            String authToken = BuildConfig.TSVeroAuthToken;
            // A null or empty message sends no request.
            if (!TextUtils.isEmpty(veroMessage)) {
                JSONObject eventJsonObject = new JSONObject();
                eventJsonObject.put("auth_token", authToken);
                eventJsonObject.put("message_data", veroMessage);
                RequestBody veroEventBody = RequestBody.create(JSON, eventJsonObject.toString());
                Request veroEventRequest = new Request.Builder()
                        .url("https://api.getvero.com/api/v2")
                        .post(veroEventBody)
                        .build();
                // Sent asynchronously: network calls are not allowed on the main thread
                client.newCall(veroEventRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Closing the response releases its connection; the body is never read.
                        response.close();
                    }
                });
            }
        } catch (Throwable e) {
        }
      }
    }
  }

  @Override
  public void setPermissionListener(PermissionListener listener) {
    this.listener = listener;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The listener is null until a picker registers one, and the superclass receives the result
    // either way.
    if (listener != null) {
      listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
