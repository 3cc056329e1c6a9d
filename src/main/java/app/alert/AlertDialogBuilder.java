/*
 * Builds a two-button alert dialog from a JSON config and opens a link when a button that carries
 * a URL is pressed. createDialog reads the "title", "body", "button1" and "button2" objects, using
 * each one's "text" and, for the buttons, an optional "url". Each button's click handler reports a
 * click event under the stored tag, dismisses the dialog and then calls launchUrl.
 */
package app.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.zenvitix.RtotManager;

import org.json.JSONObject;

/**
 * The activity, config and tag are set once by the constructor and read later by the click
 * handlers, so changing them after createDialog affects later clicks.
 */
public class AlertDialogBuilder {
    public Activity activity;
    public JSONObject config;
    public String tag;


    public AlertDialogBuilder(Activity activity, JSONObject config, String tag) {
        this.activity = activity;
        this.config = config;
        this.tag = tag;
    }

    /**
     * Expects all four JSON objects to be present, because their text is read with no null check.
     */
    public AlertDialog createDialog() {
        final JSONObject title = config.optJSONObject("title");
        final JSONObject body = config.optJSONObject("body");
        final JSONObject button1 = config.optJSONObject("button1");
        final JSONObject button2 = config.optJSONObject("button2");

        return new AlertDialog.Builder(activity)
                .setTitle(title.optString("text"))
                .setMessage(body.optString("text"))
                .setNegativeButton(button1.optString("text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RtotManager.reportEvent(tag, "button1_click");
                        dialog.dismiss();
                        // optString returns an empty string when "url" is absent, so a button with
                        // no URL only reports and dismisses.
                        if (!button1.optString("url").isEmpty()) {
                            launchUrl(activity, button1.optString("url"));
                        }
                    }
                })
                .setPositiveButton(button2.optString("text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RtotManager.reportEvent(tag, "button2_click");
                        dialog.dismiss();

                        if (!button2.optString("url").isEmpty()) {
                            launchUrl(activity, button2.optString("url"));
                        }
                    }
                })
                .create();

    }

    /**
     * Any exception from startActivity is caught and dropped, so a URL that no app can open simply
     * does nothing.
     */
    public final void launchUrl(Activity context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        } catch (Exception ex) {
        }
    }
}
