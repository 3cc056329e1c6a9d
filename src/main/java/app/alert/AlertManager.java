/*
 * Shows a test alert when task content arrives. The singleton's listener, once register has
 * subscribed it to the "rtot_get_task_content_finished" event, fetches the "RtotTestAlert" task
 * content and passes it to show. show checks the config with isValid and, only if it passes,
 * starts TestAlertActivity with the config as a JSON string and the tag as the task name.
 */
package app.alert;

import android.content.Intent;

import app.util.AppContext;
import app.zenvitix.RtotManager;
import app.util.Event;
import app.events.EventBus;
import app.events.EventListener;

import com.ihs.app.testAlert.TestAlertActivity;

import org.json.JSONObject;

public class AlertManager {

    /**
     * The single shared instance; the listener also reaches it through getInstance.
     */
    public static final AlertManager instance = new AlertManager();

    public final EventListener listener = new EventListener() {
        @Override
        public void onEvent(String name, Event event) {
            JSONObject content = RtotManager.getTaskContent("RtotTestAlert");
            AlertManager.getInstance().show(content, "RtotTestAlert");
        }
    };

    public static AlertManager getInstance() {
        return instance;
    }

    /**
     * Must be called before the event fires, or no alert is shown for it.
     */
    public void register() {
        EventBus.register("rtot_get_task_content_finished", listener);
    }

    public final void show(JSONObject config, String tag) {
        if (!isValid(config)) {
            return;
        }

        Intent intent = new Intent(AppContext.getContext(), TestAlertActivity.class);
        // The context comes from AppContext rather than from an Activity, and starting an activity
        // outside an Activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("JSONObject", config.toString());
        intent.putExtra("TaskName", tag);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Returns true only when "title", "body", "button1" and "button2" are all JSON objects whose
     * "text" is non-empty. "url" is not checked, since buttons may have none.
     */
    public final boolean isValid(JSONObject object) {
        if (object == null) {
            return false;
        }

        JSONObject title = object.optJSONObject("title");
        if (title == null || title.optString("text").isEmpty()) {
            return false;
        }

        JSONObject body = object.optJSONObject("body");
        if (body == null || body.optString("text").isEmpty()) {
            return false;
        }

        JSONObject button1 = object.optJSONObject("button1");
        if (button1 == null || button1.optString("text").isEmpty()) {
            return false;
        }

        JSONObject button2 = object.optJSONObject("button2");
        if (button2 == null || button2.optString("text").isEmpty()) {
            return false;
        }


        return true;
    }

}
