/*
 * Uploads one image and, when a command is given, sends it with the image URL as "url".
 * processUppResponse writes the returned URL into the shared ContentStorage and keeps the image
 * width and height. The processor ignores the reply body and returns that same storage, so callers
 * read storage.url afterwards. With a null command no command is sent; SendRecordTask uses this
 * for the images in a record.
 */
package com.tencent.loverzone.wns;

import com.tencent.component.upload.UploadBaseTaskAdapter;
import com.tencent.component.upload.adapter.UploadSWImageTaskAdapter;
import com.tencent.snslib.cache.storage.ContentStorage;

import org.json.JSONObject;

import SWU.SWUploadPicRsp;

/**
 * 上传一张图, 得到它的 URL(写入 storage.url), 再把 URL 作为参数 "url" 发命令; 命令为 null 时只上传.
 * 结果是这份 storage
 */
public class UploadImageTask extends UploadTask<ContentStorage> {

    /**
     * Width and height stay 0 until an upload response arrives.
     */
    private int mWidth;
    private int mHeight;

    public UploadImageTask(String cmd, ContentStorage storage) {
        super(cmd, storage);
        setCgiResponseProcessor(new CgiResponseProcessor<ContentStorage>() {
            @Override
            public ContentStorage processResponse(CgiTask task, JSONObject responseJson) {
                // Returns mStorage even without a reply body, which is how the null-command path
                // still yields the storage.
                return mStorage;
            }
        });
    }

    /**
     * @return 上传后的图的宽, 未上传时为 0
     */
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    protected UploadBaseTaskAdapter buildUppTaskAdapter() {
        return new UploadSWImageTaskAdapter();
    }

    @Override
    protected <E> void processUppResponse(E resp) {
        SWUploadPicRsp rsp = (SWUploadPicRsp) resp;
        mStorage.url = rsp.sURL;
        mWidth = rsp.iWidth;
        mHeight = rsp.iHeight;
    }

    @Override
    protected void setupRichvalParams() {
        addParam("url", mStorage.url);
    }
}
