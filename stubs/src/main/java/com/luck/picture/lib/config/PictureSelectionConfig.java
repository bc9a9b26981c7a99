// Stand-in for PictureSelector (com.luck.picture.lib.config.PictureSelectionConfig): the settings of
// the last picker opened, read back when its result comes in.
package com.luck.picture.lib.config;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelectionConfig {

    private static final PictureSelectionConfig INSTANCE = new PictureSelectionConfig();

    public Context appContext;
    public int maxSelectNum = 9;
    public int selectionMode = PictureConfig.MULTIPLE;
    public boolean isCamera = true;
    public boolean compress;
    /** KB: pictures no larger than this are copied as they are. */
    public int minimumCompressSize = 100;
    public String compressSavePath;
    public List<LocalMedia> selectionMedia = new ArrayList<>();
    /** Where the camera was asked to write, while the picker is open. */
    public Uri cameraUri;

    private PictureSelectionConfig() {
    }

    public static PictureSelectionConfig getInstance() {
        return INSTANCE;
    }
}
