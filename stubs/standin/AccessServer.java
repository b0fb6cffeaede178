/*
 * Stand-in for the network client's access server, written for this project from the client's
 * protocol code: plain Java on 127.0.0.1 at a port the system picks. It answers the handshake, the
 * B2 login (issuing B2 tickets for the accounts in Accounts), push registration, heartbeats,
 * configuration and logoff, hands business commands to the Backend, delivers pushes to a
 * registered account, orders log uploads and receives them over HTTP.
 */
package standin;

import QMF_PROTOCAL.QmfBusiControl;
import QMF_PROTOCAL.mobile_get_config_rsp;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.LogInfo;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_LOG.WnsCmdReportLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterRsp;
import com.tencent.wns.util.compress.ZLibCompression;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import oicq.wlogin_sdk.tools.cryptor;

public class AccessServer implements Closeable, Backend.Pusher {

    private static final byte[] ZERO_KEY = new byte[16];
    /** The ticket has expired or is unknown. */
    private static final int CODE_TICKET_EXPIRED = 1903;
    private static final int CODE_BAD_PACKET = 526;

    /** A B2 ticket issued by wns.login. */
    private static final class Ticket {
        final long uin;
        final byte[] b2;
        final byte[] gtKey;

        Ticket(long uin, byte[] b2, byte[] gtKey) {
            this.uin = uin;
            this.b2 = b2;
            this.gtKey = gtKey;
        }
    }

    private final Backend backend;
    private final ServerSocket serverSocket;
    private final HttpServer logReceiver;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong lastPushTime = new AtomicLong();
    private final Map<String, Ticket> ticketsByB2 = new ConcurrentHashMap<String, Ticket>();
    private final Map<Long, Ticket> latestTickets = new ConcurrentHashMap<Long, Ticket>();
    private final Map<Long, byte[]> uids = new ConcurrentHashMap<Long, byte[]>();
    private final Map<Long, Connection> pushTargets = new ConcurrentHashMap<Long, Connection>();
    private final Set<Long> logControlAnswers = new HashSet<Long>();
    private final Map<Long, StringBuilder> reportedLogs = new HashMap<Long, StringBuilder>();
    private final Map<Long, List<String>> accessLog = new HashMap<Long, List<String>>();

    public AccessServer(Backend backend) throws IOException {
        this.backend = backend;
        backend.setPusher(this);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "standin.access");
        acceptor.setDaemon(true);
        acceptor.start();
        logReceiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        logReceiver.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                receiveLog(exchange);
            }
        });
        logReceiver.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        logReceiver.stop(0);
        for (Connection c : pushTargets.values()) {
            c.close();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Connection connection = new Connection(serverSocket.accept());
                Thread t = new Thread(connection, "standin.access.connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection: frames in, frames out. */
    private final class Connection implements Runnable {
        private final Socket socket;
        private OutputStream out;

        Connection(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                for (Frames.Frame frame = Frames.read(in); frame != null; frame = Frames.read(in)) {
                    handle(this, frame);
                }
            } catch (IOException e) {
                // The client went away.
            } finally {
                close();
            }
        }

        synchronized void send(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }

        void close() {
            pushTargets.values().remove(this);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private byte[] keyFor(Frames.Frame frame) {
        switch (frame.enc) {
        case 0:
            return null;
        case 1:
            Ticket ticket = ticketsByB2.get(Arrays.toString(frame.ticket));
            return ticket == null || ticket.uin != frame.uin ? null : ticket.gtKey;
        case 3:
            return Accounts.stKey(frame.uin);
        default:
            return ZERO_KEY;
        }
    }

    private static byte[] decrypt(byte[] key, int enc, byte[] data) {
        return enc == 0 ? data : cryptor.decrypt(data, 0, data.length, key);
    }

    private static byte[] encrypt(byte[] key, int enc, byte[] data) {
        return enc == 0 ? data : cryptor.encrypt(data, 0, data.length, key);
    }

    private static byte[] encode(JceStruct struct) {
        JceOutputStream os = new JceOutputStream();
        struct.writeTo(os);
        return os.toByteArray();
    }

    private static <T extends JceStruct> T decode(T struct, byte[] data) {
        struct.readFrom(new JceInputStream(data));
        return struct;
    }

    /**
     * Decrypts an upstream frame, decodes its QmfUpstream and unzips a compressed body
     * @return the upstream, or null when the frame cannot be read with the keys known here
     */
    private QmfUpstream open(Frames.Frame frame, byte[] key) {
        if (frame.enc != 0 && key == null) {
            return null;
        }
        byte[] plain = decrypt(key, frame.enc, frame.body);
        if (plain == null) {
            return null;
        }
        QmfUpstream up = decode(new QmfUpstream(), plain);
        UniAttribute extra = new UniAttribute();
        extra.decode(up.Extra);
        QmfBusiControl control = (QmfBusiControl) extra.get("busiCompCtl");
        if (control != null && control.compFlag == 1) {
            up.BusiBuff = new ZLibCompression().decompress(up.BusiBuff);
        }
        return up;
    }

    private void handle(Connection connection, Frames.Frame frame) throws IOException {
        byte[] key = keyFor(frame);
        QmfUpstream up = open(frame, key);
        if (up == null) {
            // Unreadable with the ticket given: answer with the zero key.
            int code = frame.enc == 1 ? CODE_TICKET_EXPIRED : CODE_BAD_PACKET;
            reply(connection, frame, 2, ZERO_KEY, frame.seq, "", code, "cannot read the request", new byte[0]);
            return;
        }
        String cmd = up.ServiceCmd;
        synchronized (this) {
            List<String> log = accessLog.get(frame.uin);
            if (log == null) {
                log = new ArrayList<String>();
                accessLog.put(frame.uin, log);
            }
            log.add(cmd);
        }
        byte[] answer = new byte[0];
        if ("wns.handshake".equals(cmd) || "wns.heartbeat".equals(cmd)) {
            answer = new byte[0];
        } else if ("wns.login".equals(cmd)) {
            if (up.Token == null || !Accounts.checkA2(frame.uin, up.Token.Key)) {
                reply(connection, frame, frame.enc, key, up.Seq, cmd, CODE_TICKET_EXPIRED, "sign in again", answer);
                return;
            }
            answer = encode(issueTicket(frame.uin));
        } else if ("wns.push.register".equals(cmd)) {
            WnsCmdPushRegisterReq req = decode(new WnsCmdPushRegisterReq(), up.BusiBuff);
            if (req.onoff) {
                pushTargets.put(frame.uin, connection);
            } else {
                pushTargets.remove(frame.uin);
            }
            answer = encode(new WnsCmdPushRegisterRsp(uids.get(frame.uin)));
        } else if ("wns.getconfig".equals(cmd)) {
            answer = encode(new mobile_get_config_rsp(new HashMap<String, byte[]>(), "standin"));
        } else if ("wns.logoff".equals(cmd)) {
            pushTargets.remove(frame.uin);
        } else if ("wns.pushrsp".equals(cmd)) {
            return;
        } else if ("wns.logcontrol".equals(cmd)) {
            synchronized (this) {
                logControlAnswers.add(frame.uin);
                notifyAll();
            }
            return;
        } else {
            if (frame.enc != 1 && frame.uin != 999) {
                reply(connection, frame, frame.enc, key, up.Seq, cmd, CODE_TICKET_EXPIRED, "sign in first", answer);
                return;
            }
            answer = business(frame.uin, up.BusiBuff);
        }
        reply(connection, frame, frame.enc, key, up.Seq, cmd, 0, null, answer);
    }

    private WnsCmdLoginRsp issueTicket(long uin) {
        byte[] b2 = new byte[16];
        byte[] gtKey = new byte[16];
        random.nextBytes(b2);
        random.nextBytes(gtKey);
        byte[] uid = uids.get(uin);
        if (uid == null) {
            uid = ("uid" + uin + "-" + Long.toHexString(random.nextLong())).getBytes();
            uids.put(uin, uid);
        }
        Ticket ticket = new Ticket(uin, b2, gtKey);
        ticketsByB2.put(Arrays.toString(b2), ticket);
        latestTickets.put(uin, ticket);
        return new WnsCmdLoginRsp(b2, gtKey, uid);
    }

    private byte[] business(long uin, byte[] busiBuff) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(busiBuff, "UTF-8"));
            answer = backend.handle(uin, request.getString("cgi"), request.optJSONObject("params"));
        } catch (org.json.JSONException e) {
            answer = Backend.error(400, "bad request: " + e.getMessage());
        }
        return answer.toString().getBytes("UTF-8");
    }

    private void reply(Connection connection, Frames.Frame frame, int enc, byte[] key, int seq, String cmd, int code,
            String msg, byte[] busiBuff) throws IOException {
        QmfDownstream down = new QmfDownstream(seq, frame.uin, code, msg, 0, cmd, busiBuff, null);
        byte[] ticket = enc == 1 ? frame.ticket : null;
        connection.send(Frames.write(enc, 0, frame.appId, frame.uin, ticket, frame.seq,
                encrypt(key, enc, encode(down))));
    }

    /**
     * Sends a server push to the connection the account registered for pushes on
     * @return false when the account has none
     */
    public boolean push(long uin, byte[] data) {
        long now = System.currentTimeMillis();
        long time = lastPushTime.accumulateAndGet(now, (last, at) -> Math.max(last + 1, at));
        ArrayList<STMsg> msgs = new ArrayList<STMsg>();
        msgs.add(new STMsg(time, data, (byte) 1, 0, ""));
        return sendDown(uin, "wns.push", encode(new Push(time, "", msgs)));
    }

    /**
     * Orders the account's client to upload its log from the given time (seconds) to this server
     */
    public boolean orderLogUpload(long uin, int startSeconds) {
        int now = (int) (System.currentTimeMillis() / 1000);
        WnsCmdLogUploadReq order = new WnsCmdLogUploadReq(now, (byte) 0, (byte) 63, startSeconds, now + 60,
                0x7f000001, (short) logReceiver.getAddress().getPort(), 0);
        return sendDown(uin, "wns.logupload", encode(order));
    }

    private boolean sendDown(long uin, String cmd, byte[] busiBuff) {
        Connection connection = pushTargets.get(uin);
        Ticket ticket = latestTickets.get(uin);
        if (connection == null || ticket == null) {
            return false;
        }
        QmfDownstream down = new QmfDownstream(0, uin, 0, null, 0, cmd, busiBuff, null);
        try {
            connection.send(Frames.write(1, 0, 0, uin, ticket.b2, 0, encrypt(ticket.gtKey, 1, encode(down))));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return the commands the account's client sent so far, oldest first
     */
    public synchronized List<String> accessLog(long uin) {
        List<String> log = accessLog.get(uin);
        return log == null ? new ArrayList<String>() : new ArrayList<String>(log);
    }

    /**
     * Forgets the account's B2 tickets: its next request is answered with the expired-ticket code
     */
    public void expireTickets(long uin) {
        latestTickets.remove(uin);
        for (Ticket ticket : new ArrayList<Ticket>(ticketsByB2.values())) {
            if (ticket.uin == uin) {
                ticketsByB2.remove(Arrays.toString(ticket.b2));
            }
        }
    }

    /**
     * Waits until the account's client answered a log upload order
     */
    public synchronized boolean awaitLogControlAnswer(long uin, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!logControlAnswers.contains(uin) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return logControlAnswers.contains(uin);
    }

    /**
     * @return the log text the account uploaded so far
     */
    public synchronized String reportedLog(long uin) {
        StringBuilder log = reportedLogs.get(uin);
        return log == null ? "" : log.toString();
    }

    /** An upload is one HTTP POST carrying a frame whose body is a zipped WnsCmdReportLog. */
    private void receiveLog(HttpExchange exchange) throws IOException {
        int status = 400;
        try {
            InputStream body = exchange.getRequestBody();
            Frames.Frame frame = Frames.read(new DataInputStream(body));
            QmfUpstream up = frame == null ? null : open(frame, keyFor(frame));
            if (up != null) {
                WnsCmdReportLog report = decode(new WnsCmdReportLog(), up.BusiBuff);
                synchronized (this) {
                    StringBuilder log = reportedLogs.get(frame.uin);
                    if (log == null) {
                        log = new StringBuilder();
                        reportedLogs.put(frame.uin, log);
                    }
                    for (LogInfo info : report.loglist) {
                        log.append(info.log_detail);
                    }
                }
                status = 200;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
