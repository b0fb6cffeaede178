/*
 * Persists one large emoticon in a local table, linked to its suite through suiteId; getUrl
 * supplies the address that outgoing emotion messages carry.
 */
package com.tencent.loverzone.model.emotion;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 一个大表情, 存在本地数据库; 以它的地址发给对方
 */
@Table(name = "EmotionItem")
public class EmotionItem extends Model {

    /**
     * Matches EmotionSuite.suiteId, which EmotionSuite.getItems uses in its query.
     */
    @Column(name = "suiteId")
    public int suiteId;

    @Column(name = "name")
    public String name;

    @Column(name = "url")
    public String url;

    /** ServerEnum.EmotionType */
    @Column(name = "type")
    public int type;

    public EmotionItem() {
    }

    public String getUrl() {
        return url;
    }
}
