/*
 * Describes one attachment of a record or message by type, size, sender, and either a local path
 * or a URL, and turns itself into a ContentStorage for display. fromJsonToList parses attachment
 * lists from the JSON column that Message and Record keep.
 */
package com.tencent.loverzone.model;

import com.google.gson.reflect.TypeToken;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录或消息里的一份富内容: 图片("image"), 大表情("emoji")或语音("voice"); 发送前只有本地路径, 上传后有 URL
 */
public class RichContent {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_EMOJI = "emoji";
    public static final String TYPE_VOICE = "voice";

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
        // Builds a new ContentStorage on each call from both localPath and url.
        return new ContentStorage(localPath, url);
    }

    /**
     * @return 看大图用的内容: 本地有原图时是原图, 否则是上传的图
     */
    public ContentStorage getContentStorageForFullSizeImage() {
        // Returns exactly what getContentStorage returns.
        return getContentStorage();
    }

    /**
     * @param json 数据库里存的富内容数组
     * @return 富内容; 没有或无法解析时是空表
     */
    public static List<RichContent> fromJsonToList(String json) {
        List<RichContent> contents = JsonUtil.fromJson(json, new TypeToken<List<RichContent>>() {
        }.getType());
        // Replaces a null parse result with an empty list, so Message and Record can always
        // iterate over the list or add to it.
        return contents == null ? new ArrayList<RichContent>() : contents;
    }
}
