/*
 * Stand-in for the network client's access server (see AccessServer): the frame layout both ends
 * use. Integers are big-endian. A frame is "wns\0", its total length, the header version, the
 * cryptor, flags, the app id, the uin, a length-prefixed ticket, four zero bytes, the sequence
 * number (version 3) and the encrypted body.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

final class Frames {

    static final byte[] MARKER = { 'w', 'n', 's', 0 };
    static final int MAX_SIZE = 2 * 1024 * 1024;

    /** One frame read off the wire. */
    static final class Frame {
        int version;
        int enc;
        int flag;
        int appId;
        long uin;
        byte[] ticket;
        int seq;
        byte[] body;
    }

    private Frames() {
    }

    /**
     * @return the next frame, or null at the end of the stream
     */
    static Frame read(DataInputStream in) throws IOException {
        byte[] marker = new byte[4];
        try {
            in.readFully(marker);
        } catch (EOFException e) {
            return null;
        }
        for (int i = 0; i < 4; i++) {
            if (marker[i] != MARKER[i]) {
                throw new IOException("no frame marker");
            }
        }
        int length = in.readInt();
        if (length < 28 || length > MAX_SIZE) {
            throw new IOException("bad frame length " + length);
        }
        byte[] rest = new byte[length - 8];
        in.readFully(rest);
        DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(rest));
        Frame f = new Frame();
        f.version = r.readUnsignedByte();
        f.enc = r.readUnsignedByte();
        f.flag = r.readInt();
        f.appId = r.readInt();
        f.uin = r.readLong();
        f.ticket = new byte[r.readUnsignedShort()];
        r.readFully(f.ticket);
        if (f.version >= 2) {
            r.readInt();
        }
        if (f.version >= 3) {
            f.seq = r.readInt();
        }
        f.body = new byte[r.available()];
        r.readFully(f.body);
        return f;
    }

    static byte[] write(int enc, int flag, int appId, long uin, byte[] ticket, int seq, byte[] body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(MARKER);
            out.writeInt(0);
            out.writeByte(3);
            out.writeByte(enc);
            out.writeInt(flag);
            out.writeInt(appId);
            out.writeLong(uin);
            out.writeShort(ticket == null ? 0 : ticket.length);
            if (ticket != null) {
                out.write(ticket);
            }
            out.writeInt(0);
            out.writeInt(seq);
            out.write(body);
            byte[] frame = bytes.toByteArray();
            int len = frame.length;
            frame[4] = (byte) (len >>> 24);
            frame[5] = (byte) (len >>> 16);
            frame[6] = (byte) (len >>> 8);
            frame[7] = (byte) len;
            return frame;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
