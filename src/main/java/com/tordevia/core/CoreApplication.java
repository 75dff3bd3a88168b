/*
 * Keeps the application object in static fields when the platform creates it, so code without a
 * Context can reach it through getContext. getOrmHelper builds the one ORMLite helper through the
 * subclass's getOrmDao on its first call.
 */
package com.tordevia.core;

import android.app.Application;
import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Base application: keeps the application context for code that has none, and the one ORMLite
 * helper that DbHelper works through.
 */
public abstract class CoreApplication extends Application {

	protected static Context sApplication;

	private static CoreApplication sInstance;

	private OrmLiteSqliteOpenHelper mOrmHelper;

	@Override
	public void onCreate() {
		sApplication = this;
		sInstance = this;
		super.onCreate();
	}

	public static Context getContext() {
		return sApplication;
	}

	/**
	 * Created on first use, after the context exists, and kept for the life of the process.
	 */
	public static synchronized OrmLiteSqliteOpenHelper getOrmHelper() {
		// Reads sInstance, so a call before onCreate throws NullPointerException; synchronized
		// keeps two threads from each building a helper.
		if (sInstance.mOrmHelper == null) {
			sInstance.mOrmHelper = sInstance.getOrmDao();
		}
		return sInstance.mOrmHelper;
	}

	protected abstract OrmLiteSqliteOpenHelper getOrmDao();
}
