/*
 * Holds a shared album: total and a list of Photo entries, each with its image url and the
 * serverId of the record it comes from.
 */
package com.tencent.loverzone.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 两人的相册: 所有记录里的图片, 由后台 GetAlbumInfoTask 给出
 */
public class Album implements Serializable {

    /** 相册里的一张图 */
    public static class Photo implements Serializable {
        /** 图片所在记录的 serverId */
        public String recordId;
        public String url;
    }

    /** 图片总数 */
    public int total;
    public List<Photo> photos = new ArrayList<Photo>();
}
