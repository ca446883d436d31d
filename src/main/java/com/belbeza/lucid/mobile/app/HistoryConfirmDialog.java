/*
 * Builds a confirm-or-cancel dialog only from its arguments bundle: title, one or two messages, an
 * optional session, button labels, a type code and a list position. The hosting activity, if it
 * implements ConfirmListener, receives onConfirm(type, position) when the positive button is
 * pressed; the negative button only closes the dialog. The type and position are passed back
 * unchanged, so the caller decides what they mean.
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
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.core.history.History;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.text.DateFormat;
import java.util.Date;

public class HistoryConfirmDialog extends DialogFragment {

  public interface ConfirmListener {
    public void onConfirm(int eventType, int position);
  }

  private ConfirmListener mListener;

  private String mTitle;
  private String mMessage;
  private String mMessage2;
  private String mPosButton;
  private String mNegButton;
  private History mSession;
  private int mType;
  private int mPosition;

  public HistoryConfirmDialog() {
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof ConfirmListener) {
      // If the host does not implement ConfirmListener, the positive button simply closes the
      // dialog.
      mListener = (ConfirmListener) activity;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mTitle = getArguments().getString("title");
      mMessage = getArguments().getString("message");
      mMessage2 = getArguments().getString("message_2");
      mSession = (History) getArguments().getSerializable("session");
      // Button labels default to OK and Cancel when absent; type and position default to -1.
      mPosButton = getArguments().getString("posButton", getString(R.string.button_ok));
      mNegButton = getArguments().getString("negButton", getString(R.string.button_cancel));
      mType = getArguments().getInt("type", -1);
      mPosition = getArguments().getInt("position", -1);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
    View view = layoutInflater.inflate(R.layout.history_confirm_dialog, null);
    // With a session the name and time rows are filled in, using the untitled label for an empty
    // name; without one both rows are hidden.
    if (mSession != null) {
      String name = mSession.getName();
      if (StringUtils.isEmpty(name)) {
        name = getString(R.string.history_session_untitled);
      }
      getTextView(view, R.id.name_text_view).setText(name);
      String timeFormatted = getDateFormat().format(new Date(mSession.getTime()));
      getTextView(view, R.id.time_text_view).setText(timeFormatted);
    } else {
      getTextView(view, R.id.name_text_view).setVisibility(View.GONE);
      getTextView(view, R.id.time_text_view).setVisibility(View.GONE);
    }
    getTextView(view, R.id.text_view).setText(mMessage);
    // Only a null second message hides its row; an empty string leaves a blank line.
    if (mMessage2 != null) {
      getTextView(view, R.id.text_view2).setText(mMessage2);
    } else {
      getTextView(view, R.id.text_view2).setVisibility(View.GONE);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(mTitle);
    builder.setView(view);
    builder.setPositiveButton(mPosButton, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        if (mListener != null) {
          mListener.onConfirm(mType, mPosition);
        }
      }
    });
    builder.setNegativeButton(mNegButton, null);

    AlertDialog alertDialog = builder.create();
    // Touches outside the dialog do not close it, so a choice comes from the buttons.
    alertDialog.setCanceledOnTouchOutside(false);

    return alertDialog;
  }

  private TextView getTextView(View view, int resId) {
    return ((TextView) view.findViewById(resId));
  }

  /**
   * Makes a new format on each call, using the same long date and short time style as the history
   * list.
   */
  private DateFormat getDateFormat() {
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
  }
}
