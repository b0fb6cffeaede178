/*
 * Sends one backend command through WnsDelegate and turns the reply into a typed result. Callers
 * set parameters with addParam, and optionally a response processor, before the task runs. run
 * checks login, wraps the cgi name, HTTP method and parameters into a UTF-8 JSON body, starts the
 * transfer and returns null at once. The transfer callback feeds onResponse, which turns transport
 * errors, unreadable bodies and nonzero "code" values into a CgiTaskException through
 * onTaskFailed; otherwise it posts what the processor builds. Subclasses add parameters, or
 * override run to do work before the command goes out.
 */
package com.tencent.loverzone.wns;

import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractAsyncTask;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 一个 CGI 请求: 名字, 方法和参数以 JSON 经网络客户端发给后台; 回包是 JSON, code 非 0 为失败(附 message),
 * 成功时交给处理器得出结果
 */
public class CgiTask<T> extends AbstractAsyncTask<T> {

    /**
     * Receives the whole reply JSON, its "code" field included, only after that code has been
     * checked as 0.
     */
    public interface CgiResponseProcessor<T> {
        T processResponse(CgiTask task, JSONObject responseJson);
    }

    /**
     * Returns the reply JSON unchanged, for callers that read the fields themselves.
     */
    public static class DefaultCgiResponseProcessor implements CgiResponseProcessor<JSONObject> {
        @Override
        public JSONObject processResponse(CgiTask task, JSONObject responseJson) {
            return responseJson;
        }
    }

    /**
     * Transfer timeout in milliseconds: 30 * 1000 = 30 seconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Written into the body's "method" field only when run builds it, so a change made before the
     * task runs still takes effect.
     */
    public String httpMethod;
    private final String mCgi;
    /**
     * Transport command. It starts equal to the cgi name and may be replaced by setCommand, while
     * the body's "cgi" field always keeps mCgi.
     */
    private String mCommand;
    /**
     * JSONObject.put replaces an existing key, so adding the same key again overwrites the earlier
     * value.
     */
    private final JSONObject mParams = new JSONObject();
    private CgiResponseProcessor<T> mProcessor;

    public CgiTask(String cgi) {
        this(cgi, false);
    }

    /**
     * @param cgi 命令; null 为不发命令的任务(如只上传文件的 UploadTask)
     * @param post 以 POST 发出(参数多或大时)
     */
    public CgiTask(String cgi, boolean post) {
        mCgi = cgi;
        mCommand = cgi;
        httpMethod = post ? "POST" : "GET";
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public void addParam(String key, Object value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            // org.json rejects some pairs, such as a non-finite double; the key becomes the
            // exception message.
            throw new IllegalArgumentException(key, e);
        }
    }

    /**
     * 文字参数; 参数以 JSON 原样送出, 不必另行编码
     */
    public void addEncodedParam(String key, String value) {
        addParam(key, value);
    }

    public void setCgiResponseProcessor(CgiResponseProcessor<T> processor) {
        mProcessor = processor;
    }

    /**
     * 发出请求后即返回, 结果在回包到达时给出
     */
    @Override
    protected T run() {
        postStart();
        if (!WnsDelegate.hasLoggedIn()) {
            // Nothing is sent without a signed-in account; this failure uses code 533.
            onTaskFailed(null, new CgiTaskException(533, "Not signed in"));
            return null;
        }
        if (mCgi == null) {
            // 只上传文件的任务没有命令, 处理器得到一个空回包
            postResult(mProcessor == null ? null : mProcessor.processResponse(this, new JSONObject()));
            return null;
        }
        RemoteData.TransferArgs args = new RemoteData.TransferArgs();
        args.setAccountUin(WnsDelegate.getUinAsLong());
        args.setCommand(mCommand);
        args.setTimeout(TIMEOUT);
        try {
            // Body example: {"cgi":"sweet_register","method":"GET","params":{"register":1}}.
            JSONObject body = new JSONObject().put("cgi", mCgi).put("method", httpMethod).put("params", mParams);
            args.setBusiData(body.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // -1 marks errors raised on this side rather than by the server.
            onTaskFailed(null, new CgiTaskException(-1, e.getMessage(), e));
            return null;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present on the Java platform, so this branch is not reached in
            // practice and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        WnsDelegate.transfer(args, new RemoteCallback.TransferCallback() {
            @Override
            public void onTransferFinished(RemoteData.TransferArgs input, RemoteData.TransferResult result) {
                onResponse(result);
            }
        });
        // The result arrives later through onResponse, so run itself always returns null.
        return null;
    }

    private void onResponse(RemoteData.TransferResult result) {
        // A nonzero transport code means there is no usable body. The server's business message is
        // preferred, otherwise the library's text for that code.
        if (result.getWnsCode() != 0) {
            String msg = result.getBizMsg();
            onTaskFailed(null, new CgiTaskException(result.getWnsCode(),
                    msg != null ? msg : com.tencent.wns.data.Error.getErrorMessage(result.getWnsCode())));
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(new String(result.getBizBuffer(), "UTF-8"));
        } catch (Exception e) {
            onTaskFailed(null, new CgiTaskException(-1, "Bad response of " + mCgi, e));
            return;
        }
        // optInt yields 0 when "code" is absent, so a reply without it counts as success.
        int code = json.optInt("code");
        if (code != 0) {
            onTaskFailed(null, new CgiTaskException(code, json.optString("message")));
            return;
        }
        T processed = null;
        try {
            // Without a processor the result is null, as for tasks typed Void.
            processed = mProcessor == null ? null : mProcessor.processResponse(this, json);
        } catch (RuntimeException e) {
            TSLog.e("process response of %s failed", mCgi, e);
            // A processor exception does not fail the task: the error is logged and recorded with
            // setErrorDetails, and a null result is still posted below.
            setErrorDetails(new CgiTaskException(-1, "Bad response of " + mCgi, e));
        }
        postResult(processed);
    }
}
