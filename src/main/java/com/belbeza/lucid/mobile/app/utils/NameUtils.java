package com.belbeza.lucid.mobile.app.utils;

import com.belbeza.lucid.mobile.core.model.Entity;

import java.sql.SQLException;

/**
 * Utility class for retrieving names for a variety of types used in app analytics.
 *
 */
public class NameUtils {

    /**
     * Get the name of the entity for the specified id.
     *
     * @param entityId the id of the entity for which a name should be returned.
     *
     * @return entity name or entity:entityId if name could not be found.
     */
    public static String getEntityName(int entityId){
        String entityName;

        try{
            entityName = DatabaseUtils.getDatabaseHelper().getEntityDao().getEntityName(entityId);
        }catch (SQLException e){
            // Only a database error falls back. For example, id 42 gives "entity:42".
            entityName = "entity:" + entityId;
        }

        return entityName;
    }

    /**
     * Get the display name of the entity for the specified id.
     *
     * @param entityId the id of the entity for which a name should be returned.
     *
     * @return entity display name or entity:entityId if the entity could not be found.
     */
    public static String getEntityDisplayName(int entityId){
        Entity entity;
        try{
            // Both a missing entity and a database error fall back to "entity:<id>".
            entity = DatabaseUtils.getDatabaseHelper().getEntityDao().getEntity(entityId);
            if(entity != null){
                return getEntityDisplayName(entity);
            }
        }catch (SQLException e){
            // Do nothing.
        }

        return "entity:" + entityId;
    }

    /**
     * Get the entity display name (name followed by any other name in brackets).
     *
     * @param entity the entity whose name should be returned.
     *
     * @return display name of the entity.
     */
    public static String getEntityDisplayName(Entity entity){
        // entity must be non-null. For example, name "Oak" with other name "Quercus" gives "Oak
        // (Quercus)".
        StringBuilder buf = new StringBuilder(entity.getName());

        if(entity.hasOtherName()){
            buf.append(" (").append(entity.getOtherName()).append(")");
        }

        return buf.toString();
    }

    /**
     * Get the entity display name with any other name italicised (as html).
     *
     * @param entity the entity whose name should be returned.
     *
     * @return display name of the entity with the other name in italics.
     */
    public static String getEntityDisplayNameItalicised(Entity entity){
        StringBuilder buf = new StringBuilder(entity.getName());

        if(entity.hasOtherName()){
            // For example, name "Oak" with other name "Quercus" gives "Oak (<i>Quercus</i>)" for
            // HTML display.
            buf.append(" (<i>").append(entity.getOtherName()).append("</i>)");
        }

        return buf.toString();
    }

    /**
     * Get the name of the feature for the specified id.
     *
     * @param featureId the id of the feature for which a name should be returned.
     *
     * @return feature name or feature:featureId if name could not be found.
     */
    public static String getFeatureName(int featureId){
        String featureName;

        try{
            featureName = DatabaseUtils.getDatabaseHelper().getFeatureDao().getFeatureName(featureId);
        }catch (SQLException e){
            // For example, id 7 gives "feature:7". This keeps analytics labels non-empty when the
            // lookup fails.
            featureName = "feature:" + featureId;
        }

        return featureName;
    }

    /**
     * Get the name of the state for the specified id.
     *
     * @param stateId the id of the state for which a name should be returned.
     *
     * @return state name or state:stateId if name could not be found.
     */
    public static String getStateName(int stateId){
        String stateName;

        try{
            stateName = DatabaseUtils.getDatabaseHelper().getStateDao().getStateName(stateId);
        }catch (SQLException e){
            // For example, id 7 gives "state:7" when the name lookup fails.
            stateName = "state:" + stateId;
        }

        return stateName;
    }
}
