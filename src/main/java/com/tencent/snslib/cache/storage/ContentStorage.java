/*
 * Describes one piece of media by its local path and remote URL, and resolves which file holds its
 * bytes. That is the local file when a path is set, otherwise a cache file named from the URL
 * under content_cache in the storage home.
 */
package com.tencent.snslib.cache.storage;

import com.tencent.base.data.Convert;
import com.tencent.base.util.DataUtils;
import com.tencent.snslib.Configuration;

import java.io.File;
import java.io.Serializable;

/**
 * 一份内容(图片, 声音): 本地文件路径和上传后的 URL, 任一可为空
 */
public class ContentStorage implements Serializable {

    private static final String CACHE_DIR = "content_cache";

    public String localPath;
    public String url;

    public ContentStorage(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
    }

    /**
     * @return 本地文件; 没有本地路径时为 null
     */
    public File getLocalFile() {
        // An empty path counts as absent.
        return localPath == null || localPath.length() == 0 ? null : new File(localPath);
    }

    /**
     * @return 内容所在的文件: 本地文件, 没有时是 URL 下载到的缓存文件(可能还没下载)
     */
    public File getFile() {
        File local = getLocalFile();
        // Null only when both localPath and url are empty.
        return local != null ? local : getCacheFile();
    }

    /**
     * @return URL 的内容下载后存放的文件; 没有 URL 时为 null
     */
    public File getCacheFile() {
        if (url == null || url.length() == 0) {
            return null;
        }
        File dir = new File(Configuration.getInstance().getStorageHome(), CACHE_DIR);
        dir.mkdirs();
        // The file name is the URL's MD5 written as hex (16 bytes give 32 characters), so the same
        // URL always maps to the same cache file.
        byte[] md5 = DataUtils.strToMd5(url);
        return new File(dir, Convert.bytesToHexStr(md5, md5.length));
    }
}
