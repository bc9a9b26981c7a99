/*
 * Helpers for external storage: finding its root path, checking whether it is mounted, creating
 * directories and files under it, saving Bitmaps as JPEG, and listing image names in
 * Constants.IMAGE_CACHE_DIR. The static SDPATH is filled by the constructor or getSDPATH, and the
 * instance methods creatSDDir and isFileExist append their argument to it, so it must be set
 * first. saveBitmap2SD gets its target from getOutputMediaFile, and getImagePathFromSD filters the
 * listing from getImageFiles through checkIsImageFile.
 */
package com.bradaria.hjcuser.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.ralrarel.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SdcardUtils {
    /**
     * The root path has no trailing separator, so names joined to it need a leading "/", for
     * example "/photos".
     */
    private static  String SDPATH;
    public SdcardUtils(){
        SDPATH = Environment.getExternalStorageDirectory() + "";
    }
    public static String getSDPATH(){
        SDPATH = Environment.getExternalStorageDirectory() + "";
        return SDPATH;
    }
    /**
     * 判断SDcard是否存在
     *
     * @return
     */
    public static boolean existSdcard() {
        // MEDIA_MOUNTED means the storage is present and both readable and writable.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 在SD卡上创建目录
     *
     * @param dirName
     * @return
     */
    public File creatSDDir(String dirName) {
        // mkdir creates only the last path level, and its result is ignored, so the File is
        // returned whether or not the directory exists.
        File dir = new File(SDPATH + dirName);
        dir.mkdir();
        return dir;
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName
     * @return
     */
    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }


    /**
     * 创建目录
     *
     * @param path
     * @param name
     * @return
     */
    public static File getOutputMediaFile(String path, String name) {
        // The path is joined straight onto the storage root, so it needs a leading "/". The method
        // returns null when the directories cannot be created, and otherwise returns dir/name.jpg.
        File dir = new File(Environment.getExternalStorageDirectory() + path);
        if (!dir.exists()) {
            if (!dir.mkdirs())
                return null;
            dir.mkdirs();
        }

        return new File(dir.getPath() + File.separator + name + ".jpg");
    }

    /**
     * Returns the directory listing when the directory exists, an empty array after creating a
     * missing directory, and null if that creation fails.
     */
    public static File[] getImageFiles(){
        File f = new File(Constants.IMAGE_CACHE_DIR);
        File[] files = new File[0];
        if(f.exists()){
            files = f.listFiles();
        }else{
            if(!f.mkdirs())
                return null;
        }
        return files;
    }

    /**
     * 保存图片到sdcard
     */
    public static void saveBitmap2SD(Bitmap map, String path, String name) {

        File bmpFile = SdcardUtils.getOutputMediaFile(path, name);
        // Returns silently when no target file could be prepared.
        if (bmpFile == null)
            return;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bmpFile);
            // Quality 100 keeps maximum JPEG quality, and the boolean result of compress is not
            // checked.
            map.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed in finally, so it is released even after a failure.
            if (fos != null)
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 60 into the cache directory, then asks the media
     * scanner to index the file. Returns the compress result, and returns false on an IOException.
     */
    @SuppressWarnings("deprecation")
	public static boolean saveImageToGallery(Context context, Bitmap bmp) {
    	
        // 首先保存图片
        String storePath = Constants.IMAGE_CACHE_DIR;
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            // mkdir creates only the last level, so a missing parent directory makes the write
            // below throw and the method return false.
            appDir.mkdir();
        }
        // A millisecond timestamp name keeps successive saves from overwriting each other, unless
        // two saves happen in the same millisecond.
        String fileName = (System.currentTimeMillis()) + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean result = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            // The scan request is broadcast even if compress returned false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  uri));
            if(result){
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } 
    }

    /**
     * 获取图片路径
     *
     * @return
     */
    public static List<String> getImagePathFromSD() {
        // 图片列表
        List<String> imagePathList = new ArrayList<String>();
        // 得到该路径文件夹下所有的文件
        File[] fileArray = getImageFiles();
        if (fileArray == null) {
            return imagePathList;
        }
        // 将所有的文件存入ArrayList中,并过滤所有图片格式的文件
        for (int i = 0; i < fileArray.length; i++) {
            File file = fileArray[i];
            if (checkIsImageFile(file.getPath())) {
                // Only the part after the last "/" is kept, so "dir/a.png" is stored as "a.png".
                imagePathList.add(file.getPath().substring(file.getPath().lastIndexOf("/") + 1));
            }
        }
        return imagePathList;
    }

    // 判断文件是否为图片
    @SuppressLint("DefaultLocale")
    private static boolean checkIsImageFile(String fileStr) {
        // The extension is compared case-insensitively, so "x/B.JPG" gives "jpg" and matches. A
        // path with no dot makes lastIndexOf return -1, so the whole path is compared and normally
        // does not match.
        String end = fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length()).toLowerCase();
        boolean isImageFile = end.equals("jpg") || end.equals("png") || end.equals("gif")
                || end.equals("jpeg") || end.equals("bmp");
        if (isImageFile) {
            return true;
        } else {
            return false;
        }

    }

    /**
     *  判断文件是不是存在
     * @param strFile 文件路径
     * @return
     */
    public static boolean fileIsExists(String strFile)
    {

        // Any exception while checking, such as one from a null path, is reported as the file not
        // existing.
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

}
