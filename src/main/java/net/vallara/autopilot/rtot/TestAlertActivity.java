/*
 * Launches a dialog-style activity for a topic and builds its message from that topic's body
 * variation, falling back to an empty message.
 */
package net.vallara.autopilot.rtot;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.crazystone.red.coin.cn.R;

import app.autopilot.AutopilotHelper;
import app.base.autopilot.targeting.AlertDialogActivity;

/**
 * The rtot alert: shows the "body" variation of the given topic.
 */
public class TestAlertActivity extends AlertDialogActivity {

    public static void show(Context context, String topicId) {
        Bundle bundle = new Bundle();
        // The topic id travels under "topic_id", the same key createAlertDialog reads back from
        // the intent.
        bundle.putString("topic_id", topicId);
        launch(context, TestAlertActivity.class, bundle);
    }

    @Override
    public AlertDialog createAlertDialog() {
        String body = AutopilotHelper.getVariationOrDefault(getIntent().getStringExtra("topic_id"), "body", "");
        // The positive button has a null listener, so clicking it only closes the dialog.
        return new AlertDialog.Builder(this).setMessage(body).setPositiveButton(R.string.rtot_alert_ok, null).create();
    }
}
