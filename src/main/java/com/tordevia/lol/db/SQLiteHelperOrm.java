/*
 * Defines the ORM helper for the app database lol.db. On a fresh install it creates all eight
 * entity tables. When an older schema version is opened, it adds or rebuilds tables step by step.
 */
package com.tordevia.lol.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tordevia.core.CoreApplication;
import com.tordevia.core.log.Logger;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POBind;
import com.tordevia.lol.po.PODownload;
import com.tordevia.lol.po.POFavorite;
import com.tordevia.lol.po.POGameDate;
import com.tordevia.lol.po.POSearchHistory;
import com.tordevia.lol.po.POUser;
import com.tordevia.lol.po.POVideoFrom;

import java.sql.SQLException;

public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "lol.db"; //$NON-NLS-1$

    /**
     * Raising this makes existing installs run onUpgrade, so each new step there must check
     * oldVersion against the new number.
     */
    private static final int DATABASE_VERSION = 9;

    public SQLiteHelperOrm(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Used where no context is passed in, and relies on CoreApplication already holding its
     * context.
     */
    public SQLiteHelperOrm() {
        super(CoreApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db,
            final ConnectionSource connectionSource) {
        // A failure is logged, not rethrown, so the tables after the failing one are not created.
        try {
        	TableUtils.createTable(connectionSource, POArticle.class);
        	TableUtils.createTable(connectionSource, PODownload.class);
        	TableUtils.createTable(connectionSource, POGameDate.class);
        	TableUtils.createTable(connectionSource, POSearchHistory.class);
        	TableUtils.createTable(connectionSource, POVideoFrom.class);
        	TableUtils.createTable(connectionSource, POFavorite.class);
        	TableUtils.createTable(connectionSource, POBind.class);
        	TableUtils.createTable(connectionSource, POUser.class);
		} catch (SQLException e) {
			Logger.e(e);
		}
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database,
            final ConnectionSource connectionSource, final int oldVersion,
            final int newVersion) {
        try {
        	
			// Steps are cumulative and run in order; for example, from version 6 the steps for
			// below 7, 8 and 9 all run. A SQLException ends the remaining steps and is only
			// logged, so the new version is still recorded.
			if (oldVersion < 5) {
				TableUtils.createTable(connectionSource, POSearchHistory.class);
			}
			if (oldVersion < 6) {			
				TableUtils.createTable(connectionSource, POVideoFrom.class);
				TableUtils.createTable(connectionSource, POFavorite.class);
			}
			// Dropping the table deletes every saved favorite.
			if(oldVersion < 7){
				// 删除老表，重新建新表
				TableUtils.dropTable(connectionSource, POFavorite.class, true);
				TableUtils.createTable(connectionSource, POFavorite.class);
			}
			if(oldVersion < 8){
				TableUtils.createTable(connectionSource, POBind.class);
			}
			if(oldVersion < 9){
				TableUtils.createTable(connectionSource, POUser.class);
			}
		} catch (SQLException e) {
			Logger.e(e);
		}
    }

}
