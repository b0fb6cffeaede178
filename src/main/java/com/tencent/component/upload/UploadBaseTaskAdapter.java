/*
 * Turns an upload into a short exchange driven by UploadService: onCallback(null) returns 0 so the
 * head is sent, the reply to the head gives the server's offset and returns 1 so the body is sent,
 * replies while the body goes out report progress and return 2, and the reply with a result
 * returns 3 after onUploadSucceed. State lives in the instance: getSendHead fills fileSize and
 * clears bodySent, the head reply fills session and position, and getSendBody uses both, so on
 * each attempt the head must come before the body.
 */
package com.tencent.component.upload;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.base.data.Convert;
import com.tencent.snslib.util.StreamUtil;
import com.tencent.snslib.util.UnHandledException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An upload's exchange with the upload server, which UploadService drives through onCallback.
 * <p>
 * Each pack starts with its total length (4 bytes, big-endian, counting themselves). A request then
 * holds the length of its control part, the control part (JCE, starting with its kind: 1 head,
 * 2 body) and the file data, if any. The head tells the upload and file type, the account with its
 * B2 key and A2 data, the file's size and MD5, the description (getPackDescData) and the control
 * data; the body tells the session and the offset the file data starts at. A reply is JCE: code,
 * message, session, the bytes of the file the server has, and once the file is complete the result
 * for getSucceedResult. After the head the body goes from the offset the server has, so a broken
 * upload resumes. Code 100 means the data arrived damaged: the upload starts over.
 */
public abstract class UploadBaseTaskAdapter extends UploadAbstractTaskAdapter {

    private static final int PACK_HEAD = 1;
    private static final int PACK_BODY = 2;
    private static final int CODE_DAMAGED = 100;

    /**
     * Account fields written into head fields 3 to 7; they are read only when getSendHead builds
     * the head.
     */
    private long uin;
    private String refer = "";
    private int syncUpload;
    private byte[] loginKey;
    private byte[] loginData;

    private String session = "";
    private long fileSize;
    private long position;
    private long packSize;
    /**
     * False from getSendHead until getSendBody, which is how onCallback tells the head's reply
     * from the body's replies.
     */
    private boolean bodySent;
    private UploadException exception;

    /** The description of the file, made with pack(). */
    protected abstract byte[] getPackDescData();

    protected abstract int getFileType();

    protected abstract int getUploadType();

    /** Unpacks the result the server gives for the finished upload. */
    protected abstract <T> T getSucceedResult(byte[] pack);

    /** Control data for the server, sent with the head; may be empty. */
    public abstract byte[] getControlData();

    public void setUin(long uin) {
        this.uin = uin;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setSyncUpload(int syncUpload) {
        this.syncUpload = syncUpload;
    }

    public void setLoginKeyWithB2(byte[] b2) {
        loginKey = b2;
    }

    /** @param a2 the A2 ticket encrypted with the B2 key */
    public void setLoginDataWithA2(byte[] a2) {
        loginData = a2;
    }

    /**
     * Takes the server's reply
     * @param recv the reply, or null to begin (again) with the head
     * @return 0 send the head, 1 send the body, 2 wait for more, 3 done, 100 the data arrived
     *         damaged, -1 failed (the reason is in getException)
     */
    public int onCallback(byte[] recv) {
        // Nothing is reset here; getSendHead, which the caller sends next, clears bodySent and
        // rereads the file size.
        if (recv == null) {
            return 0;
        }
        // The connection hands the length over with it, in its own byte order.
        JceInputStream is = new JceInputStream(Arrays.copyOfRange(recv, 4, recv.length));
        int code = is.read(0, 0, true);
        // A failing code is kept for getException but not passed to onUploadError here; 100 comes
        // back as itself so the caller restarts from the head, and every other code comes back as
        // -1.
        if (code != 0) {
            exception = new UploadException(code, is.readString(1, false));
            return code == CODE_DAMAGED ? 100 : -1;
        }
        session = is.readString(2, false);
        long received = is.read(0L, 3, false);
        byte[] result = is.read(new byte[0], 4, false);
        if (result != null) {
            // Full progress is reported before success, so the listener ends at 100% even if the
            // last body reply said less.
            onUploadCallback.onUploadProgress(this, fileSize, fileSize);
            onUploadCallback.onUploadSucceed(this, getSucceedResult(result));
            return 3;
        }
        if (!bodySent) {
            // Example: a 1000-byte file of which the server has 400 gives position 400, and the
            // body then carries the 600 bytes from there on.
            position = received;
            return 1;
        }
        // Only body replies report progress, and they use the server's count.
        onUploadCallback.onUploadProgress(this, fileSize, received);
        return 2;
    }

    public ArrayList<Object> getSendHead() {
        File file = getUploadFile();
        // Read once per head; the body's data length and every progress report use this value.
        fileSize = file.length();
        JceOutputStream os = new JceOutputStream();
        os.write(PACK_HEAD, 0);
        os.write(getUploadType(), 1);
        os.write(getFileType(), 2);
        os.write(uin, 3);
        os.write(refer, 4);
        os.write(syncUpload, 5);
        os.write(loginKey, 6);
        os.write(loginData, 7);
        os.write(fileSize, 8);
        // The whole file is read for its MD5 on every head, including restarts after code 100; a
        // read error surfaces as UnHandledException.
        os.write(getFileMd5(file), 9);
        os.write(getPackDescData(), 10);
        os.write(getControlData(), 11);
        bodySent = false;
        // The head carries no file data, so only its control part counts toward the length.
        return packOf(os.toByteArray(), 0);
    }

    /** The body: its control part, then the file from getPosition() on. */
    public ArrayList<Object> getSendBody() {
        JceOutputStream os = new JceOutputStream();
        os.write(PACK_BODY, 0);
        os.write(session, 1);
        os.write(position, 2);
        bodySent = true;
        // The list holds the buffer and then the File; the length already counts the fileSize -
        // position bytes of the file that follow the buffer.
        ArrayList<Object> pack = packOf(os.toByteArray(), fileSize - position);
        pack.add(getUploadFile());
        return pack;
    }

    private ArrayList<Object> packOf(byte[] control, long dataLength) {
        ByteBuffer head = ByteBuffer.allocate(8 + control.length);
        // Example: a 20-byte control part with 600 data bytes gives a 28-byte buffer and packSize
        // 628, written as the first int, followed by 20.
        packSize = head.capacity() + dataLength;
        head.putInt((int) packSize).putInt(control.length).put(control);
        // flip sets the limit to what was written and the position back to 0, so the buffer is
        // ready to be read and sent.
        head.flip();
        ArrayList<Object> pack = new ArrayList<Object>();
        pack.add(head);
        return pack;
    }

    /** The offset in the file that the body starts at. */
    public long getPosition() {
        return position;
    }

    /** The length of the pack last made, head or body. */
    public long getPackSize() {
        return packSize;
    }

    public UploadException getException() {
        return exception;
    }

    /** Ends the upload with this failure. */
    public void throwException(UploadException e) {
        // Stored first, so getException already returns it inside onUploadError.
        exception = e;
        onUploadCallback.onUploadError(this, e);
    }

    protected byte[] pack(String name, JceStruct struct) {
        // Encodes the struct under the given name as a UniAttribute.
        UniAttribute attr = new UniAttribute();
        attr.put(name, struct);
        return attr.encode();
    }

    /** The MD5 of the data, in lower-case hex. */
    protected static String getMd5(byte[] data) {
        MessageDigest md = md5();
        md.update(data);
        return Convert.bytesToHexStr(md.digest(), 16);
    }

    private static String getFileMd5(File file) {
        MessageDigest md = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            // Reads in 8 KB chunks until read reports the end; the stream is closed in finally
            // whether or not reading failed.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                md.update(buf, 0, n);
            }
        } catch (IOException e) {
            throw new UnHandledException(e);
        } finally {
            StreamUtil.closeStream(in);
        }
        return Convert.bytesToHexStr(md.digest(), 16);
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // every Java platform has MD5
        }
    }
}
