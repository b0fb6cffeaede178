/*
 * Sends sweet_msg_fav_add with the message's serverId as "id". No processor is set, so the result
 * is null.
 */
package com.tencent.loverzone.wns;

import com.tencent.loverzone.model.Message;

/**
 * 收藏一条已发出的消息: 命令 sweet_msg_fav_add, 参数为消息的 serverId
 */
public class SaveFavMessageTask extends CgiTask<Void> {

    public SaveFavMessageTask(Message message) {
        super("sweet_msg_fav_add");
        addParam("id", message.serverId);
    }
}
