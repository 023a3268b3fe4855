/*
 * Streams the user info as JSON for an upload task. writeData first reloads advertising data
 * through the task manager's application context, then writes only @Expose fields as UTF-8. As a
 * Parcelable it writes nothing, and rebuilding it from a parcel takes the user info from the
 * initializer singleton.
 */
package com.zenratec.herow.asyncTask.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.herowId.UserInfo;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.taskmanager.tasks.TaskManager;
import com.zenratec.util.IOUtilities;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class UserInfoUploadHandler implements DataWriter {
  public static final Parcelable.Creator<UserInfoUploadHandler> CREATOR = new Parcelable.Creator<UserInfoUploadHandler>() {
    public UserInfoUploadHandler createFromParcel(Parcel in) {
      // The parcel's content is ignored; the handler is rebuilt from the singleton's user info at
      // the time it is unparcelled.
      return new UserInfoUploadHandler(HerowInitializer.getInstance().getUserInfo());
    }

    public UserInfoUploadHandler[] newArray(int size) {
      return new UserInfoUploadHandler[size];
    }
  };
  private final UserInfo userInfo;
  private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

  public UserInfoUploadHandler(UserInfo userInfo) {
    this.userInfo = userInfo;
  }

  @Override public void writeData(OutputStream out) {
    userInfo.loadAdvertisingData(TaskManager.INSTANCE.applicationContext());
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));

      gson.toJson(userInfo, writer);
    } finally {
      // The writer is flushed and then closed even if serialization throws; closing a
      // BufferedWriter also closes the wrapped stream.
      IOUtilities.flushStream(writer);
      IOUtilities.closeStream(writer);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {

  }
}
