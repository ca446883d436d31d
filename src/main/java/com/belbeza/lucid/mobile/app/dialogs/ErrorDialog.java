/*
 * Shows a one-button error message as a dialog fragment. onCreate copies the title, messages and
 * button label from the arguments bundle under the keys declared here. onCreateDialog then builds
 * an AlertDialog from them on the confirm_dialog layout. The button has no click listener, so
 * pressing it only dismisses the dialog and nothing is reported back.
 */
package com.belbeza.lucid.mobile.app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

public class ErrorDialog extends DialogFragment
{
	/**
	 * These argument keys carry a leading underscore, unlike the plain keys ConfirmDialog reads,
	 * so a bundle built for one dialog does not fill the other.
	 */
	public static final String TITLE = "_title";
	public static final String MESSAGE = "_message";
	public static final String MESSAGE_2 = "_message_2";
	public static final String POS_BUTTON = "_pos_button";
	
	private String mTitle;
	private String mMessage;
	private String mMessage2;
	private String mPosButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Extract the dialog parameters, these should be set prior to showing this dialog fragment
		if (this.getArguments() != null)
		{
			this.mTitle   = this.getArguments().getString(TITLE);
			this.mMessage = this.getArguments().getString(MESSAGE);
			this.mMessage2 = this.getArguments().getString(MESSAGE_2);
			// Falls back to the OK string resource when the caller gives no button label.
			this.mPosButton = this.getArguments().getString(POS_BUTTON, getString(R.string.button_ok));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction
		LayoutInflater inflater = getActivity().getLayoutInflater();	
		View layout = inflater.inflate(R.layout.confirm_dialog, null);
		this.getTextView(layout, R.id.text_view).setText(this.mMessage);
		
		if (StringUtils.isNotEmpty(this.mMessage2))
		{
			this.getTextView(layout, R.id.text_view2).setText(this.mMessage2);
		}
		else
		{
			// An empty or absent second message hides its view, so it leaves no blank line.
			this.getTextView(layout, R.id.text_view2).setVisibility(View.GONE);
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    // An empty title is skipped, so the dialog shows no title area instead of a blank one.
	    if (StringUtils.isNotEmpty(this.mTitle))
        {
            builder.setTitle(this.mTitle);
        }
	  	
	    builder.setView(layout);
	    builder.setPositiveButton(this.mPosButton, null);
    
	    // Create the AlertDialog
	    AlertDialog dialog = builder.create();
	    // Touching outside the dialog does not dismiss it; the back key still can, since
	    // cancelability is left unchanged.
	    dialog.setCanceledOnTouchOutside(false);
	    
	    return dialog;
	}
	
	/**
     * Convenience method to get a TextView by resource id from the parent supplied.
     * 
     * @param parent
     * @param resId
     * @return
     */
    private TextView getTextView(View parent, int resId)
    {
        return (TextView)parent.findViewById(resId);
    }
}
