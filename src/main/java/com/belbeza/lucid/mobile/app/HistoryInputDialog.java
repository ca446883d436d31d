/*
 * Asks for one line of text and hands it, with the type code from its arguments, to a host
 * activity that implements InputListener. The title comes from the arguments, and the button
 * labels default to Save and Cancel when absent. Cancel or no listener means nothing is reported.
 */
package com.belbeza.lucid.mobile.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.core.utils.L;

public class HistoryInputDialog extends DialogFragment {

  private final String LOG_TAG = HistoryInputDialog.class.getSimpleName();

  public interface InputListener {
    public void onTextInput(int eventType, String textInput);
  }

  private InputListener mListener;

  private String mTitle;
  private String mPosButton;
  private String mNegButton;
  private int mType;
  private EditText mEditText;

  public HistoryInputDialog() {
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof InputListener) {
      mListener = (InputListener) activity;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      mTitle = getArguments().getString("title");
      mPosButton = getArguments().getString("posButton", getString(R.string.button_save));
      mNegButton = getArguments().getString("negButton", getString(R.string.button_cancel));
      mType = getArguments().getInt("type", -1);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
    View view = layoutInflater.inflate(R.layout.history_input_dialog, null);
    // Kept in a field so the positive-button handler can read the text when the dialog closes.
    mEditText = (EditText) view.findViewById(R.id.edit_text);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(mTitle);
    builder.setView(view);
    builder.setPositiveButton(mPosButton, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // The text is passed as typed, with no trimming, and may be empty.
        String textInput = mEditText.getText().toString();
        L.d(LOG_TAG, "onPositiveClick, textInput: " + textInput);
        if (mListener != null) {
          mListener.onTextInput(mType, textInput);
        }
      }
    });
    builder.setNegativeButton(mNegButton, null);

    AlertDialog alertDialog = builder.create();
    // Touches outside the dialog do not close it, so text being typed is not lost to a stray tap.
    alertDialog.setCanceledOnTouchOutside(false);

    return alertDialog;
  }
}
