/*
 * Keeps a UserInfo device id in step with the Android id setting. The constructor registers the
 * observer with the content resolver, so callbacks run on the task manager's background handler.
 * On each change it reads the id again through Utils.getDeviceId and passes it to
 * UserInfo.setDeviceId. The context is held weakly, and the observer unregisters in finalize.
 */
package com.zenratec.herow.herowId;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import com.zenratec.taskmanager.tasks.TaskManagerKt;
import com.zenratec.util.Utils;

import java.lang.ref.WeakReference;

public class DeviceIdObserver extends ContentObserver {

    /**
     * A weak reference, so the observer does not keep the context alive; once it is collected,
     * onChange does nothing.
     */
    private WeakReference<Context> contextWeakReference;
    private UserInfo userInfo;
    private ContentResolver contentResolver;

    /**
     * Creates the observer and registers it for changes of the Android id.
     */
    public DeviceIdObserver(Context context, UserInfo userInfo) {
        super(TaskManagerKt.getBackgroundHandler());
        contextWeakReference = new WeakReference<>(context);
        this.userInfo = userInfo;
        contentResolver = context.getContentResolver();
        // With notifyForDescendants set to false, only changes to this exact settings URI are
        // reported.
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ANDROID_ID),
                false, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final Context context = contextWeakReference.get();
        if (context != null) {
            final String deviceId = Utils.getDeviceId(context);
            // A null id is ignored, so UserInfo keeps the value it had.
            if (deviceId != null) {
                userInfo.setDeviceId(deviceId);
            }
        }
    }

    private void unregister() {
        contentResolver.unregisterContentObserver(this);
    }

    @Override
    protected void finalize() throws Throwable {
        unregister();
        super.finalize();
    }
}
