package com.tencent.snslib.cache.storage;

import com.tencent.snslib.Configuration;

import java.io.File;

/**
 * 临时文件: 存储目录下 temp/ 中, 以前缀和时间命名
 */
public class TempStorage {

    private final File mFile;

    public TempStorage(String prefix, String ext) {
        File dir = new File(Configuration.getInstance().getStorageHome(), "temp");
        dir.mkdirs();
        mFile = new File(dir, prefix + "_" + System.currentTimeMillis() + "." + ext);
    }

    public File getFile() {
        return mFile;
    }
}
