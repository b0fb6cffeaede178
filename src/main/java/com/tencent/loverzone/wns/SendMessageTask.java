/*
 * Sends one chat message, uploading its first image or voice content through the UploadTask hooks
 * before the sweet_msg_send command. A static map keyed by localId holds each task from
 * construction until onTaskEnded, so a message still being sent can be found. buildUppTaskAdapter
 * picks the upload kind, processUppResponse stores the returned URL (and the image size) in
 * mStorage, and setupRichvalParams copies that URL into the message and saves it. The reply's
 * "data" supplies the server id and time, written into the same Message object that was passed in.
 */
package com.tencent.loverzone.wns;

import com.tencent.component.upload.UploadBaseTaskAdapter;
import com.tencent.component.upload.adapter.UploadSWImageTaskAdapter;
import com.tencent.component.upload.adapter.UploadSWSoundTaskAdapter;
import com.tencent.loverzone.model.Message;
import com.tencent.loverzone.model.RichContent;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.util.JsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import SWU.SWUploadPicRsp;
import SWU.SWUploadSoundRsp;

/**
 * 发出一条消息: 图片或语音还没有 URL 时先上传, 再发命令 sweet_msg_send; 后台返回的 serverId 和时间存入消息.
 * 发送中的任务可按消息的 localId 找到
 */
public class SendMessageTask extends UploadTask<Message> {

    /**
     * Every access synchronizes on the map itself.
     */
    private static final Map<String, SendMessageTask> SENDING = new HashMap<String, SendMessageTask>();

    private final Message mMessage;

    public SendMessageTask(Message message) {
        super("sweet_msg_send", storageOf(message));
        mMessage = message;
        synchronized (SENDING) {
            // A second task for the same localId replaces the earlier entry.
            SENDING.put(message.localId, this);
        }
        setCgiResponseProcessor(new CgiResponseProcessor<Message>() {
            @Override
            public Message processResponse(CgiTask task, JSONObject responseJson) {
                // Only serverId and time are taken from the reply; the rest of mMessage stays as
                // built locally.
                Message sent = JsonUtil.fromJson(responseJson.optString("data"), Message.class);
                mMessage.serverId = sent.serverId;
                mMessage.time = sent.time;
                mMessage.save();
                // Returns the caller's own Message instance, so anyone holding it sees the update.
                return mMessage;
            }
        });
    }

    /** 要上传的内容: 图片或语音的第一份富内容; 文字等为 null */
    private static ContentStorage storageOf(Message message) {
        RichContent content = message.getFirstRichContent();
        // Text messages have no rich content and emoji need no upload, so null storage is passed
        // to UploadTask for both.
        if (content == null || RichContent.TYPE_EMOJI.equals(content.type)) {
            return null;
        }
        // The existing url is carried over, so content that already has one keeps it.
        return new ContentStorage(content.localPath, content.url);
    }

    /**
     * @return 发送中的消息的任务, 没有时为 null
     */
    public static SendMessageTask findSendingMessageTask(String localId) {
        synchronized (SENDING) {
            return SENDING.get(localId);
        }
    }

    @Override
    protected Message run() {
        // Parameters are set when the task runs, not in the constructor, so they reflect the
        // message at send time; put overwrites the keys on a repeated run.
        addParam("localId", mMessage.localId);
        addParam("type", mMessage.type);
        addParam("content", mMessage.content);
        addParam("duration", mMessage.duration);
        addParam("shakes", mMessage.shakes);
        // richContents is sent as a JSON string inside params, not as a nested array.
        // setupRichvalParams overwrites it once the upload URL is known.
        addParam("richContents", JsonUtil.toJson(mMessage.getRichContents()));
        return super.run();
    }

    @Override
    protected UploadBaseTaskAdapter buildUppTaskAdapter() {
        // Only TYPE_VOICE gets the sound uploader; every other uploadable type is sent as an
        // image.
        if (RichContent.TYPE_VOICE.equals(mMessage.getFirstRichContent().type)) {
            UploadSWSoundTaskAdapter adapter = new UploadSWSoundTaskAdapter();
            adapter.setVoiceSeconds(mMessage.duration);
            return adapter;
        }
        return new UploadSWImageTaskAdapter();
    }

    @Override
    protected <E> void processUppResponse(E resp) {
        // The response type decides the branch. Anything that is not a sound response is cast to a
        // picture response, whose size also goes into the first rich content.
        if (resp instanceof SWUploadSoundRsp) {
            mStorage.url = ((SWUploadSoundRsp) resp).sUrl;
        } else {
            SWUploadPicRsp rsp = (SWUploadPicRsp) resp;
            mStorage.url = rsp.sURL;
            mMessage.getFirstRichContent().width = rsp.iWidth;
            mMessage.getFirstRichContent().height = rsp.iHeight;
        }
    }

    /** 上传好了(或早已上传): 地址存入消息, 富内容作为参数 */
    @Override
    protected void setupRichvalParams() {
        // Saving here keeps the uploaded URL in the stored message even if the command that
        // follows fails.
        mMessage.getFirstRichContent().url = mStorage.url;
        mMessage.save();
        addParam("richContents", JsonUtil.toJson(mMessage.getRichContents()));
    }

    @Override
    protected void onTaskEnded() {
        super.onTaskEnded();
        // The entry is removed after the superclass ending, so findSendingMessageTask returns null
        // from then on.
        synchronized (SENDING) {
            SENDING.remove(mMessage.localId);
        }
    }
}
