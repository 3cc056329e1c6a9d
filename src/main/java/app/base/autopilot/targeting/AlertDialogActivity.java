/*
 * Hosts one dialog per activity instance. Subclasses build it in createAlertDialog, and onCreate
 * shows it and ties its dismissal to finish. onDestroy dismisses it so the window is not left
 * behind. Closing either side therefore closes the other.
 */
package app.base.autopilot.targeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * A see-through screen that only shows the dialog of createAlertDialog() and closes with it.
 */
public abstract class AlertDialogActivity extends AppCompatActivity {

    /**
     * The context may be the application's, so the screen starts in a new task.
     */
    public static void launch(Context context, Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private AlertDialog dialog;

    public abstract AlertDialog createAlertDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createAlertDialog runs after super.onCreate, so the activity is fully initialised when a
        // subclass builds the dialog.
        dialog = createAlertDialog();
        // The listener is attached before show, so every way of dismissing the dialog ends the
        // activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * A screen closed otherwise (back) takes its dialog with it.
     */
    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }
}
