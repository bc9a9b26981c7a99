// Stand-in for PictureSelector (com.luck.picture.lib.entity.LocalMedia): one picked picture.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    /** Where the picture came from (a content: URI as text). */
    public String getPath() {
        return path;
    }

    /** The app's own copy of the picture, as a file path (made smaller when compression is on). */
    public String getCompressPath() {
        return compressPath;
    }
}
