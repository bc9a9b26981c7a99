/*
 * Measures and empties the app's internal cache folder and, when the system reports one, the
 * external one. Each public method wraps its walk in Observable.fromCallable, so nothing runs
 * until someone subscribes; the work then runs on the io scheduler and the single result arrives
 * on the main thread. getCacheSize sums sizeOf over cacheDirs and formats the total, while
 * clearCache passes only each folder's entries to delete, so the folders themselves stay.
 */
package com.ralrarel.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Size and clearing of the app's cache folders (internal and external), worked off the main thread and
 * delivered on it.
 */
public class CacheUtil {
    /** Total size as text, e.g. "0.00B", "12.50KB", "3.20MB". */
    public static Observable<String> getCacheSize(final Context context) {
        return Observable.fromCallable(() -> {
            long size = 0;
            for (File dir : cacheDirs(context)) {
                size += sizeOf(dir);
            }
            return format(size);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Deletes what the cache folders hold and emits how many files were deleted. */
    public static Observable<Integer> clearCache(final Context context) {
        return Observable.fromCallable(() -> {
            int deleted = 0;
            for (File dir : cacheDirs(context)) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleted += delete(child);
                    }
                }
            }
            return deleted;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * getExternalCacheDir returns null when shared storage is not available, so the list then
     * holds only the internal folder.
     */
    private static File[] cacheDirs(Context context) {
        File external = context.getExternalCacheDir();
        return external == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), external};
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for anything it cannot list, and such an entry adds nothing here.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static int delete(File file) {
        int deleted = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted += delete(child);
            }
        }
        // Only entries without a listing are counted, so emptied folders are removed without
        // raising the total: a folder holding two files adds 2.
        if (file.delete() && children == null) {
            deleted++;
        }
        return deleted;
    }

    /**
     * Steps of 1024 with two decimals and US formatting, so the point is always "."; e.g. 1536
     * bytes gives 1536 / 1024.0, shown as "1.50KB".
     */
    private static String format(long bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%.2fB", (double) bytes);
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / 1024.0 / 1024);
        }
        return String.format(Locale.US, "%.2fGB", bytes / 1024.0 / 1024 / 1024);
    }
}
