// Stand-in for PictureSelector (com.luck.picture.lib.PictureSelectionModel): the picker's settings and
// forResult, which opens the device's gallery (ACTION_GET_CONTENT, several pictures when the mode is
// MULTIPLE) with the camera (ACTION_IMAGE_CAPTURE, writing into a new MediaStore picture) offered
// beside it. The caller's onActivityResult gets the device's answer under its request code and turns
// it into LocalMedia with PictureSelector.obtainMultipleResult.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {

    private final Activity activity;
    private final PictureSelectionConfig config;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.config = PictureSelectionConfig.getInstance();
        PictureSelector.discardCameraUri(config);
        config.appContext = activity.getApplicationContext();
        config.maxSelectNum = 9;
        config.selectionMode = PictureConfig.MULTIPLE;
        config.isCamera = true;
        config.compress = false;
        config.minimumCompressSize = 100;
        config.compressSavePath = null;
        config.selectionMedia = new ArrayList<>();
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        config.maxSelectNum = maxSelectNum;
        return this;
    }

    /** Offer the camera beside the gallery. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        config.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        config.compress = compress;
        return this;
    }

    /** KB: with compress on, only pictures larger than this are made smaller. */
    public PictureSelectionModel minimumCompressSize(int size) {
        config.minimumCompressSize = size;
        return this;
    }

    /** The folder for the app's copies (the app's cache folder when not set). */
    public PictureSelectionModel compressSavePath(String path) {
        config.compressSavePath = path;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        config.selectionMode = selectionMode;
        return this;
    }

    /** The pictures already chosen; the result keeps them and adds the new ones, up to maxSelectNum. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        config.selectionMedia = selectionMedia == null ? new ArrayList<LocalMedia>() : new ArrayList<>(selectionMedia);
        return this;
    }

    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (config.selectionMode == PictureConfig.MULTIPLE && config.maxSelectNum > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent launch = pick;
        if (config.isCamera) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (camera.resolveActivity(activity.getPackageManager()) != null) {
                config.cameraUri = newCameraUri();
                if (config.cameraUri != null) {
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, config.cameraUri);
                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                launch = Intent.createChooser(pick, "选择图片");
                launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        activity.startActivityForResult(launch, requestCode);
    }

    private Uri newCameraUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
