/*
 * Opens a named, versioned database through AssetDatabaseHelper and hands out ORMLite DAOs for the
 * eleven model classes. onCreate and onUpgrade only log, so nothing in this class creates tables
 * or migrates them. Each DAO getter fetches its DAO with getDao on the first call, casts it to the
 * matching custom DAO type and keeps it in a field. Later calls on the same helper return that
 * field. Instances are normally obtained through DatabaseManager, which caches one helper per
 * database name.
 */
package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.belbeza.lucid.mobile.app.database.dao.DependencyScoreDao;
import com.belbeza.lucid.mobile.app.database.dao.EntityDao;
import com.belbeza.lucid.mobile.app.database.dao.EntityImageDao;
import com.belbeza.lucid.mobile.app.database.dao.FeatureDao;
import com.belbeza.lucid.mobile.app.database.dao.FeatureImageDao;
import com.belbeza.lucid.mobile.app.database.dao.NormalScoreDao;
import com.belbeza.lucid.mobile.app.database.dao.NumericScoreDao;
import com.belbeza.lucid.mobile.app.database.dao.ScopingScoreDao;
import com.belbeza.lucid.mobile.app.database.dao.SearchIndexDao;
import com.belbeza.lucid.mobile.app.database.dao.StateDao;
import com.belbeza.lucid.mobile.app.database.dao.StateImageDao;
import com.belbeza.lucid.mobile.core.model.DependencyScore;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.ScopingScore;
import com.belbeza.lucid.mobile.core.model.SearchIndex;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.StateImage;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;

public class DatabaseHelper extends AssetDatabaseHelper {

    /**
     * An instance field, not a static one, holding the simple class name "DatabaseHelper" as the
     * log tag.
     */
    private final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Each DAO field stays null until its getter first succeeds, and then holds that DAO for the
     * life of this helper.
     */
    private EntityDao entityDao;
    private EntityImageDao entityImageDao;
    private FeatureDao featureDao;
    private FeatureImageDao featureImageDao;
    private NormalScoreDao normalScoreDao;
    private NumericScoreDao numericScoreDao;
    private DependencyScoreDao dependencyScoreDao;
    private ScopingScoreDao scopingScoreDao;
    private SearchIndexDao searchIndexDao;
    private StateDao stateDao;
    private StateImageDao stateImageDao;

    public DatabaseHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Only logs; no schema is created here, whatever dbName refers to.
        L.d(LOG_TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVersion) {
        // oldVer and newVersion are not used, so raising dbVersion triggers only this log line and
        // no data changes.
        L.d(LOG_TAG, "onUpgrade");
    }

    /**
     * Every DAO getter below works the same way: check the field, fetch and cast on the first
     * call, then return the cached field.
     */
    public EntityDao getEntityDao() throws SQLException {
        if (entityDao == null) {
            // The cast needs the DAO that getDao builds for Entity to be an EntityDao, or it
            // throws ClassCastException. If getDao throws SQLException instead, the field stays
            // null, so the next call tries again.
            entityDao = (EntityDao) getDao(Entity.class);
        }
        return entityDao;
    }

    public EntityImageDao getEntityImageDao() throws SQLException {
        if (entityImageDao == null) {
            entityImageDao = (EntityImageDao) getDao(EntityImage.class);
        }
        return entityImageDao;
    }

    public FeatureDao getFeatureDao() throws SQLException {
        if (featureDao == null) {
            featureDao = (FeatureDao) getDao(Feature.class);
        }
        return featureDao;
    }

    public FeatureImageDao getFeatureImageDao() throws SQLException {
        if (featureImageDao == null) {
            featureImageDao = (FeatureImageDao) getDao(FeatureImage.class);
        }
        return featureImageDao;
    }

    public NormalScoreDao getNormalScoreDao() throws SQLException {
        if (normalScoreDao == null) {
            // The score classes each get their own DAO, cached in separate fields, so fetching one
            // does not create the others.
            normalScoreDao = (NormalScoreDao) getDao(NormalScore.class);
        }
        return normalScoreDao;
    }

    public NumericScoreDao getNumericScoreDao() throws SQLException {
        if (numericScoreDao == null) {
            numericScoreDao = (NumericScoreDao) getDao(NumericScore.class);
        }
        return numericScoreDao;
    }

    public DependencyScoreDao getDependencyScoreDao() throws SQLException {
        if (dependencyScoreDao == null) {
            dependencyScoreDao = (DependencyScoreDao) getDao(DependencyScore.class);
        }
        return dependencyScoreDao;
    }

    public ScopingScoreDao getScopingScoreDao() throws SQLException {
        if (scopingScoreDao == null) {
            scopingScoreDao = (ScopingScoreDao) getDao(ScopingScore.class);
        }
        return scopingScoreDao;
    }

    public SearchIndexDao getSearchIndexDao() throws SQLException {
        if (searchIndexDao == null) {
            // Cached like the rest; the cast needs SearchIndex's DAO to be a SearchIndexDao.
            searchIndexDao = (SearchIndexDao) getDao(SearchIndex.class);
        }
        return searchIndexDao;
    }

    public StateDao getStateDao() throws SQLException {
        if (stateDao == null) {
            stateDao = (StateDao) getDao(State.class);
        }
        return stateDao;
    }

    public StateImageDao getStateImageDao() throws SQLException {
        if (stateImageDao == null) {
            // The last getter follows the same pattern; a failure here leaves the other cached
            // DAOs untouched.
            stateImageDao = (StateImageDao) getDao(StateImage.class);
        }
        return stateImageDao;
    }
}
