package com.belbeza.lucid.mobile.app.utils;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.model.NumericRange;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Utilities for processing numeric data.
 */
public class NumericUtils{

    private static final String LOG_TAG = NumericUtils.class.getSimpleName();

    /**
     * Calculate the range of valid values for a numeric
     * character. This range is limited to the current state of the remaining list.
     *
     * @param featureId id of the feature for which the range should be calculated.
     *
     * @return {@link com.belbeza.lucid.mobile.core.model.NumericRange} for the specified feature.
     */
    public static NumericRange calculateRange(int featureId){
        // Get remaining list (for doing all data lookups).
        Set<Integer> entitiesRemainingIdSet = getPlayerKey().getEntitiesRemainingIdSet();

        // Initialise min and max values for calculations.
        double min = -1, max = -1;

        // -1 marks "not yet set" for min and max. Both stay -1 if the query fails or no score is
        // valid.
        try{
            // Get the scores for the entities remaining.
            List<NumericScore> scores = getHelper().getNumericScoreDao().getScores(featureId, entitiesRemainingIdSet);

            // Min and max are tracked independently, so they can come from different scores. For
            // example, (2,5), (1,4) and (3,9) give the range 1 to 9.
            for(NumericScore score: scores){
                // Check validility of the score.
                if(isValidScore(score.getValue())){
                    // Take the lowest of the minimim values on offer.
                    if(min == -1 || score.getOutsideMin() < min){
                        min = score.getOutsideMin();
                    }

                    // Take the highest of the maximum values on offer.
                    if(max == -1 || score.getOutsideMax() > max){
                        max = score.getOutsideMax();
                    }
                }
            }
        }catch (SQLException e){
            // On failure the range keeps whatever was found before the error. That is -1/-1 if the
            // query itself failed.
            L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }

        // If there are no valid numeric scores available then min and max will be -1.

        return new NumericRange(min, max);
    }

    /**
     * Check if a numeric score value is valid. Value 1 is always valid, value 8 only if
     * the player key allows misints.
     *
     * @param score numeric score value to check validity.
     *
     * @return boolean true if score is considered valid, false otherwise.
     */
    private static boolean isValidScore(byte score){
        // Score value 1 is always valid.
        boolean valid = 1 == score;

        // Score value 8 is valid only if misints are allowed.
        if(8 == score && getPlayerKey().getAllowMisints()){
            // Value 8 counts only when the player key allows misints. Every other value except 1
            // is invalid.
            valid = true;
        }

        return valid;
    }

    /**
     * Get the player key associated with the player.
     *
     * @return instance of Player Key.
     */
    private static PlayerKey getPlayerKey(){
        return LucidPlayer.getInstance().getPlayerKey();
    }

    /**
     * Get the database helper for accessing the database.
     *
     * @return database helper instance.
     */
    private static DatabaseHelper getHelper(){
        return LucidPlayer.getInstance().getDatabaseHelper(LucidPlayer.getContext());
    }
}
