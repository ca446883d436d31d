package com.belbeza.lucid.mobile.app.listener;

/**
 * Implemented by whoever opens a dialog; requestCode lets one implementer tell several dialogs
 * apart.
 */
public interface DialogListener {

    /**
     * Callback to notify that a result has been made from the dialog.
     * <p>
     *
     * @param requestCode The request code that was specified when display the dialog.
     *                    This is used to identify the caller.
     * @param resultCode  The result code.
     * @param data        The result data.
     */
    void onDialogResult(int requestCode, int resultCode, Object data);

}
