package com.belbeza.lucid.mobile.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.listener.NumericInputListener;
import com.belbeza.lucid.mobile.app.utils.NumericUtils;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.NumericRange;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;

/**
 * Dialog for entering numeric value for numeric range question
 */
public class NumericInputDialog extends DialogFragment {
    private final String LOG_TAG = NumericInputDialog.class.getSimpleName();

    // Listener for hooking up callback to activity / fragment
    private NumericInputListener mNumericInputListener;

    // Feature id and title
    private int mFeatureId;
    private String mTitle;

    // UI elements
    private EditText mNumericInput;

    /**
     * The feature id travels in the arguments so it survives fragment recreation.
     */
    public static NumericInputDialog newInstance(int featureId) {
        Bundle args = new Bundle();
        args.putInt("feature_id", featureId);

        NumericInputDialog f = new NumericInputDialog();
        f.setArguments(args);

        return f;
    }

    public void setNumericInputListener(NumericInputListener listener) {
        mNumericInputListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments give -1, which no feature lookup is expected to match.
        mFeatureId = getArguments() != null ? getArguments().getInt("feature_id") : -1;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.numeric_input_dialog_fragment, null);
        mNumericInput = (EditText) view.findViewById(R.id.numeric_input);

        // Get feature units
        String units = getFeatureUnits(mFeatureId);

        // Use feature numeric range for title, or feature units if set, or fallback for no range
        NumericRange range = NumericUtils.calculateRange(mFeatureId);
        // A lower bound of -1 means no range. Equal bounds are a single value, so the title shows
        // only the units if any.
        if (range.getLower() == -1 || range.getLower() == range.getUpper()) {
            if (StringUtils.isNotEmpty(units)) {
                mTitle = getResources().getString(R.string.numeric_input_value_units, units);
            } else {
                mTitle = getResources().getString(R.string.numeric_input_value);
            }
        } else {
            String lower = formatDouble(range.getLower());
            String upper = formatDouble(range.getUpper());
            if (StringUtils.isNotEmpty(units)) {
                // For example, range 1.5 to 10 with units "cm" gives "1.5" and "10 cm".
                upper = upper.concat(" ".concat(units));
            }
            mTitle = getResources().getString(R.string.numeric_input_value_range, lower, upper);
        }

        // There are 3 cases for when the numeric input dialog is triggered...
        // 1. User is re-editing a numeric range answer.
        // 2. User is editing an existing user input.
        // 3. User is entering a value for a new feature selection.
        if (getPlayerKey().isFeatureSelected(mFeatureId)) {
            // (1) & (2) - get input value from feature and set in edittext field
            NumericInputHolder input = getPlayerKey().getFeatureInput(mFeatureId);
            // A feature can be selected without a stored input, in which case the field stays
            // empty.
            if (input != null) {
                mNumericInput.setText(input.toString());
            }
        }

        // Select decimal number input type
        mNumericInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Create dialog
        builder.setTitle(mTitle);
        builder.setView(view);
        builder.setPositiveButton(R.string.button_enter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Get numeric input
                String input = mNumericInput.getText().toString();
                L.d(LOG_TAG, "onPositiveClick, input: " + input);

                // A dialog recreated with its screen has lost the listener; the target fragment,
                // which the manager restores, is the same listener.
                if (mNumericInputListener == null && getTargetFragment() instanceof NumericInputListener) {
                    mNumericInputListener = (NumericInputListener) getTargetFragment();
                }

                if (mNumericInputListener != null) {
                    // Passes the trimmed raw text, possibly empty. Parsing and validation are left
                    // to the listener.
                    mNumericInputListener.onNumericInput(mFeatureId, input.trim());
                }
            }
        });
        // A null listener means Cancel only dismisses.
        builder.setNegativeButton(R.string.button_cancel, null);

        Dialog dialog = builder.create();
        // Outside taps do not dismiss the dialog; the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Returns "" when the feature is absent or the query fails. Otherwise it returns whatever the
     * feature holds.
     */
    private String getFeatureUnits(int featureId) {
        try {
            Feature f = getHelper().getFeatureDao().getFeature(featureId);
            if (f != null) {
                return f.getUnits();
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "Exception getting feature.units: " + e.getMessage(), e);
        }

        return "";
    }

    private String formatDouble(double d) {
        // Whole numbers drop the fraction: 10.0 -> "10", 2.5 -> "2.5".
        return d % 1 != 0 ? String.format("%s", d) : String.format("%.0f", d);
    }

    private PlayerKey getPlayerKey() {
        return LucidPlayer.getInstance().getPlayerKey();
    }

    private DatabaseHelper getHelper() {
        return LucidPlayer.getInstance().getDatabaseHelper(getActivity());
    }
}
