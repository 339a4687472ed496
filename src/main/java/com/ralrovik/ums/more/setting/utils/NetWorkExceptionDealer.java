/*
 * Shows a dialog after a network error that lets the user either open the system wireless settings
 * or cancel.
 */
package com.ralrovik.ums.more.setting.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

public class NetWorkExceptionDealer {
    /**
     * Host activity for the dialog, the toasts and the settings launch; showing the dialog
     * requires an activity context.
     */
    Activity caller;

    public NetWorkExceptionDealer(Activity aCaller) {
        caller = aCaller;
    }

    public void setNetwork() {
        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons and tells them apart through the which
                // argument.
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        // Starts the system wireless settings screen from the caller's context.
                        caller.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        Toast.makeText(caller, "No..", Toast.LENGTH_LONG)
                                .show();
                        break;
                    case AlertDialog.BUTTON_NEUTRAL:
                        Toast.makeText(caller, "I don't know.", Toast.LENGTH_LONG)
                                .show();
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(caller)
                .setTitle("网络错误！")
                .setMessage("确认进入网络设置？")
                .setPositiveButton("设置网络", onclick)
                .setNegativeButton("取消", onclick).create();
        dialog.show();
    }
}
