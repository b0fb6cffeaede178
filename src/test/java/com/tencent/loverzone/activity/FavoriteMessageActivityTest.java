/*
 * Saves a chat message and finds it among the saved ones. The message is sent through the chat
 * test's helpers and picked with the favourite menu item. The test polls the backend's
 * saved-message list until it holds one entry. Only then does it open FavoriteMessageActivity from
 * the chat's right button and poll its list until the message loads.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Carol saves a message of the chat and finds it among her saved ones. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteMessageActivityTest {

    @Before
    public void setUp() throws Exception {
        // A fresh host for each test, which the chat helpers and the backend calls below use.
        AppHost.start();
    }

    @Test
    public void aSavedMessageIsListed() throws Exception {
        ChatActivity chat = ChatActivityTest.openChat();
        ChatActivityTest.sendText(chat, "Our first date was in May");
        Message sent = ChatActivityTest.listed(ChatActivityTest.adapter(chat), "Our first date was in May");
        ChatActivityTest.sentToDave(sent);
        ChatActivityTest.pick(chat, R.id.menu_favorite, sent);
        // The saved-messages screen is opened only once the backend holds exactly one saved
        // message, so the list has something to load.
        assertTrue(AppHost.waitFor(20000, () -> AppHost.backend().handle(10003, "sweet_msg_fav_get", new JSONObject())
                .getJSONArray("data").length() == 1));

        chat.findViewById(R.id.btn_navbar_right).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(FavoriteMessageActivity.class.getName(), next.getComponent().getClassName());
        FavoriteMessageActivity saved = Robolectric.buildActivity(FavoriteMessageActivity.class, next).setup().get();
        ListAdapter list = ((ListView) saved.findViewById(R.id.list_favorite)).getAdapter();
        // The list is filled asynchronously, so its count is polled rather than read once.
        assertTrue(AppHost.waitFor(20000, () -> list.getCount() == 1));
        assertEquals("Our first date was in May", ((Message) list.getItem(0)).content);
    }
}
