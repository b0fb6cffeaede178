/*
 * Tests the chat screen of account 10003 against the local servers, with partner account 10004
 * acting through backend calls. Setup starts the servers and makes every media source report one
 * second of playback while recording what was played, then opens the chat from the main page. The
 * static helpers are package-visible for reuse: they find listed messages, wait for a message's
 * server id and read it back as the partner sees it. The tests cover text, the length limit, voice
 * with a minimum length, gallery pictures, resending a failed message, sound player cleanup with
 * audio focus, and push delivery.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.adapter.message.MessageAdapter;
import com.tencent.loverzone.model.Message;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.push.WnsPushProvider;
import com.tencent.loverzone.util.AudioManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Carol chats with Dave, who acts from his own client. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** What the media player was asked to play; every sound plays for a second. */
    private final List<DataSource> mPlayed = new ArrayList<DataSource>();
    private ChatActivity mChat;
    private MessageAdapter mAdapter;

    @Before
    public void openCarolsChat() throws Exception {
        AppHost.start();
        // Set before the chat opens, so any sound it plays is recorded. MediaInfo(1000, 0) gives a
        // 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPlayed.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        mChat = openChat();
        mAdapter = adapter(mChat);
    }

    /** Carol opens the chat from the main page. */
    static ChatActivity openChat() throws Exception {
        // Signs in, then follows the main page's chat button; the assertion catches the button
        // starting some other screen.
        Activity main = RouteTest.launchAs("10003", "carol123");
        main.findViewById(R.id.btn_chat).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    static MessageAdapter adapter(ChatActivity chat) {
        return (MessageAdapter) ((ListView) chat.findViewById(R.id.list_message)).getAdapter();
    }

    /** The newest listed message of this type, or null. */
    static Message listed(MessageAdapter adapter, ServerEnum.MessageType type) {
        // Walks from the end, so the newest message of the type wins.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i).type == type.index()) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    static Message listed(MessageAdapter adapter, String content) {
        // Walks from the start, so with duplicate contents the oldest match is returned. The
        // comparison is exact, so text the screen trimmed must be looked up trimmed.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (content.equals(adapter.getItem(i).content)) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /** Waits until the listed message has gone to the server, and returns it as Dave gets it. */
    static JSONObject sentToDave(Message message) throws Exception {
        // The server id is filled asynchronously once the send succeeds; the wait allows up to 20
        // seconds.
        assertTrue(AppHost.waitFor(20000, () -> message.serverId != null));
        // Reads the partner's message list, up to 100 entries, and matches by server id; null if
        // the message is not among them.
        JSONArray all = AppHost.backend().handle(10004, "sweet_msg_get", new JSONObject().put("num", 100))
                .getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("serverId").equals(message.serverId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    static Message sendText(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // Looks up the untrimmed text, so this is null when the screen trims the input; callers
        // that need the sent message look it up again.
        return listed(adapter(chat), text);
    }

    /** Long-presses the message's row and picks the item of its menu. */
    static void pick(ChatActivity chat, int item, Message message) {
        MessageAdapter adapter = adapter(chat);
        ListView list = (ListView) chat.findViewById(R.id.list_message);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity, so the message must be the adapter's own object, as listed
            // returns it.
            if (adapter.getItem(i) == message) {
                View row = adapter.getView(i, null, list);
                // No menu is shown. A menu item whose info wraps the freshly built row goes
                // straight to the handler, with position and id passed as 0.
                chat.onContextItemSelected(new RoboMenuItem(item) {
                    @Override
                    public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                        return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
                    }
                });
            }
        }
    }

    @Test
    public void aTextIsSentAndListedWithItsServerId() throws Exception {
        sendText(mChat, "  Dinner at eight?  ");
        // Looked up trimmed, because the screen sends the text without its surrounding spaces.
        Message hello = listed(mAdapter, "Dinner at eight?");
        // The input is cleared once the message is sent.
        assertEquals("", ((EditText) mChat.findViewById(R.id.input_message)).getText().toString());
        JSONObject atDave = sentToDave(hello);
        assertEquals("Dinner at eight?", atDave.getString("content"));
        assertEquals("10003", atDave.getString("uin"));
        assertEquals(hello.serverId, Message.getMessageByLocalId(hello.localId).serverId);
    }

    @Test
    public void aTextOverTheLimitIsNotTaken() throws Exception {
        EditText input = (EditText) mChat.findViewById(R.id.input_message);
        // 1001 characters go in and the field keeps 1000, so the input's limit cuts one before
        // anything is sent.
        input.setText(new String(new char[1001]).replace('\0', 'a'));
        assertEquals(1000, input.getText().length());
        mChat.findViewById(R.id.btn_send).performClick();
        // Found by type, not by text, since the newest text message is the one just sent.
        Message sent = listed(mAdapter, ServerEnum.MessageType.Text);
        assertEquals(1000, sentToDave(sent).getString("content").length());
    }

    /** A finger on the middle of the record button. */
    private void touchRecordButton(int action) {
        View button = mChat.findViewById(R.id.btn_record);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The event is placed at the button's screen position plus half its width and height.
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2, 0));
    }

    /** Holds the record button for ms while the microphone (the recorder's output file) takes sound. */
    private void record(long ms) throws Exception {
        touchRecordButton(MotionEvent.ACTION_DOWN);
        // Read from AudioManager's private field after the press, so the recorder found is the one
        // for this recording.
        MediaRecorder recorder = ReflectionHelpers.getField(AudioManager.getInstance(), "mRecorder");
        // Writes bytes to the recorder's output path, so the recording leaves a non-empty file for
        // the upload.
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), "#!AMR\n<silence>".getBytes());
        // Advances simulated time by ms, which sets the length of the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        touchRecordButton(MotionEvent.ACTION_UP);
    }

    @Test
    public void aVoiceIsSentAndOneUnderASecondRefused() throws Exception {
        assertTrue(RecordListActivityTest.ticketsArrived());
        mChat.findViewById(R.id.btn_voice).performClick();
        assertEquals(View.VISIBLE, mChat.findViewById(R.id.btn_record).getVisibility());

        // 600 ms is under a second, so the screen refuses it with a toast and lists no voice.
        record(600);
        assertEquals(mChat.getString(R.string.msg_voice_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(listed(mAdapter, ServerEnum.MessageType.Voice));

        // 2300 ms gives a duration of 2, so only whole seconds are kept, and the partner receives
        // the same 2.
        record(2300);
        Message voice = listed(mAdapter, ServerEnum.MessageType.Voice);
        assertEquals(2, voice.duration);
        JSONObject atDave = sentToDave(voice);
        String url = atDave.getJSONArray("richContents").getJSONObject(0).getString("url");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals(2, atDave.getInt("duration"));
    }

    @Test
    public void aPictureFromTheGalleryIsSent() throws Exception {
        assertTrue(RecordListActivityTest.ticketsArrived());
        mChat.findViewById(R.id.btn_more).performClick();
        GridView more = (GridView) mChat.findViewById(R.id.grid_more);
        // Clicks item 1 of the more grid, which must start the picture screen for a result with
        // PictureSource 0.
        more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1);
        Intent pick = shadowOf(mChat).getNextStartedActivityForResult().intent;
        assertEquals(PictureEditActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("PictureSource", -1));
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), RecordTestData.PNG);
        // The result is handed straight to the chat with a temporary file, without running the
        // picture screen.
        shadowOf(mChat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_FILE_RESULT", file));

        Message picture = listed(mAdapter, ServerEnum.MessageType.Picture);
        JSONObject content = sentToDave(picture).getJSONArray("richContents").getJSONObject(0);
        assertTrue(content.getString("url").startsWith("http://127.0.0.1:"));
        // The width sent to the partner is the width of the written test image.
        assertEquals(8, content.getInt("width"));
    }

    @Test
    public void aFailedMessageIsResent() throws Exception {
        // Created and saved locally without being sent, so it has no server id and its row shows
        // the alert marker.
        Message unsent = Message.createTextMessage("Sent at last");
        unsent.save();
        // Reloads so the adapter picks up the message saved outside the screen.
        mAdapter.reloadData(false);
        ListView list = (ListView) mChat.findViewById(R.id.list_message);
        View row = mAdapter.getView(mAdapter.getCount() - 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_alert).getVisibility());

        pick(mChat, R.id.menu_resend, listed(mAdapter, "Sent at last"));
        assertEquals("Sent at last", sentToDave(listed(mAdapter, "Sent at last")).getString("content"));
        assertNotNull(Message.getMessageByLocalId(unsent.localId).serverId);
    }

    @Test
    public void aSoundLetsGoOfItsPlayerAndItsFileAndOutlivesItsFocus() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        List<FileDescriptor> files = new ArrayList<FileDescriptor>();
        // Collects each player as it is created, and renames each file-descriptor source "sound1",
        // "sound2" and so on in order, so every play can be matched to its player and file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            files.add(fd);
            return "sound" + files.size();
        });
        AudioManager audio = AudioManager.getInstance();
        // The focus request made here is the one whose listener receives the loss below.
        assertTrue(audio.tryPauseBackgroundMusic());
        assertTrue(audio.play(R.raw.notification));
        // 1500 ms outlasts the one-second sound, so playback has ended; its player must be
        // released (END) and its file descriptor closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(audio.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(files.get(0).valid());

        android.media.AudioManager system = (android.media.AudioManager) mChat.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // A transient loss arriving after the sound has ended must still leave the background
        // music resumable.
        shadowOf(system).getLastAudioFocusRequest().listener
                .onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(audio.tryResumeBackgroundMusic());

        // a sound that cannot be read
        ShadowMediaPlayer.addException(DataSource.toDataSource("sound2"), new IOException("unreadable"));
        // The second play's source is named sound2 by the transform, so the exception hits it;
        // play returns false, yet the player and the file are still released.
        assertFalse(audio.play(R.raw.notification));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertFalse(files.get(1).valid());
    }

    @Test
    public void theMessageOfThePartnerArrivesByPush() throws Exception {
        // The partner's messages arrive only after the client has registered for push, which shows
        // in the access server's log for 10003.
        assertTrue(AppHost.waitFor(20000, () -> AppHost.server().accessLog(10003).contains("wns.push.register")));
        AppHost.backend().handle(10004, "sweet_msg_send", new JSONObject().put("localId", "dave-1")
                .put("type", ServerEnum.MessageType.Text.index()).put("content", "On my way home"));
        assertTrue(AppHost.waitFor(20000, () -> listed(mAdapter, "On my way home") != null));
        // One arrival plays exactly one sound and vibrates with the push provider's pattern.
        assertEquals(1, mPlayed.size());
        Vibrator vibrator = (Vibrator) mChat.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(WnsPushProvider.VIBRATE_PATTERN, shadowOf(vibrator).getPattern());
    }
}
