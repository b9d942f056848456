package com.zenbefen.android.factory.compqiniustorages.interfaces;

import android.content.Context;
import android.net.Uri;

/**
 * Implementations report the outcome through uploadListener; token authorizes this single upload.
 */
public interface QiNiuUploadImpl {
    /**
     * 七牛上传文件
     *
     * @param context       上下文
     * @param token         上传凭证
     * @param fileName      上传文件名称
     * @param uri           上传文件路径
     * @param uploadListener 上传回调
     */
    void putFile(Context context, String token, String fileName, Uri uri, QiNiuUploadListener uploadListener);
}
