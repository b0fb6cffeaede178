/*
 * Stores chat messages in a local ActiveAndroid table. Factory methods build outgoing messages of
 * each type and stamp them with the sender, a fresh localId and the server-clock time. Attachments
 * are a RichContent list kept as JSON in a single column: getRichContents parses it lazily after a
 * load, and save writes it back before the row. Server messages are parsed with fromJsonToList,
 * merged by saveFromServer by matching localId and serverId, and read back newest first.
 */
package com.tencent.loverzone.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.emotion.EmotionItem;
import com.tencent.loverzone.util.ServerTime;
import com.tencent.snslib.cache.storage.UploadStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 一条聊天消息, 存在本地数据库. 后台的 JSON 字段与这里的字段同名; 还没发出的消息没有 serverId
 */
@Table(name = "Message")
public class Message extends Model {

    /** 发出者 */
    @Column(name = "uin")
    public String uin;

    /** 本地生成的 id, 发出时交给后台, 后台原样返回 */
    @Column(name = "localId", unique = true)
    public String localId;

    @Column(name = "serverId", unique = true)
    public String serverId;

    /** ServerEnum.MessageType */
    @Column(name = "type")
    public int type;

    @Column(name = "content")
    public String content;

    /** 语音的秒数 */
    @Column(name = "duration")
    public int duration;

    /** 戳一下时摇的次数 */
    @Column(name = "shakes")
    public int shakes;

    @Column(name = "time")
    public Date time;

    /** 富内容的 JSON, 只用于数据库 */
    @Column(name = "richContents")
    private transient String mRichContentsJson;

    /**
     * Not a database column. It is filled by JSON parsing or lazily from mRichContentsJson, and it
     * is the live list that save serializes.
     */
    private List<RichContent> richContents;

    /**
     * ActiveAndroid and the JSON parser need a no-argument constructor to build instances.
     */
    public Message() {
    }

    /**
     * Uses ServerTime rather than the device clock, so local and server messages sort on the same
     * time base. The random UUID keeps the unique localId column free of clashes.
     */
    private static Message create(ServerEnum.MessageType type, String content) {
        Message msg = new Message();
        msg.uin = WnsDelegate.getUin();
        msg.localId = UUID.randomUUID().toString();
        msg.type = type.index();
        msg.content = content;
        msg.time = new Date(ServerTime.currentTimeMillis());
        return msg;
    }

    private static RichContent richContent(String type, String localPath, String url) {
        RichContent content = new RichContent();
        content.type = type;
        content.localPath = localPath;
        content.url = url;
        content.uin = WnsDelegate.getUin();
        return content;
    }

    public static Message createTextMessage(String text) {
        return create(ServerEnum.MessageType.Text, text);
    }

    public static Message createImageMessage(File file) {
        Message msg = create(ServerEnum.MessageType.Picture, "");
        // The image starts with only a local path and no URL, as for an attachment not yet
        // uploaded.
        msg.getRichContents().add(richContent(RichContent.TYPE_IMAGE, file.getPath(), null));
        return msg;
    }

    public static Message createVoiceMessage(UploadStorage voice, long seconds) {
        Message msg = create(ServerEnum.MessageType.Voice, "");
        msg.duration = (int) seconds;
        msg.getRichContents().add(richContent(RichContent.TYPE_VOICE, voice.localPath, null));
        return msg;
    }

    public static Message createEmotionMessage(EmotionItem item) {
        Message msg = create(ServerEnum.MessageType.Emotion, "");
        // Emotion attachments carry the item's URL and no local path, and copy the item's type
        // into emoType.
        RichContent content = richContent(RichContent.TYPE_EMOJI, null, item.getUrl());
        content.emoType = item.type;
        msg.getRichContents().add(content);
        return msg;
    }

    /**
     * @param statusId 快捷状态在 R.array.shortcut_status 中的位置; 消息的文字即这个状态
     */
    public static Message createShortcutMessage(int statusId) {
        String[] statuses = Configuration.getResources().getStringArray(R.array.shortcut_status);
        // statusId must be a valid index into the array; any other value throws
        // ArrayIndexOutOfBoundsException.
        return create(ServerEnum.MessageType.Shortcut, statuses[statusId]);
    }

    /**
     * @param imageUrl 配图的地址, "nil" 为没有
     */
    public static Message createPokeMessage(int shakes, String text, String imageUrl) {
        Message msg = create(ServerEnum.MessageType.Interact, text);
        msg.shakes = shakes;
        // A null imageUrl is not equal to "nil", so it still adds an image entry whose url is
        // null.
        if (!"nil".equals(imageUrl)) {
            msg.getRichContents().add(richContent(RichContent.TYPE_IMAGE, null, imageUrl));
        }
        return msg;
    }

    /**
     * @return 富内容, 没有时是空表
     */
    public List<RichContent> getRichContents() {
        // The parse happens only once; after that the same list is returned, and the factory
        // methods add to it in place.
        if (richContents == null) {
            richContents = RichContent.fromJsonToList(mRichContentsJson);
        }
        return richContents;
    }

    /**
     * @return 第一份富内容, 没有时为 null
     */
    public RichContent getFirstRichContent() {
        return getRichContents().isEmpty() ? null : getRichContents().get(0);
    }

    public boolean isMine() {
        // String.equals returns false when this message's uin is null.
        return WnsDelegate.getUin().equals(uin);
    }

    @Override
    public void save() {
        // Must run before super.save so the column holds the current list; without it, edits to
        // the list are never persisted.
        mRichContentsJson = JsonUtil.toJson(getRichContents());
        super.save();
    }

    public static Message getMessageByServerId(String serverId) {
        return new Select().from(Message.class).where("serverId = ?", serverId).executeSingle();
    }

    public static Message getMessageByLocalId(String localId) {
        return new Select().from(Message.class).where("localId = ?", localId).executeSingle();
    }

    /**
     * @param json 后台的消息数组
     * @return 消息; 无法解析时是空表
     */
    public static List<Message> fromJsonToList(String json) {
        List<Message> messages = JsonUtil.fromJson(json, new TypeToken<List<Message>>() {
        }.getType());
        return messages == null ? new ArrayList<Message>() : messages;
    }

    /**
     * 存下后台给的消息: 本机发出的(同一 localId)补上 serverId 和时间, 已有的跳过, 其余新存
     */
    public static void saveFromServer(List<Message> messages) {
        for (Message msg : messages) {
            // Example: a server message whose localId L matches a message sent from this device
            // updates that row with the serverId and server time. A message with an unknown
            // localId but an already stored serverId is skipped. Anything else is inserted.
            Message mine = getMessageByLocalId(msg.localId);
            if (mine != null) {
                mine.serverId = msg.serverId;
                mine.time = msg.time;
                mine.save();
            } else if (getMessageByServerId(msg.serverId) == null) {
                msg.save();
            }
        }
    }

    /**
     * @return 从新到旧的第 offset 条起的 count 条
     */
    public static List<Message> listMessages(int offset, int count) {
        // Example: offset 20 with count 20 returns the 21st through 40th newest messages.
        return new Select().from(Message.class).orderBy("time DESC").limit(count).offset(offset).execute();
    }

    /**
     * @return 后台给过的最新消息的时间(毫秒); 没有时为 0
     */
    public static long getNewestServerTime() {
        // Only rows with a serverId count, so unsent local messages with later times don't raise
        // the result.
        Message newest = new Select().from(Message.class).where("serverId IS NOT NULL").orderBy("time DESC")
                .executeSingle();
        return newest == null ? 0 : newest.time.getTime();
    }

    /**
     * @return 最早的消息的时间(毫秒); 没有消息时为 0
     */
    public static long getOldestTime() {
        Message oldest = new Select().from(Message.class).orderBy("time ASC").executeSingle();
        return oldest == null ? 0 : oldest.time.getTime();
    }
}
