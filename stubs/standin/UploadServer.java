/*
 * Stand-in for the upload server of the app's upload component (component/upload), written for
 * this project from the client's code (UploadConnection, UploadService, UploadBaseTaskAdapter and
 * its adapters): plain Java on 127.0.0.1 at a port the system picks. It takes the client's packs
 * raw or each in an HTTP POST /upload, checks the account, resumes a broken upload from the bytes
 * it has, checks the file against its MD5, stores it, and answers with the SWUploadPicRsp or
 * SWUploadSoundRsp made from what it received, whose URL its own HTTP file server answers with
 * the file.
 */
package standin;

import SWU.SWUploadPicReq;
import SWU.SWUploadPicRsp;
import SWU.SWUploadSoundReq;
import SWU.SWUploadSoundRsp;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.base.data.Convert;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class UploadServer implements Closeable {

    private static final int PACK_HEAD = 1;
    private static final int PACK_BODY = 2;
    private static final int CODE_BAD_REQUEST = 1;
    private static final int CODE_NOT_SIGNED_IN = 2;
    /** The data does not fit the upload or its MD5: the client starts over. */
    private static final int CODE_DAMAGED = 100;
    /** A raw body gets a progress answer after each this many bytes. */
    private static final int ACK_EVERY = 64 * 1024;

    /** An upload under way: what its head told and the bytes received so far. */
    private static final class Session {
        final long size;
        final String md5;
        byte[] desc;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Session(long size, String md5) {
            this.size = size;
            this.md5 = md5;
        }
    }

    private final File dir;
    private final ServerSocket serverSocket;
    private final HttpServer fileServer;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    public UploadServer() throws IOException {
        dir = Files.createTempDirectory("standin-upload").toFile();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "standin.upload");
        acceptor.setDaemon(true);
        acceptor.start();
        fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fileServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        fileServer.start();
    }

    /** The port UploadService is to be pointed at. */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        fileServer.stop(0);
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "standin.upload.connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: packs in, a reply to each (and progress while a raw body comes in). */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            byte[] start = new byte[4];
            while (in.read(start, 0, 1) == 1) {
                in.readFully(start, 1, 3);
                boolean http = "POST".equals(new String(start, "US-ASCII"));
                if (http) {
                    skipHttpHead(in);
                }
                int total = http ? in.readInt() : ByteBuffer.wrap(start).getInt();
                byte[] control = new byte[in.readInt()];
                in.readFully(control);
                long dataLength = total - 8 - control.length;
                JceInputStream is = new JceInputStream(control);
                int kind = is.read(0, 0, true);
                byte[] reply;
                if (kind == PACK_HEAD) {
                    reply = head(is);
                } else if (kind == PACK_BODY) {
                    reply = body(is, in, dataLength, http ? null : out);
                } else {
                    in.skipBytes((int) dataLength);
                    reply = reply(CODE_BAD_REQUEST, "unknown pack " + kind, "", 0, null);
                }
                send(out, http, reply);
            }
        } catch (IOException | RuntimeException e) {
            // The client went away or sent what cannot be read; a body keeps what came.
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static void skipHttpHead(DataInputStream in) throws IOException {
        byte[] end = { '\r', '\n', '\r', '\n' };
        for (int matched = 0; matched < end.length; ) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            matched = b == end[matched] ? matched + 1 : (b == '\r' ? 1 : 0);
        }
    }

    private byte[] head(JceInputStream is) throws IOException {
        long uin = is.read(0L, 3, true);
        byte[] b2 = is.read(new byte[0], 6, false);
        byte[] a2 = is.read(new byte[0], 7, false);
        if (Accounts.find(uin) == null || b2 == null || b2.length == 0 || a2 == null || a2.length == 0) {
            return reply(CODE_NOT_SIGNED_IN, "sign in first", "", 0, null);
        }
        long size = is.read(0L, 8, true);
        String md5 = is.readString(9, true);
        byte[] desc = is.read(new byte[0], 10, true);
        String id = uin + "-" + md5;
        File stored = new File(dir, md5);
        if (stored.isFile() && stored.length() == size) {
            return done(id, desc, stored);
        }
        Session session = sessions.get(id);
        if (session == null || session.size != size) {
            session = new Session(size, md5);
            sessions.put(id, session);
        }
        session.desc = desc;
        return reply(0, null, id, session.data.size(), null);
    }

    /**
     * Takes the file data of a body
     * @param progress where to tell the bytes received as they come, null not to
     */
    private byte[] body(JceInputStream is, DataInputStream in, long dataLength, OutputStream progress)
            throws IOException {
        String id = is.readString(1, true);
        long offset = is.read(0L, 2, true);
        Session session = sessions.get(id);
        if (session == null || offset != session.data.size() || offset + dataLength != session.size) {
            in.skipBytes((int) dataLength);
            return reply(CODE_DAMAGED, "the data does not fit the upload", id, 0, null);
        }
        byte[] buf = new byte[8192];
        long sinceAck = 0;
        for (long left = dataLength; left > 0; ) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) {
                throw new EOFException();
            }
            session.data.write(buf, 0, n);
            left -= n;
            sinceAck += n;
            if (progress != null && left > 0 && sinceAck >= ACK_EVERY) {
                sinceAck = 0;
                send(progress, false, reply(0, null, id, session.data.size(), null));
            }
        }
        sessions.remove(id);
        byte[] data = session.data.toByteArray();
        if (!md5(data).equals(session.md5)) {
            return reply(CODE_DAMAGED, "the data does not match its MD5", id, 0, null);
        }
        File stored = new File(dir, session.md5);
        Files.write(stored.toPath(), data);
        return done(id, session.desc, stored);
    }

    /** The reply to a complete upload: the result the head's description asks for. */
    private byte[] done(String id, byte[] desc, File stored) throws IOException {
        UniAttribute attr = new UniAttribute();
        attr.decode(desc);
        String url = "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/" + stored.getName();
        JceStruct result;
        if (attr.containsKey("SWUploadPicReq")) {
            SWUploadPicReq req = (SWUploadPicReq) attr.get("SWUploadPicReq");
            SWUploadPicRsp rsp = new SWUploadPicRsp();
            BufferedImage image = readImage(stored);
            rsp.sURL = url;
            rsp.sAlbumID = req.sAlbumID;
            rsp.sPhotoID = stored.getName();
            rsp.sName = req.sPicTitle;
            rsp.iWidth = image == null ? req.iPicWidth : image.getWidth();
            rsp.iHeight = image == null ? req.iPicHight : image.getHeight();
            rsp.iUploadTs = (int) (System.currentTimeMillis() / 1000);
            result = rsp;
        } else if (attr.containsKey("SWUploadSoundReq")) {
            SWUploadSoundRsp rsp = new SWUploadSoundRsp();
            rsp.sID = stored.getName();
            rsp.sUrl = url;
            result = rsp;
        } else {
            return reply(CODE_BAD_REQUEST, "unknown description", id, 0, null);
        }
        JceOutputStream os = new JceOutputStream();
        result.writeTo(os);
        return reply(0, null, id, stored.length(), os.toByteArray());
    }

    private static BufferedImage readImage(File file) {
        try {
            return ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** A reply pack: its length, then code, message, session, bytes received and the result. */
    private static byte[] reply(int code, String msg, String id, long received, byte[] result) {
        JceOutputStream os = new JceOutputStream();
        os.write(code, 0);
        if (msg != null) {
            os.write(msg, 1);
        }
        os.write(id, 2);
        os.write(received, 3);
        if (result != null) {
            os.write(result, 4);
        }
        byte[] body = os.toByteArray();
        return ByteBuffer.allocate(4 + body.length).putInt(4 + body.length).put(body).array();
    }

    /** Sends a reply, in one write: the client reads an HTTP head and the pack after it together. */
    private static void send(OutputStream out, boolean http, byte[] pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (http) {
            bytes.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                    + pack.length + "\r\n\r\n").getBytes("US-ASCII"));
        }
        bytes.write(pack);
        out.write(bytes.toByteArray());
        out.flush();
    }

    private static String md5(byte[] data) {
        try {
            return Convert.bytesToHexStr(MessageDigest.getInstance("MD5").digest(data), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /name answers with a stored file. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(dir, name);
        if (!"GET".equals(exchange.getRequestMethod()) || !name.matches("[0-9a-f]{32}") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length());
            OutputStream body = exchange.getResponseBody();
            Files.copy(file.toPath(), body);
            body.close();
        }
        exchange.close();
    }
}
