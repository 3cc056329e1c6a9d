package app.dialog;

import a.b.e.a.g_2;
import a.b.e.a.l;
import a.b.e.a.o;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FullScreenDialog extends g_2 {

    /**
     * Any fragment already registered under tag is handed to the same transaction before the
     * dialog is shown under that tag.
     */
    public static void showReplacing(g_2 dialog,l manager,String tag){
        o transaction = manager.a();
        Fragment existDialog = manager.a(tag);
        if (existDialog != null) {
            transaction.c(existDialog);
        }
        transaction.a((String) null);
        dialog.show(transaction, tag);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, 16973841);
    }


}
