// Stand-in for PictureSelector (com.luck.picture.lib.PictureSelector): opens the picture picker
// (see PictureSelectionModel) and reads its answer: the pictures chosen in the gallery, or the
// photo just taken, each copied into the app's folder (made smaller when compression is on) and
// handed back as LocalMedia after the pictures chosen before.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, where obtainMultipleResult reads back the LocalMedia list its own picker
 * screen put into the result intent, this stub builds the list from the system picker's answer and
 * the shared PictureSelectionConfig of the last picker opened. It copies each picture into the
 * app's folder and, with compress on, downsamples large copies by powers of two instead of using
 * the library's own compressor.
 */
public final class PictureSelector {

    private static final int COMPRESS_MAX_SIDE = 1280;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** The whole selection: the pictures chosen before, then the new ones, up to maxSelectNum. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        List<LocalMedia> result = new ArrayList<>(config.selectionMedia);
        Context context = config.appContext;
        if (context == null) {
            return result;
        }
        List<Uri> picked = new ArrayList<>();
        Bitmap thumbnail = null;
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        picked.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
            Bundle extras = data.getExtras();
            if (picked.isEmpty() && extras != null && extras.get("data") instanceof Bitmap) {
                thumbnail = (Bitmap) extras.get("data");
            }
        }
        // The MediaStore entry made for the camera is read as the new photo only when the answer
        // has no picture URI and no thumbnail, which includes a null intent; otherwise that entry
        // is deleted.
        if (picked.isEmpty() && thumbnail == null && config.cameraUri != null) {
            picked.add(config.cameraUri);
            config.cameraUri = null;
        } else {
            discardCameraUri(config);
        }
        File dir = config.compressSavePath != null ? new File(config.compressSavePath) : context.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return result;
        }
        long stamp = System.currentTimeMillis();
        if (thumbnail != null && result.size() < config.maxSelectNum) {
            File file = new File(dir, "IMG_" + stamp + ".jpg");
            try {
                writeJpeg(thumbnail, file);
                result.add(new LocalMedia(file.getAbsolutePath(), file.getAbsolutePath()));
            } catch (IOException ignored) {
                // the photo could not be kept; nothing is added
            }
        }
        for (int i = 0; i < picked.size() && result.size() < config.maxSelectNum; i++) {
            Uri uri = picked.get(i);
            try {
                File file = copy(context.getContentResolver(), uri, dir, "IMG_" + stamp + "_" + i);
                if (config.compress && file.length() > config.minimumCompressSize * 1024L) {
                    file = shrink(file, new File(dir, "IMG_" + stamp + "_" + i + "_c.jpg"));
                }
                result.add(new LocalMedia(uri.toString(), file.getAbsolutePath()));
            } catch (IOException ignored) {
                // an unreadable picture is left out
            }
        }
        return result;
    }

    /** Removes the empty MediaStore picture made for a camera that was not used. */
    static void discardCameraUri(PictureSelectionConfig config) {
        if (config.cameraUri != null && config.appContext != null) {
            try {
                config.appContext.getContentResolver().delete(config.cameraUri, null, null);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        config.cameraUri = null;
    }

    private static File copy(ContentResolver resolver, Uri uri, File dir, String baseName) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(dir, baseName + "." + (extension != null ? extension : "jpg"));
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (file.length() == 0) {
            file.delete();
            throw new IOException("empty picture " + uri);
        }
        return file;
    }

    /** A JPEG no larger than COMPRESS_MAX_SIDE on its long side; the original when it cannot be decoded. */
    private static File shrink(File source, File target) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= COMPRESS_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return source;
        }
        try {
            writeJpeg(bitmap, target);
        } catch (IOException e) {
            return source;
        } finally {
            bitmap.recycle();
        }
        if (target.length() == 0 || target.length() >= source.length()) {
            target.delete();
            return source;
        }
        source.delete();
        return target;
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
