/*
 * Shares a picture with text through the sweet_share_qzone command. Type, text, title and content
 * are fixed as parameters at construction. The picture is uploaded with the image uploader, and
 * its returned URL becomes the "pic" parameter in setupRichvalParams. No processor is set, so the
 * result is null.
 */
package com.tencent.loverzone.wns;

import com.tencent.component.upload.UploadBaseTaskAdapter;
import com.tencent.component.upload.adapter.UploadSWImageTaskAdapter;
import com.tencent.snslib.cache.storage.ContentStorage;

import SWU.SWUploadPicRsp;

/**
 * 分享到 QQ 空间: 先上传图片, 再把图片地址和文字发给后台
 */
public class ShareToQzoneTask extends UploadTask<Void> {

    public ShareToQzoneTask(ContentStorage pic, int shareType, String text, String title, String content) {
        super("sweet_share_qzone", pic);
        addParam("type", shareType);
        addParam("text", text);
        addParam("title", title);
        addParam("content", content);
    }

    @Override
    protected UploadBaseTaskAdapter buildUppTaskAdapter() {
        return new UploadSWImageTaskAdapter();
    }

    @Override
    protected <E> void processUppResponse(E resp) {
        // The response is always treated as a picture response, since buildUppTaskAdapter only
        // creates the image uploader.
        mStorage.url = ((SWUploadPicRsp) resp).sURL;
    }

    @Override
    protected void setupRichvalParams() {
        addParam("pic", mStorage.url);
    }
}
