/*
 * A bare activity that lives only as long as the alert dialog AlertDialogBuilder makes from its
 * intent extras.
 */
package com.ihs.app.testAlert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import app.alert.AlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an rtot task's alert (extras "JSONObject": the task content, "TaskName": its task) as a
 * dialog and closes with it.
 */
public class TestAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A malformed extra throws JSONException, and the activity then finishes at once
            // without showing anything.
            JSONObject config = new JSONObject(getIntent().getStringExtra("JSONObject"));
            AlertDialog dialog = new AlertDialogBuilder(this, config, getIntent().getStringExtra("TaskName")).createDialog();
            // Finishing on dismiss ties the screen to the dialog, so closing the alert also closes
            // the activity.
            dialog.setOnDismissListener(d -> finish());
            dialog.show();
        } catch (JSONException e) {
            finish();
        }
    }
}
