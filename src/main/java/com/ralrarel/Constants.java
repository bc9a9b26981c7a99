package com.ralrarel;

import android.os.Environment;

/**
 * Storage folders of the app.
 */
public class Constants {
    /** Folder under the public external storage, relative (for DownloadManager), ending in "/". */
    public static final String CACHE_DIR = "hjcuser/";
    /** Absolute folder for saved images and downloaded updates. */
    public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CACHE_DIR + "image";
    /** Absolute folder for compressed pictures before upload. */
    public static final String IMAGE_CACHE_DIR_TEMP = IMAGE_CACHE_DIR + "/temp";
}
