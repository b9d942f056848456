/*
 * Shows a default image at once and replaces it once the image at the URL has been downloaded into
 * the cache folder and decoded.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;

import java.io.File;

public class ImageLoaderUtil {

    /**
     * Shows the default image (when not 0), then the image at url once it is fetched into the
     * cache folder.
     */
    public static void loadingImg(Context context, String url, final ImageView imageView, int defaultResId) {
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        // With no URL, only the default image (or the current one when defaultResId is 0) stays.
        if (Util.isEmpty(url)) {
            return;
        }
        String dir = new File(context.getCacheDir(), "images").getPath();
        // The file is named by the URL's hashCode inside cache/images, so the same URL always maps
        // to the same file.
        DataRequestUtil.getInstance(context).downLoad(url, dir, String.valueOf(url.hashCode()),
                new DataRequestUtil.FileResponseListener() {
                    @Override
                    public void successResponse(File file) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        // A file that cannot be decoded leaves the default in place; errors and
                        // progress are not listened for.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }, null, null);
    }
}
