/*
 * Callback pair for a dialog's confirm and cancel choices.
 */
package app.dialog.pig;

public interface PigActionListener {

    void onConfirm();

    void onCancel();
}
