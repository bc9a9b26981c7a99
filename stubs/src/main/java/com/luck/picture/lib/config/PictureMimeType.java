// Stand-in for PictureSelector (com.luck.picture.lib.config.PictureMimeType).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** Pick images. */
    public static int ofImage() {
        return 1;
    }
}
