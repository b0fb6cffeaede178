/*
 * Asks the server again for records by server id and refreshes the copies already stored locally.
 * The ids are joined into one "ids" parameter. The processor parses the reply's "data" into
 * records and, for each local record with the same serverId, updates content, comment count and
 * rich contents and saves it. It returns the full parsed list.
 */
package com.tencent.loverzone.wns;

import com.tencent.loverzone.model.record.Record;

import org.json.JSONObject;

import java.util.List;

/**
 * 按 serverId 重新取一批记录(如删了图片的), 更新本地数据库里的这些记录
 */
public class GetRecordByIdTask extends CgiTask<List<Record>> {

    public GetRecordByIdTask(List<String> serverIds) {
        super("sweet_share_getbyid");
        StringBuilder ids = new StringBuilder();
        for (String id : serverIds) {
            // Ids are joined with '|' and no leading separator: ["a","b","c"] becomes "a|b|c", and
            // a single id stays as it is.
            ids.append(ids.length() == 0 ? "" : "|").append(id);
        }
        addParam("ids", ids.toString());
        setCgiResponseProcessor(new CgiResponseProcessor<List<Record>>() {
            @Override
            public List<Record> processResponse(CgiTask task, JSONObject responseJson) {
                List<Record> records = Record.fromJsonToList(responseJson.optString("data"));
                for (Record record : records) {
                    Record existed = Record.getRecordByServerId(record.serverId);
                    // Records with no local copy are not created here; they only appear in the
                    // returned list.
                    if (existed != null) {
                        existed.content = record.content;
                        existed.commentNum = record.commentNum;
                        existed.setRichContents(record.getRichContents());
                        existed.save();
                    }
                }
                return records;
            }
        });
    }
}
