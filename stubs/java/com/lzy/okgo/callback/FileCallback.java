/*
 * Stand-in for OkGo's FileCallback (see OkGo.java): writes the body to destFileDir/destFileName,
 * reporting download progress on the main thread, and answers that file.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        final long start = System.currentTimeMillis();
        long current = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                final long done = current;
                final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                // A progress report is posted after every read of up to 8192 bytes, unlike OkGo,
                // which reports at most once per refresh interval and again when the download
                // ends.
                OkGo.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(done, total, total > 0 ? (float) done / total : 0f, speed);
                    }
                });
            }
        }
        return file;
    }
}
