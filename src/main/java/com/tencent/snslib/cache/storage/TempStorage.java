/*
 * Names new files under a subfolder of the storage home as prefix_millis.ext and creates the
 * folder; only the path is built, not the file itself.
 */
package com.tencent.snslib.cache.storage;

import com.tencent.snslib.Configuration;

import java.io.File;

/**
 * 临时文件: 存储目录下 temp/ 中, 以前缀和时间命名
 */
public class TempStorage {

    private final File mFile;

    public TempStorage(String prefix, String ext) {
        mFile = newFile("temp", prefix, ext);
    }

    /**
     * @return 存储目录下 dirName/ 中以前缀和时间命名的新文件
     */
    static File newFile(String dirName, String prefix, String ext) {
        File dir = new File(Configuration.getInstance().getStorageHome(), dirName);
        dir.mkdirs();
        // Example: prefix "photo" and ext "jpg" give photo_<current millis>.jpg.
        return new File(dir, prefix + "_" + System.currentTimeMillis() + "." + ext);
    }

    public File getFile() {
        return mFile;
    }
}
