package com.tencent.snslib.cache.storage;

import java.io.Serializable;

/**
 * 一份内容(图片, 声音): 本地文件路径和上传后的 URL, 任一可为空
 */
public class ContentStorage implements Serializable {

    public String localPath;
    public String url;

    public ContentStorage(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
    }
}
