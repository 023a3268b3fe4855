package com.zenratec.connectplace.common.utils.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenratec.connectplace.common.R;

/**
 * Opened from the body of the Bluetooth permission notification. It asks the user whether the
 * SDK may turn Bluetooth on in background and hands the answer to
 * {@link BluetoothManager#givePermission}. Leaving the dialog without a choice counts as a
 * refusal, as dismissing the notification does.
 */
public class ActivityDialogBle extends Activity {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appName = getString(R.string.app_name);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.notification_ble_bg_title)
                .setMessage(getString(R.string.notification_ble_bg_desc, appName))
                .setPositiveButton(R.string.notification_ble_btn_grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        answer(true);
                    }
                })
                .setNegativeButton(R.string.notification_ble_btn_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        answer(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        answer(false);
                    }
                })
                .create();
        dialog.show();
    }

    void answer(boolean authorize) {
        BluetoothManager.getInstance().givePermission(this, authorize);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Avoids leaking the window when the activity goes away while the dialog is shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
