/*
 * DialogFragment base shown full screen with a translucent, title-less theme, plus a helper that
 * shows a dialog in place of any fragment already under the same tag.
 */
package app.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FullScreenDialog extends DialogFragment {

    public static void showReplacing(DialogFragment dialog,FragmentManager manager,String tag){
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment existDialog = manager.findFragmentByTag(tag);
        if (existDialog != null) {
            // Removal and show share one transaction, so the old fragment leaves as the new one
            // appears.
            transaction.remove(existDialog);
        }
        // Popping the back stack reverses this transaction, dismissing the dialog and restoring a
        // removed fragment.
        transaction.addToBackStack(null);
        // show adds the dialog to this transaction and commits it.
        dialog.show(transaction, tag);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL; the theme supplies full-screen translucency.
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }


}
