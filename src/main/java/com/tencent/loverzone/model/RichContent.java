package com.tencent.loverzone.model;

import com.tencent.snslib.cache.storage.ContentStorage;

/**
 * 记录或消息里的一份富内容: 图片("image")或大表情("emoji"); 发送前只有本地路径, 上传后有 URL
 */
public class RichContent {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_EMOJI = "emoji";

    public String localPath;
    public String url;
    /** 发出者 */
    public String uin;
    public String type;
    public int width;
    public int height;
    /** 大表情的 ServerEnum.EmotionType */
    public int emoType;

    public RichContent() {
    }

    /**
     * @return 显示在列表里的内容
     */
    public ContentStorage getContentStorage() {
        return new ContentStorage(localPath, url);
    }

    /**
     * @return 看大图用的内容: 本地有原图时是原图, 否则是上传的图
     */
    public ContentStorage getContentStorageForFullSizeImage() {
        return getContentStorage();
    }
}
