/*
 * Runs the app's network jobs end to end against the servers started by AppHost, plus two
 * low-level checks on reading replies. Setup starts the host and runs the launcher once; each test
 * then signs in as the account it needs. invite builds and runs a CgiTask for sweet_pair_invite
 * whose listener stores a reply in mResult or a TaskException in mError, which the tests poll. The
 * last two tests drive ResponseManager and WupBuffer directly with hand-built bytes, without any
 * session.
 */
package com.tencent.loverzone.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.activity.LoadingActivity;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.ResponseManager;
import com.tencent.wns.data.protocol.TransferRequest;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.session.WupBuffer;
import com.tencent.wns.session.WupBufferSink;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's network jobs against the stand-in servers: commands, errors, log out, log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    /**
     * Filled on task threads and read by the polling lambdas; JUnit makes a new instance per test,
     * so each test starts with both empty.
     */
    private final AtomicReference<Object> mResult = new AtomicReference<Object>();
    private final AtomicReference<TaskException> mError = new AtomicReference<TaskException>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /**
     * Executes the task at once and returns it; outcomes only come through the listener.
     */
    private CgiTask<JSONObject> invite(String fuin) {
        CgiTask<JSONObject> task = new CgiTask<JSONObject>("sweet_pair_invite");
        task.addParam("fuin", fuin);
        task.setCgiResponseProcessor(new CgiTask.DefaultCgiResponseProcessor());
        task.addTaskListener(new TaskListener<JSONObject>() {
            public void onTaskStart() {
            }

            public void onTaskProgressUpdated(int total, int current) {
            }

            public void onTaskFinished(JSONObject result) {
                mResult.set(result);
            }

            public void onTaskCancelled(JSONObject result) {
            }

            public void onTaskFailed(JSONObject result, TaskException e) {
                mError.set(e);
            }
        });
        WnsDelegate.execute(task);
        return task;
    }

    @Test
    public void aCommandGetsItsReply() throws Exception {
        AppHost.signIn("10001", "alice123");
        invite("10002");
        // Waits for either outcome, so a failed call ends the wait early instead of running out
        // the timeout.
        assertTrue(AppHost.waitFor(30000, () -> mResult.get() != null || mError.get() != null));
        JSONObject reply = (JSONObject) mResult.get();
        // The error's text is the assertion message, so a failed invite shows why.
        assertNotNull(String.valueOf(mError.get()), reply);
        assertEquals("10002", reply.getString("pairuin"));
        assertEquals("Bob", reply.getString("pairnick"));
    }

    @Test
    public void aServerErrorReachesOnTaskFailedWithItsMessage() throws Exception {
        AppHost.signIn("10003", "carol123");
        invite("99999");
        assertTrue(AppHost.waitFor(30000, () -> mError.get() != null || mResult.get() != null));
        // A server error reaches onTaskFailed carrying the server's own code and message.
        assertEquals(2001, mError.get().getErrorCode());
        assertEquals("There is no user 99999", mError.get().getMessage());
    }

    @Test
    public void logOutEndsTheSessionAtTheServer() throws Exception {
        AppHost.signIn("10004", "dave123");
        // Polls until a push to account 10004 gets through, which shows its session is up at the
        // server.
        assertTrue(AppHost.waitFor(30000, () -> AppHost.server().push(10004, "{}".getBytes())));
        final AtomicReference<Boolean> acked = new AtomicReference<Boolean>();
        WnsDelegate.logout(new WnsDelegate.WnsLogoutListener() {
            public void onLogoff(boolean serverAck) {
                acked.set(serverAck);
            }
        });
        assertTrue(AppHost.waitFor(20000, () -> acked.get() != null));
        // The server acknowledged the logout.
        assertTrue(acked.get());
        assertFalse(WnsDelegate.hasLoggedIn());
        // Once logged out, pushes to the account no longer get through, so the session ended at
        // the server too.
        assertTrue(AppHost.waitFor(20000, () -> !AppHost.server().push(10004, "{}".getBytes())));
    }

    @Test
    public void aLogUploadOrderIsAnswered() throws Exception {
        AppHost.signIn("10001", "alice123");
        // Orders logs from one minute back, counted in seconds since the epoch.
        int since = (int) (System.currentTimeMillis() / 1000) - 60;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output during the upload so the check below can search what was
        // printed.
        System.setOut(new PrintStream(printed, true));
        try {
            // Polls until the server manages to send the order to the account.
            assertTrue(AppHost.waitFor(30000, () -> AppHost.server().orderLogUpload(10001, since)));
            assertTrue(AppHost.server().awaitLogControlAnswer(10001, 20000));
            // The reported log must contain the push registration, showing real log lines were
            // uploaded.
            assertTrue(AppHost.waitFor(20000, () -> AppHost.server().reportedLog(10001).contains("wns.push.register")));
        } finally {
            System.setOut(out);
        }
        // The upload's packet carries the A2 ticket; it is not printed.
        String a2 = Arrays.toString(TicketDB.getLocalA2Ticket(10001).getA2());
        // Arrays.toString gives e.g. "[1, 2, 3]"; dropping the brackets leaves "1, 2, 3", the form
        // a printed byte array would take.
        assertFalse(printed.toString().contains(a2.substring(1, a2.length() - 1)));
    }

    @Test
    public void aReplyThatCannotBeUnpackedFailsItsRequest() throws Exception {
        final AtomicReference<Integer> failed = new AtomicReference<Integer>();
        // A one-byte request whose sequence number the reply below reuses, so the manager matches
        // the two.
        TransferRequest request = new TransferRequest(10001, new byte[1], "sweet_pair_invite", false, false, 1, 30000,
                null, new OnDataSendListener() {
                    public void onDataSendSuccess(long uin, int code, Object data, boolean hasTlv) {
                    }

                    public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
                    }

                    public void onDataSendFailed(long uin, int code, String msg) {
                        failed.set(code);
                    }
                });
        // a reply whose extras were cut short
        request.setStream(new QmfDownstream(request.getSeqNo(), 10001, 0, null, 0, "sweet_pair_invite",
                new byte[0], new byte[] { 8, 0, 1 }));
        ResponseManager responses = new ResponseManager();
        responses.handleResponse(request);
        // The unreadable extras are reported through onDataSendFailed rather than thrown.
        assertEquals(Integer.valueOf(526), failed.get());
        // the last TLV chunk of a request no longer known is skipped
        responses.handleTlvResponse(null, true, new byte[1]);
    }

    @Test
    public void anHttpReplyIsReadWhenItsBodyComesAfterItsHeader() throws Exception {
        final List<byte[]> packets = new ArrayList<byte[]>();
        WupBuffer buffer = new WupBuffer(new WupBufferSink() {
            public boolean OnRecvDownStream(byte[] packet) {
                return packets.add(packet);
            }

            public boolean OnRecvTlv(boolean isCompressed, boolean isLast, int uncompressLen, byte[] tlv) {
                return true;
            }

            public boolean OnAddTimeOut(int seqNo) {
                return true;
            }
        }, 65536);
        byte[] packet = new byte[32];
        // A 32-byte packet whose first eight bytes are set, the last of them 32, equal to the
        // packet's length; the rest stays zero.
        System.arraycopy(new byte[] { 'w', 'n', 's', 0, 0, 0, 0, 32 }, 0, packet, 0, 8);
        // The HTTP header comes in one append and the body in another, so the buffer must keep the
        // header until the body arrives.
        buffer.append("HTTP/1.1 200 OK\r\nContent-Length: 32\r\n\r\n".getBytes("US-ASCII"));
        buffer.append(packet);
        // Exactly one packet comes out, byte for byte the one sent, so the header was stripped and
        // not passed on.
        assertEquals(1, packets.size());
        assertTrue(Arrays.equals(packet, packets.get(0)));
    }
}
