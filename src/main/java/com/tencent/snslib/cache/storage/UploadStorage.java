/*
 * A ContentStorage whose local path is a fresh name under upload/ in the storage home, with no URL
 * yet.
 */
package com.tencent.snslib.cache.storage;

/**
 * 要上传的文件: 存储目录下 upload/ 中, 以前缀和时间命名
 */
public class UploadStorage extends ContentStorage {

    public UploadStorage(String prefix, String ext) {
        super(TempStorage.newFile("upload", prefix, ext).getPath(), null);
    }
}
