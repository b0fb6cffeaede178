package com.tencent.snslib.cache.storage;

import com.tencent.snslib.Configuration;

import java.io.File;

/**
 * 要上传的文件: 存储目录下 upload/ 中, 以前缀和时间命名
 */
public class UploadStorage extends ContentStorage {

    public UploadStorage(String prefix, String ext) {
        super(null, null);
        File dir = new File(Configuration.getInstance().getStorageHome(), "upload");
        dir.mkdirs();
        localPath = new File(dir, prefix + "_" + System.currentTimeMillis() + "." + ext).getPath();
    }

    public File getFile() {
        return new File(localPath);
    }
}
