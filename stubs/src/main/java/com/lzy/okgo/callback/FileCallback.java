/*
 * Stand-in for OkGo's com.lzy.okgo.callback.FileCallback (see com.lzy.okgo.OkGo): writes the response
 * body to destFileDir/destFileName (creating the folder), reporting downloadProgress on the main thread
 * as it goes, and gives the file to onSuccess. A failed download deletes the partial file.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Unlike OkGo's FileCallback, destFileDir and destFileName must be given, since no default folder
 * or name is derived. Progress here carries only fraction, which is reported at most every 100 ms
 * and only while the body's length is known.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response body");
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        long total = body.contentLength();
        long done = 0;
        long lastReport = 0;
        boolean complete = false;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (total > 0 && now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    report((float) done / total);
                }
            }
            complete = true;
        } finally {
            if (!complete) {
                file.delete();
            }
        }
        report(1f);
        return file;
    }

    private void report(float fraction) {
        final Progress progress = new Progress();
        progress.fraction = Math.min(1f, fraction);
        OkGo.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
