/*
 * Holds permission name constants: download-manager access and the app's own push-message
 * permission.
 */
package com.tordevia.lol;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="android.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String JPUSH_MESSAGE="com.tordevia.lol.permission.JPUSH_MESSAGE";
    }
}
