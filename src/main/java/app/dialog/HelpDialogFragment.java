/*
 * Shows a full-screen translucent help panel built from a layout resource and dismisses itself
 * when the close image is tapped.
 */
package app.dialog;

import android.support.v4.app.DialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crazystone.red.coin.cn.R;

public class HelpDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style 0 is the normal dialog style, and the theme makes the window full-screen,
        // translucent and without a title bar.
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.help_dialogfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The help layout must contain the close id, because the click listener is attached
        // through findViewById.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> HelpDialogFragment.this.dismiss());
    }
}
