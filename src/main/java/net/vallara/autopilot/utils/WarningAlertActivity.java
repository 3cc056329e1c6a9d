/*
 * showWarning puts the message into a Bundle under "warning_message" and launches this activity.
 * createAlertDialog then reads that same extra back to build a titled dialog that has a single OK
 * button.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import app.base.autopilot.targeting.AlertDialogActivity;

public class WarningAlertActivity extends AlertDialogActivity
{
    public static void showWarning(Context context, String msg)
    {
        Bundle bundle = new Bundle();
        bundle.putString("warning_message", msg);
        launch(context, WarningAlertActivity.class, bundle);
    }

    @Override
    public AlertDialog createAlertDialog()
    {
        String msg = getIntent().getStringExtra("warning_message");

        AlertDialog mAlertDlg = new AlertDialog.Builder(this).setMessage(msg).setTitle("Autopilot Warning").setNegativeButton("OK", null).create();
        // Touches outside the dialog do not dismiss it, so the user has to press OK.
        mAlertDlg.setCanceledOnTouchOutside(false);
        return mAlertDlg;
    }
}
