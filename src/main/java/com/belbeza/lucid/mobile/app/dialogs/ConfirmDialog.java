package com.belbeza.lucid.mobile.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.DialogListener;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

/**
 * Dialog that displays a confirmation dialog to the user.
 */
public class ConfirmDialog extends DialogFragment
{

	// The dialog listener
	private DialogListener mListener;

	// Dialog title
	private String mTitle;
	
	// Dialog message
	private String mMessage;
	
	// Dialog message #2
	private String mMessage2;
	
	// Name of the positive button
	private String mPosButton;

	// Name of the negative button
	private String mNegButton;
	
	// Data passed when creating the dialog
	private Object mData;
	
	// Dialog type
	private int mType;
	
	/**
	 * The listener is kept only when the host activity implements DialogListener. Otherwise
	 * results can reach only a target fragment.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		
		// If the context implements our dialog listener then capture this object
		if (context instanceof DialogListener)
		{
			this.mListener = (DialogListener)context;	
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Extract the dialog parameters, these should be set prior to showing this dialog fragment
		if (this.getArguments() != null)
		{
			// Keys are "title", "message", "message_2", "posButton", "negButton", "data" and
			// "type". The button labels fall back to the OK and Cancel strings.
			this.mTitle   = this.getArguments().getString("title");
			this.mMessage = this.getArguments().getString("message");
			this.mMessage2 = this.getArguments().getString("message_2");
			this.mPosButton = this.getArguments().getString("posButton", getString(R.string.button_ok));
			this.mNegButton = this.getArguments().getString("negButton", getString(R.string.button_cancel));
			
			if (this.getArguments().containsKey("data"))
			{
				this.mData = this.getArguments().getSerializable("data");
			}
			
			// Without any arguments mType keeps its field default of 0, not -1.
			this.mType = this.getArguments().getInt("type", -1);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction
		LayoutInflater inflater = getActivity().getLayoutInflater();	
		// Inflated without a parent because the AlertDialog attaches the view itself.
		View layout = inflater.inflate(R.layout.confirm_dialog, null);
		this.getTextView(layout, R.id.text_view).setText(this.mMessage);
		
		if (StringUtils.isNotEmpty(this.mMessage2))
		{
			this.getTextView(layout, R.id.text_view2).setText(this.mMessage2);
		}
		else
		{
			this.getTextView(layout, R.id.text_view2).setVisibility(View.GONE);
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    builder.setTitle(this.mTitle);	  	
	    builder.setView(layout);

	    builder.setPositiveButton(this.mPosButton, new DialogInterface.OnClickListener()
	    {
		    public void onClick(DialogInterface dialog, int id)
		    {
		    	// The positive button reports 1 and the negative button reports 0.
		    	onDialogResult(1);
		    }
	    });
    
	    builder.setNegativeButton(this.mNegButton, new DialogInterface.OnClickListener()
	    {
		    public void onClick(DialogInterface dialog, int id)
		    {
		    	onDialogResult(0);
		    }
	    });
    
	    // Create the AlertDialog
	    AlertDialog dialog = builder.create();
	    // Outside touches do not dismiss, so a result comes only from a button. Back still
	    // cancels, and then no result is reported.
	    dialog.setCanceledOnTouchOutside(false);
	    
	    return dialog;
	}
	
	/**
	 * Signal to the listeners that the dialog result has been fired.
	 * 
	 * @param resultCode the dialog result 
	 */
	private void onDialogResult(int resultCode)
	{
    	// Check if this dialog was launch by a fragment, if so then fire the result to the parent
    	if (this.getTargetRequestCode() == this.mType && this.getTargetFragment() != null)
		{
    		((DialogListener)getTargetFragment()).onDialogResult(this.mType, resultCode, this.mData);
		}
    	else if (this.mListener != null)
    	{
    		// Reached when no target fragment is set or its request code differs from mType. A
    		// target fragment whose request code equals mType must implement DialogListener, or
    		// the cast above throws ClassCastException. If there is no listener either, the result
    		// is dropped.
    		this.mListener.onDialogResult(this.mType, resultCode, this.mData);
    	}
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
