package com.tencent.loverzone.model.record;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.tencent.loverzone.model.RichContent;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 一条记录(两人共享的时间线上的文字和图片), 存在本地数据库. 后台的 JSON 字段与这里的字段同名;
 * 还没发出的记录没有 serverId. 按时间从新到旧排序
 */
@Table(name = "Record")
public class Record extends Model implements Comparable<Record> {

    @Column(name = "uin")
    public String uin;

    @Column(name = "content")
    public String content;

    @Column(name = "nickName")
    public String nickName;

    /** 本地生成的 id, 发出时交给后台, 后台原样返回 */
    @Column(name = "localId", unique = true)
    public String localId;

    @Column(name = "serverId", unique = true)
    public String serverId;

    /** ServerEnum.RecordPrivacy */
    @Column(name = "privacy")
    public int privacy;

    /** ServerEnum.RecordType */
    @Column(name = "type")
    public int type;

    @Column(name = "commentNum")
    public int commentNum;

    @Column(name = "time")
    public Date time;

    /** 富内容的 JSON, 只用于数据库 */
    @Column(name = "richContents")
    private transient String mRichContentsJson;

    private List<RichContent> richContents;

    public Record() {
    }

    public void setRichContents(List<RichContent> contents) {
        richContents = contents;
    }

    public void setSingleRichContent(RichContent content) {
        richContents = new ArrayList<RichContent>();
        richContents.add(content);
    }

    /**
     * @return 富内容, 没有时是空表
     */
    public List<RichContent> getRichContents() {
        if (richContents == null) {
            richContents = JsonUtil.fromJson(mRichContentsJson, new TypeToken<List<RichContent>>() {
            }.getType());
            if (richContents == null) {
                richContents = new ArrayList<RichContent>();
            }
        }
        return richContents;
    }

    /**
     * @return 列表里显示的各富内容
     */
    public List<ContentStorage> getPreviewContentStorages() {
        List<ContentStorage> storages = new ArrayList<ContentStorage>();
        for (RichContent content : getRichContents()) {
            storages.add(content.getContentStorage());
        }
        return storages;
    }

    /**
     * 存入数据库; 还没有 localId 时先生成一个
     */
    @Override
    public void save() {
        if (localId == null || localId.length() == 0) {
            localId = UUID.randomUUID().toString();
        }
        mRichContentsJson = JsonUtil.toJson(getRichContents());
        super.save();
    }

    @Override
    public int compareTo(Record another) {
        return another.time.compareTo(time);
    }

    public static Record getRecordByServerId(String serverId) {
        return new Select().from(Record.class).where("serverId = ?", serverId).executeSingle();
    }

    public static Record getRecordByLocalId(String localId) {
        return new Select().from(Record.class).where("localId = ?", localId).executeSingle();
    }

    public static Record getRecordByServerIdOrLocalId(String serverId, String localId) {
        return new Select().from(Record.class).where("serverId = ? OR localId = ?", serverId, localId).executeSingle();
    }

    /**
     * @param json 后台的记录数组
     * @return 记录; 无法解析时是空表
     */
    public static List<Record> fromJsonToList(String json) {
        List<Record> records = JsonUtil.fromJson(json, new TypeToken<List<Record>>() {
        }.getType());
        return records == null ? new ArrayList<Record>() : records;
    }

    public static void deleteAll() {
        new Delete().from(Record.class).execute();
    }

    /**
     * @return time 毫秒之后的记录, 从新到旧
     */
    public static List<Record> loadRecordsAfterTime(long time) {
        return new Select().from(Record.class).where("time > ?", time).orderBy("time DESC").execute();
    }

    /**
     * @return time 毫秒之前的记录, 从新到旧
     */
    public static List<Record> loadRecordsBeforeTime(long time) {
        return new Select().from(Record.class).where("time < ?", time).orderBy("time DESC").execute();
    }

    /**
     * @return 最早的记录的时间(毫秒); 没有记录时为 0
     */
    public static long getOldestRecordTime() {
        Record oldest = new Select().from(Record.class).orderBy("time ASC").executeSingle();
        return oldest == null ? 0 : oldest.time.getTime();
    }

    /**
     * @return 从新到旧的第 offset 条起的 count 条
     */
    public static List<Record> listRecords(int offset, int count) {
        return new Select().from(Record.class).orderBy("time DESC").limit(count).offset(offset).execute();
    }
}
