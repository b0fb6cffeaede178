/*
 * Runs the chat screen between two partners. It lists messages through a MessageAdapter, sends
 * text, emotion, shortcut, picture and voice messages, and lets the user resend, copy, delete or
 * favourite a message from a long-press menu. Input is driven by one mInputMode value:
 * toggleInputMode sets the buttons, pads and soft keyboard for each mode, while touch dispatch,
 * key presses and keyboard-visibility callbacks move the mode back. Every outgoing message goes
 * through sendMessage, which saves it locally, queues a SendMessageTask and appends it to the
 * list. Push listeners registered in onResume and removed in onPause refresh the list on incoming
 * chat pushes and route proximity events to the audio manager.
 */
package com.tencent.loverzone.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.adapter.InverseAdapter;
import com.tencent.loverzone.adapter.PaginalAdapter;
import com.tencent.loverzone.adapter.message.MessageAdapter;
import com.tencent.loverzone.adapter.message.MessageViewBinder;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.Message;
import com.tencent.loverzone.model.RichContent;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.model.emotion.EmotionItem;
import com.tencent.loverzone.push.ProximitySensorProvider;
import com.tencent.loverzone.push.WnsPushProvider;
import com.tencent.loverzone.util.AudioManager;
import com.tencent.loverzone.util.GenericTextWatcher;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.view.BitmapDrawableHolder;
import com.tencent.loverzone.view.DrawableHolderView;
import com.tencent.loverzone.view.ShortCutPad;
import com.tencent.loverzone.view.emotion.BigEmotionAdapter;
import com.tencent.loverzone.view.emotion.EmotionPad;
import com.tencent.loverzone.wns.SaveFavMessageTask;
import com.tencent.loverzone.wns.SendMessageTask;
import com.tencent.snslib.cache.storage.UploadStorage;
import com.tencent.snslib.connectivity.push.PushEvent;
import com.tencent.snslib.connectivity.push.PushListener;
import com.tencent.snslib.connectivity.push.PushManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskManager;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.ViewUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.SoftKeyboardObserver;
import com.tencent.snslib.view.dialog.SimpleDialogController;
import com.tencent.snslib.view.gif.GifDrawableFactory;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.chat)
public class ChatActivity extends RoboActivity implements InverseAdapter.OnRefreshListener, AudioManager.RecordingListener,
        SoftKeyboardObserver.OnSoftKeyboardToggledListener, View.OnClickListener, TextWatcher, BigEmotionAdapter.EmotionClickListener {

    /**
     * Length limit set on the GenericTextWatcher built in onCreate.
     */
    private static final int MAX_MESSAGE_LENGTH = 1000;
    /**
     * Request codes for startActivityForResult. onActivityResult handles all three the same way:
     * it reads a File from the result and sends it as an image message.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x100;
    private static final int REQUEST_CHOOSE_PHOTO = 0x101;
    private static final int REQUEST_DIY = 0x102;
    /**
     * Checked against the trimmed text in sendTextMessage. Longer input is rejected with a toast
     * rather than cut.
     */
    private static final int MAX_TEXT_LENGTH = 1000;
    /**
     * Parallel arrays: index i of MORE_IMG_IDS and of MORE_LABEL_IDS form one cell of the More
     * pad. mMoreActionListener switches on the image id to pick the action, so both arrays must
     * keep the same length and order.
     */
    private static final int[] MORE_IMG_IDS = { R.drawable.ic_more_camera, R.drawable.ic_more_gallery,
            R.drawable.ic_more_shortcut, R.drawable.ic_more_diy, R.drawable.ic_more_poke };
    private static final int[] MORE_LABEL_IDS = { R.string.label_more_camera, R.string.label_more_gallery,
            R.string.label_more_shortcut, R.string.label_more_diy, R.string.title_poke };
    
    /**
     * Fly animation timing in milliseconds. The y move takes 500 and the x move 550 with an
     * overshoot interpolator, then the fade-out takes 250.
     */
    private static final int FLY_DURATION = 500;
    private static final int FADEOUT_DURATION = 250;
    private static final float FLY_TENSION = -7.f;
    /**
     * Text shows the edit box. Voice swaps the edit box for the hold-to-record button. More,
     * Emotion and Shortcut each show one pad below the input bar.
     */
    private static enum InputMode {Text, Voice, More, Emotion, Shortcut};
    
    @Inject
    private ActivityRouter mActivityRouter;
    @Inject    
    private AudioManager mAudioManager;
    @Inject    
    private NotificationManager mNotificationMgr;
    @Inject    
    private Vibrator mVibrator;
    @Inject
    private SimpleDialogController mDialogController;

    /**
     * Legacy android.text clipboard, used by the Copy menu item.
     */
    private ClipboardManager mClipboard;
    
    @InjectView(R.id.list_message)
    private ListView mListView;
    @InjectView(R.id.navbar)
    private NavBar mNavBar;
    /**
     * Favourites button inflated in onCreate and placed in the nav bar. It is also the target of
     * the fly animation.
     */
    private View mRightBtn;
    @InjectView(R.id.container_root)
    private FrameLayout mRootView;
    
    @InjectView(R.id.container_input_bar)
    private LinearLayout mInputBar;
    @InjectView(R.id.input_message)
    private EditText mTextInput;
    @InjectView(R.id.btn_more)
    private ImageButton mMoreBtn;
    @InjectView(R.id.btn_emotion)
    private ImageButton mEmotionBtn;
    @InjectView(R.id.btn_send)
    private Button mSendBtn;
    @InjectView(R.id.btn_voice)
    private ImageButton mVoiceBtn;
    @InjectView(R.id.btn_record)
    private Button mRecordBtn;
 
    @InjectView(R.id.grid_more)
    private GridView mMorePad;
    @InjectView(R.id.emotion_pad)
    private EmotionPad mEmotionPad;
    @InjectView(R.id.shortcut_pad)
    private ShortCutPad mShortCutPad;
    
    //fly animation
    @InjectView(R.id.flop_container)
    private DrawableHolderView mFlopContainer;
    /**
     * Drawable drawn inside mFlopContainer that flies to the favourites button. It stays hidden
     * except while the fly animation runs.
     */
    BitmapDrawableHolder mFlyMsg;
    
    /**
     * Watches mRootView and reports keyboard show and hide through onSoftKeyboardToggled.
     */
    private SoftKeyboardObserver mSoftKeyboardObserver;
    /**
     * Set when the finger is lifted over the HUD image. onRecordingStop reads and clears it, then
     * deletes the recording instead of sending it.
     */
    private boolean mRecordingCancelled;
    
    private MessageAdapter mAdapter;
    /**
     * Pad to show once the keyboard has finished hiding. It is set when More or Emotion is chosen
     * while the keyboard is up, so the pad and the keyboard are never on screen together.
     */
    private View mPadWillShow;
    /**
     * Target file for the current recording, replaced on every ACTION_DOWN of the record button.
     */
    private UploadStorage mRecordVoiceFile;
    /**
     * Created lazily by showVoiceHud and reused for later recordings.
     */
    private PopupWindow mVoiceHudWindow;
    private ImageView mVoiceHudImage;
    
    /**
     * Filled on the first fly animation. mRootViewOffset and mFlyDstPos are computed once;
     * mFlySrcPos is refilled for each animation. All positions are converted from window
     * coordinates to mRootView coordinates.
     */
    private int[] mRootViewOffset;
    private int[] mFlySrcPos, mFlyDstPos;
    /**
     * Zoom on the nav bar's right container. It is loaded once and replayed with every fly
     * animation.
     */
    private AnimatorSet mRightBtnAnim;
    
    private InputMode mInputMode = InputMode.Text;
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If the application environment is not ready, the screen hands off to LoadingActivity in
        // a new task with a start-up extra, and the return skips all setup below.
        if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {
            Intent startUp = new Intent(ChatActivity.this, LoadingActivity.class);
            startUp.putExtra("extra_start_up_activity", 1);
            mActivityRouter.startActivityInNewTask(startUp);
            return;
        }
        
        mNavBar.setupFromActivity(this);
        // The background follows the cached main page status: the girl theme or the boy theme.
        MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
        getWindow().getDecorView().setBackgroundResource(
                status.isMeAGirl() ? R.drawable.bg_chat_girl : R.drawable.bg_chat_boy);
        
        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        
        // The adapter is given the list view itself. This activity gets refresh start and complete
        // callbacks, which toggle the nav bar spinner.
        mAdapter = new MessageAdapter(this, mListView);        
        mAdapter.setOnRefreshListener(this);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        mListView.setOnCreateContextMenuListener(this);
        // The method exists only from API 11. Turning splitting off keeps a multi-finger gesture
        // from being split across several rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mListView.setMotionEventSplittingEnabled(false);
        }
        
        mSendBtn.setOnClickListener(this);
        mEmotionBtn.setOnClickListener(this);
        mVoiceBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        
        // Custom right nav button, sized by the nav dimensions. Its clicks reach onClick, where
        // the btn_navbar_right case opens FavoriteMessageActivity.
        mRightBtn = getLayoutInflater().inflate(R.layout.btn_fav_msg, null);
        mRightBtn.setLayoutParams(new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.btn_nav_width),
                getResources().getDimensionPixelSize(R.dimen.btn_nav_height)));
        mNavBar.setRightCustomView(mRightBtn);
        mRightBtn.setOnClickListener(this);

        // A raw touch listener rather than a click listener, because recording runs from finger
        // down to finger up.
        mRecordBtn.setOnTouchListener(mRecordBtnListener);
        
        mMorePad.setAdapter(new MoreActionAdapter());
        mMorePad.setOnItemClickListener(mMoreActionListener);
        
        mShortCutPad.setOnItemClickListener(mShortCutListener);
        
        //emotion pad
        mEmotionPad.registerEditText(mTextInput);
        // Emotion clicks from the pad arrive in onEmotionClick, which sends them at once as their
        // own message.
        mEmotionPad.setEmotionClickListener(this);
        
        mTextInput.setOnEditorActionListener(mKeyInputListener);
        GenericTextWatcher textWatcher = new GenericTextWatcher(mTextInput, 3); 
        textWatcher.setMaxLength(MAX_MESSAGE_LENGTH); 
        // The activity's own TextWatcher switches between the voice and send buttons as text
        // appears or disappears.
        mTextInput.addTextChangedListener(this);
        // Tapping the edit box closes any open pad on finger up. Returning false lets the edit box
        // still handle the touch and raise the keyboard.
        mTextInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mMorePad.setVisibility(View.GONE);
                    mEmotionPad.setVisibility(View.GONE);
                    mShortCutPad.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // A click only scrolls the list to the bottom (see onClick).
        mTextInput.setOnClickListener(this);
        // From here on, keyboard show and hide events arrive in onSoftKeyboardToggled.
        mSoftKeyboardObserver = new SoftKeyboardObserver(mRootView, this);
        
        //fly message
        mFlyMsg = new BitmapDrawableHolder((BitmapDrawable) getResources().getDrawable(R.drawable.fly_msg));
        // Hidden until the fly animation starts. mAnimatorListener shows it on start and hides it
        // on end or cancel.
        mFlyMsg.setVisibility(false);
        mFlopContainer.addHolder(mFlyMsg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the new-message notification because the chat is now in view, then reloads the
        // list.
        mNotificationMgr.cancel(R.id.notification_message);
        mAdapter.loadData(PaginalAdapter.LoadAction.Refresh);
        
        // onPause undoes each of these registrations, so pushes reach this screen only while it is
        // resumed. The audio manager gets events from the proximity provider only, selected by its
        // provider id.
        PushManager.getInstance().addPushListener(
                mPushListener, 40);
        PushManager.getInstance().registerPushProvider(ProximitySensorProvider.getInstance());
        PushManager.getInstance().addPushListener(mAudioManager, 
                100, ProximitySensorProvider.getInstance().getProviderId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushManager.getInstance().removePushListener(mPushListener);
        PushManager.getInstance().removePushListener(mAudioManager);
        // Unregistered by its id string, which has to match the id of the ProximitySensorProvider
        // registered in onResume.
        PushManager.getInstance().unRegisterPushProvider("PROXIMITY_PROVIDER");
        // Any playing voice message stops when the screen leaves the foreground.
        mAudioManager.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the decoded GIF cache and cancels pending tasks tagged TASK_TAG_MSG_PIC, so they
        // do not outlive the screen.
        GifDrawableFactory.clearCache();
        TaskManager.cancelByTag("TASK_TAG_MSG_PIC");
    }

    @Override
    public void finish() {
        // When the chat is the only activity in its task, MainActivity is started first, so
        // leaving the chat lands on the main screen.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        getMenuInflater().inflate(R.menu.message_item, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        MessageViewBinder binder = (MessageViewBinder) info.targetView.getTag();
        
        // A message with no server id has not reached the server. If no SendMessageTask for its
        // local id is running either, its send has failed, so Resend and Delete are offered.
        // Messages that were sent, or are still sending, show neither.
        boolean resendVisible = false;
        if (Checker.isEmpty(binder.getMessage().serverId)) {
            SendMessageTask task = SendMessageTask.findSendingMessageTask(binder.getMessage().localId);
            if (task == null) {
                resendVisible = true;
            }
        }
        
        menu.findItem(R.id.menu_resend).setVisible(resendVisible);
        menu.findItem(R.id.menu_delete).setVisible(resendVisible);
        // Copy is offered for text rows only.
        MessageAdapter.MessageItemType type = MessageAdapter.MessageItemType.getEnum(binder.getViewItemType());
        menu.findItem(R.id.menu_copy).setVisible(MessageAdapter.MessageItemType.Text == type);
        
        boolean favoriteVisible = false;
        
        // Favourite is offered for text rows that are not Interact messages, and for picture and
        // voice rows. The check below withdraws it again until the message has a server id.
        if (type == MessageAdapter.MessageItemType.Text &&
            ServerEnum.MessageType.Interact.index() != binder.getMessage().type) {
            favoriteVisible = true;
        } else if (type == MessageAdapter.MessageItemType.Picture) {
            favoriteVisible = true;
        } else if (type == MessageAdapter.MessageItemType.Voice) {
            favoriteVisible = true;
        }
        
        if (favoriteVisible) {
            if (Checker.isEmpty(binder.getMessage().serverId)) {
                favoriteVisible = false;
            } 
        }
        
        menu.findItem(R.id.menu_favorite).setVisible(favoriteVisible);
        
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The target row's MessageViewBinder comes from the list item's view tag, as in
        // onCreateContextMenu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        MessageViewBinder binder = (MessageViewBinder) info.targetView.getTag();
        
        switch (item.getItemId()) {
        case R.id.menu_resend:
            StatUtil.trackEvent("sweetwords.retry");
            // Resend queues a new task for the same Message object. notifyDataSetChanged redraws
            // the row for its new state.
            SendMessageTask task = new SendMessageTask(binder.getMessage());
            WnsDelegate.execute(task);
            mAdapter.notifyDataSetChanged();
            return true;
            
        case R.id.menu_copy:
            // Copies the message's raw content field to the clipboard.
            mClipboard.setText(binder.getMessage().content);
            Toast.makeText(this, R.string.msg_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            return true;
            
        case R.id.menu_favorite:
            StatUtil.trackEvent("sweetwords.collection.add");
            // The animation and the server save start together. The animation does not wait for
            // the save's result.
            playMsgFlyAnimation(binder);
            saveFavMessage(binder.getMessage());
            return true;
            
        case R.id.menu_delete:
            // Removes the row from the list, then deletes the stored message, then deletes the
            // local file of the first rich content if there is one and Checker finds the file
            // non-empty.
            mAdapter.remove(binder.getMessage());
            binder.getMessage().delete();
            RichContent richTxt = binder.getMessage().getFirstRichContent();
            if (richTxt != null) {
                File f = new File(richTxt.localPath);
                if (!Checker.isEmpty(f)) {
                    f.delete();
                }
            }
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Shorthand that lets Text mode raise the keyboard.
     */
    private void toggleInputMode(InputMode mode) {
        toggleInputMode(mode, true);
    }

    /**
     * Each case sets the three input-bar buttons, shows either the edit box or the record button,
     * and picks the visible pad; activeKeyboard matters only for Text. More and Emotion never show
     * their pad while the keyboard is up: they hide the keyboard and park the pad in mPadWillShow
     * for onSoftKeyboardToggled. Shortcut only swaps the More pad for the shortcut pad and leaves
     * the buttons as they are.
     */
    private void toggleInputMode(InputMode mode, boolean activeKeyboard) {
        mInputMode = mode;
        switch (mode) {
        case Text:
            mMoreBtn.setImageResource(R.drawable.btn_more);
            mEmotionBtn.setImageResource(R.drawable.btn_emotion);
            mTextInput.setVisibility(View.VISIBLE);
            mRecordBtn.setVisibility(View.GONE);
            mVoiceBtn.setImageResource(R.drawable.btn_voice);
            // Every mode change recomputes the voice/send button, because Voice always shows the
            // voice button whatever text is typed.
            toggleSendVoiceBtn();
            mMorePad.setVisibility(View.GONE);
            mEmotionPad.setVisibility(View.GONE);
            mShortCutPad.setVisibility(View.GONE);
            mTextInput.requestFocus();
            // Do not active the keyboard for a mode switch
            if  (!mSoftKeyboardObserver.isSoftKeyboardShown() && activeKeyboard) {
                ViewUtil.showKeyboard(this);
            }
            break;
            
        case Voice:
            mMoreBtn.setImageResource(R.drawable.btn_more);
            mEmotionBtn.setImageResource(R.drawable.btn_emotion);
            mTextInput.setVisibility(View.GONE);
            mRecordBtn.setVisibility(View.VISIBLE);
            mVoiceBtn.setImageResource(R.drawable.btn_keyboard);
            toggleSendVoiceBtn();
            mMorePad.setVisibility(View.GONE);
            mEmotionPad.setVisibility(View.GONE);
            mShortCutPad.setVisibility(View.GONE);
            
            // Voice hides the keyboard and shows no pad.
            if (mSoftKeyboardObserver.isSoftKeyboardShown()) {
                ViewUtil.hideKeyboard(this);
            }
            
            break;
        case More:
            mMoreBtn.setImageResource(R.drawable.btn_keyboard);
            mEmotionBtn.setImageResource(R.drawable.btn_emotion);
            mTextInput.setVisibility(View.VISIBLE);
            mRecordBtn.setVisibility(View.GONE);
            mVoiceBtn.setImageResource(R.drawable.btn_voice);
            toggleSendVoiceBtn();
            mEmotionPad.setVisibility(View.GONE);
            mShortCutPad.setVisibility(View.GONE);
            
            if (!mSoftKeyboardObserver.isSoftKeyboardShown()) {
                mMorePad.setVisibility(View.VISIBLE);
                mPadWillShow = null;
            } else {
                ViewUtil.hideKeyboard(this);
                mPadWillShow = mMorePad;
            }
            break;
        case Emotion:
            mMoreBtn.setImageResource(R.drawable.btn_more);
            mEmotionBtn.setImageResource(R.drawable.btn_keyboard);
            mTextInput.setVisibility(View.VISIBLE);
            mRecordBtn.setVisibility(View.GONE);
            mVoiceBtn.setImageResource(R.drawable.btn_voice);
            toggleSendVoiceBtn();
            mMorePad.setVisibility(View.GONE);
            mShortCutPad.setVisibility(View.GONE);
            if (!mSoftKeyboardObserver.isSoftKeyboardShown()) {
                mEmotionPad.setVisibility(View.VISIBLE);
                mPadWillShow = null;
            } else {
                ViewUtil.hideKeyboard(this);
                mPadWillShow = mEmotionPad;
            }
            break;
        case Shortcut:
            mMorePad.setVisibility(View.GONE);
            mShortCutPad.setVisibility(View.VISIBLE);
            break;
        }
    }
    
    /**
     * The send button replaces the voice button only outside Voice mode, and only while the edit
     * box holds text. For example, typing "hi" in Text mode shows Send, and clearing the box
     * brings the voice button back.
     */
    private void toggleSendVoiceBtn() {
        if (mInputMode != InputMode.Voice && !Checker.isEmpty(mTextInput.getText())) {
            mVoiceBtn.setVisibility(View.GONE);
            mSendBtn.setVisibility(View.VISIBLE);
        } else {
            mVoiceBtn.setVisibility(View.VISIBLE);
            mSendBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * The HUD popup is built once with the recording image and no background. On each recording it
     * is shown centred over the decor view, and update sizes it to the image's measured size.
     */
    private void showVoiceHud() {
        if (mVoiceHudWindow == null) {
            mVoiceHudWindow = new PopupWindow(this);
            
            mVoiceHudImage = new ImageView(this);
            mVoiceHudImage.setImageResource(R.drawable.hud_recording);
            mVoiceHudWindow.setContentView(mVoiceHudImage);
            mVoiceHudWindow.setBackgroundDrawable(null);
        }
        
        mVoiceHudWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVoiceHudWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mVoiceHudWindow.update(0, 0, mVoiceHudImage.getMeasuredWidth(), mVoiceHudImage.getMeasuredHeight());
    }
    
    /**
     * The isShowing check lets both onRecordingStop and onRecordingFailed call this without
     * dismissing twice.
     */
    private void dismissVoiceHud() {
        if (mVoiceHudWindow.isShowing()) {
            mVoiceHudWindow.dismiss();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        
        // Runs before the touch reaches any view. In Text mode, a touch outside the input bar
        // hides the keyboard. In More, Emotion or Shortcut mode, a touch outside both the open pad
        // and the input bar returns to Text without raising the keyboard. The event is always
        // passed on, so the touched view still receives it.
        if (mInputMode == InputMode.Text && ViewUtil.checkIfTouchOutsideOfView(mInputBar, event)) {
            ViewUtil.hideKeyboard(this);
        } else if ((mInputMode == InputMode.More && 
                        ViewUtil.checkIfTouchOutsideOfView(mMorePad, event) &&
                        ViewUtil.checkIfTouchOutsideOfView(mInputBar, event)) ||
                    (mInputMode == InputMode.Emotion &&
                            ViewUtil.checkIfTouchOutsideOfView(mEmotionPad, event) &&
                            ViewUtil.checkIfTouchOutsideOfView(mInputBar, event)) ||
                    (mInputMode == InputMode.Shortcut &&
                            ViewUtil.checkIfTouchOutsideOfView(mShortCutPad, event) &&
                            ViewUtil.checkIfTouchOutsideOfView(mInputBar, event))
                    ) {
            toggleInputMode(InputMode.Text, false);
        }

        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.keyboardHidden == android.content.res.Configuration.KEYBOARDHIDDEN_YES) {
            if (mSoftKeyboardObserver.isSoftKeyboardShown()) {
                mMorePad.setVisibility(View.VISIBLE);
            }
           
        }
    }
    
    @Override
    public void onEmotionClick(EmotionItem emoItem) {
        // Big-emotion taps are sent at once and never go through the edit box.
        Message msg = Message.createEmotionMessage(emoItem);
        sendMessage(msg);
    }
    
    /**
     * 向WNS发送消息，刷新界面
     * */
    public void sendMessage(Message msg) {
        // The message is saved locally before sending, so it stays stored even if the send fails.
        // The Resend and Delete menu items act on that stored copy.
        msg.save();
        WnsDelegate.execute(new SendMessageTask(msg));
        // The row appears straight away, before the server replies, and the list scrolls to show
        // it.
        mAdapter.add(msg);
        mAdapter.scrollToBottom();
    }
    
    /**
     * The save runs with mSaveFavMsgTask as its listener, which drives the nav bar spinner and
     * reports failures.
     */
    private void saveFavMessage(Message msg) {
        SaveFavMessageTask task = new SaveFavMessageTask(msg);
        task.addTaskListener(mSaveFavMsgTask);
        WnsDelegate.execute(task);
    }

    /**
     * On first use this caches the root offset and the destination. The destination is the right
     * button's window position, shifted into root-view coordinates and by half the size difference
     * between the fly drawable and the button, so the drawable's centre lands on the button's
     * centre. Example: button at window x 600 and width 80, drawable width 40, root at x 0: x =
     * 600 - (40 - 80) / 2 = 620, and the centres meet at 640.
     */
    private void playMsgFlyAnimation(MessageViewBinder binder) {
        if (mFlyDstPos == null && mFlySrcPos == null) {
            mRootViewOffset = new int[2];
            mFlySrcPos = new int[2];
            mFlyDstPos = new int[2];
            mRootView.getLocationInWindow(mRootViewOffset);
            mRightBtn.getLocationInWindow(mFlyDstPos);
            Rect rc = mFlyMsg.getDrawable().getBounds();
            mFlyDstPos[0] -= mRootViewOffset[0] + (rc.width() - mRightBtn.getWidth()) / 2;
            mFlyDstPos[1] -= mRootViewOffset[1] + (rc.height() - mRightBtn.getHeight()) / 2;
            
            mRightBtnAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.nav_btn_zoom);
            mRightBtnAnim.setTarget(AnimatorProxy.wrap(mNavBar.getRightContainer()));
        }
        
        // The source is the row's current position, converted to root-view coordinates.
        binder.getViewPositionInWindow(mFlySrcPos);
        mFlySrcPos[0] -= mRootViewOffset[0];
        mFlySrcPos[1] -= mRootViewOffset[1];
        
        AnimatorSet flyAnim = new AnimatorSet();
        
        // x and y move together, but x runs 50 ms longer with an overshoot interpolator, so the
        // path bends instead of running straight.
        ObjectAnimator yAxisAnim = ObjectAnimator.ofFloat(mFlyMsg, "y",  new float[] {mFlySrcPos[1], mFlyDstPos[1]});
        yAxisAnim.setDuration(FLY_DURATION);
        ObjectAnimator xAxisAnim = ObjectAnimator.ofFloat(mFlyMsg, "x",  new float[] {mFlySrcPos[0], mFlyDstPos[0]});
        xAxisAnim.setDuration(FLY_DURATION + 50);
        xAxisAnim.setInterpolator(new OvershootInterpolator(FLY_TENSION));
        // A 255-to-255 alpha animator holds the drawable fully opaque during the flight. It has no
        // duration set, so it uses the default.
        ObjectAnimator kShowAnim = ObjectAnimator.ofInt(mFlyMsg, "alpha", new int[] {255, 255});
        ObjectAnimator kFadeoutAnim = ObjectAnimator.ofInt(mFlyMsg, "alpha", new int[] {255, 0});
        kFadeoutAnim.setDuration(FADEOUT_DURATION);
        
        // The nav bar is invalidated on every fade step so it redraws while the drawable fades
        // over it.
        kFadeoutAnim.addUpdateListener(mAnimUpdateListener);
        
        flyAnim.playTogether(kShowAnim, yAxisAnim, xAxisAnim);
        AnimatorSet wholeAnimatorSet = new AnimatorSet();

        // Order of play: the flight runs first, then the fade-out and the nav button zoom start
        // together.
        wholeAnimatorSet.play(kFadeoutAnim).after(flyAnim);
        wholeAnimatorSet.play(kFadeoutAnim).with(mRightBtnAnim);

        // mAnimatorListener shows the drawable when the whole set starts and hides it when the set
        // ends or is cancelled.
        wholeAnimatorSet.addListener(mAnimatorListener);
        wholeAnimatorSet.start();
        
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. All three request codes return the file under
        // EXTRA_FILE_RESULT. Afterwards the input returns to Text without the keyboard, which
        // closes the More pad.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CHOOSE_PHOTO:
            case REQUEST_TAKE_PHOTO:
            case REQUEST_DIY:
                File file = (File) data.getSerializableExtra("EXTRA_FILE_RESULT");
                if (!Checker.isEmpty(file)) {
                    sendMessage(Message.createImageMessage(file));
                }
                toggleInputMode(InputMode.Text, false);
                break;
            }
        }
    }

    /**
     * The nav bar spinner follows the adapter's refresh.
     */
    @Override
    public void onRefreshingStart() {
        mNavBar.getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshingComplete() {
        mNavBar.getProgressBar().setVisibility(View.GONE);
    }

    @Override
    public void onRecordingStart() {
        // The button label and the HUD follow the recording state.
        mRecordBtn.setText(R.string.label_release_to_stop);
        showVoiceHud();
    }

    @Override
    public void onRecordingStop(long duration) {
        mRecordBtn.setText(R.string.label_press_to_record);
        dismissVoiceHud();
        
        TSLog.d("Record File %s, duration=%s", mRecordVoiceFile.getFile(), duration);
        // A cancelled recording deletes the file and resets the flag. Under one second, the file
        // is deleted and a "too short" toast appears. Otherwise the recording is sent with its
        // length in whole seconds: 2600 ms becomes 2.
        if (mRecordingCancelled) {
            mRecordingCancelled = false;
            mRecordVoiceFile.getFile().delete();
        } else if (duration < 1000L) {
            mRecordVoiceFile.getFile().delete();
            Toast.makeText(this, R.string.msg_voice_too_short, Toast.LENGTH_SHORT).show();
        } else {
            sendMessage(Message.createVoiceMessage(mRecordVoiceFile, duration / 1000));
        }
    }

    @Override
    public void onRecordingFailed() {
        Toast.makeText(this, R.string.msg_record_failed, Toast.LENGTH_SHORT).show();
        // Resets the button label and hides the HUD, as a normal stop would.
        mRecordBtn.setText(R.string.label_press_to_record);
        dismissVoiceHud();
    }
    
    @Override
    public void onAmplitudeChanged(int amplitude) {
        TSLog.v("Amplitude = %s", amplitude);
        // The amplitude is used directly as the drawable level. The instanceof check leaves the
        // image alone whenever the HUD shows something other than a LevelListDrawable.
        if (mVoiceHudImage.getDrawable() instanceof LevelListDrawable) {
            LevelListDrawable levelDrawable = (LevelListDrawable) mVoiceHudImage.getDrawable();
            levelDrawable.setLevel(amplitude);
        }
    }

    @Override
    public void onClick(View v) {
        // The More, Emotion and Voice buttons each switch their mode on, or back to Text if it is
        // already on. More also returns to Text from Shortcut, because the shortcut pad is opened
        // from More. Each tracked event name tells which way the toggle went.
        switch (v.getId()) {
        case R.id.btn_navbar_right:
            StatUtil.trackEvent("sweetwords.collection");
            Intent intent = new Intent();
            intent.setClass(this, FavoriteMessageActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_more:
            StatUtil.trackEvent(mInputMode != InputMode.More ? "sweetwords.app" : "sweetwords.words");
            toggleInputMode(mInputMode != InputMode.More && mInputMode != InputMode.Shortcut ? 
                    InputMode.More : InputMode.Text);
            mAdapter.scrollToBottom();
            break;
        case R.id.btn_emotion:
            StatUtil.trackEvent(mInputMode != InputMode.Emotion ? "sweetwords.emotion" : "sweetwords.words");
            toggleInputMode(mInputMode != InputMode.Emotion ? 
                    InputMode.Emotion : InputMode.Text);
            break;
        case R.id.input_message:
            mAdapter.scrollToBottom();
            break;
        case R.id.btn_send:
            sendTextMessage();
            break;
        case R.id.btn_voice:
            StatUtil.trackEvent(mInputMode != InputMode.Voice ? "sweetwords.voice" : "sweetwords.words");
            toggleInputMode(mInputMode != InputMode.Voice ? 
                    InputMode.Voice : InputMode.Text);
            break;
        }
        
    }

    private void sendTextMessage() {
        // The text is trimmed first, so whitespace-only input sends nothing. The box is cleared
        // only after the message is handed to sendMessage, so over-limit text stays in the box for
        // editing.
        String input = mTextInput.getText().toString().trim();
        if (!Checker.isEmpty(input)) {
            if (input.length() > MAX_TEXT_LENGTH) {
                Toast.makeText(this, R.string.msg_text_length_exceed_limit, Toast.LENGTH_SHORT).show();
            } else {
                sendMessage(Message.createTextMessage(input));
                mTextInput.setText("");
            }
        }
    }

    public void playFlopAnimation(int num) {
        Utils.playFlopAnimation(mFlopContainer, R.drawable.img_heart, num + 5);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only Back, first closes an open pad. Shortcut steps back to More; Emotion
        // and More drop to Text without the keyboard; in both cases the key is consumed. Back
        // reaches the default handling only when no pad is open.
        if (mInputMode == InputMode.Shortcut) {
            toggleInputMode(InputMode.More);
            return true;
        } else if (mInputMode == InputMode.Emotion || mInputMode == InputMode.More) {
            // Close the open pad without bringing up the keyboard
            toggleInputMode(InputMode.Text, false);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StatUtil.trackEvent("sweetwords.back.hard");
        }
        
        return super.onKeyDown(keyCode, event);
    }
    

    @Override
    public void onBackPressed() {
        // The event is tracked after the default back handling has begun finishing the activity.
        super.onBackPressed();
        StatUtil.trackEvent("sweetwords.back");
    }

    @Override
    public void onSoftKeyboardToggled(boolean keyboardShown, int visibleWidth, int visibleHeight) {
        // The keyboard coming up always means Text mode. When the keyboard goes down, the pad
        // parked by toggleInputMode is shown once and then cleared.
        if (keyboardShown) {
            toggleInputMode(InputMode.Text);
        } else {
            if (mPadWillShow != null) {
                mPadWillShow.setVisibility(View.VISIBLE);
                mPadWillShow = null;
            }
        }
    }
    
    /**
     * Adapter for the More grid. Each item and item id is simply its position, and each cell shows
     * the icon and label at that index.
     */
    public class MoreActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MORE_IMG_IDS.length;
        }

        @Override
        public Integer getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View view;
            
            // convertView is reused when given. The image and text views are looked up again on
            // every call.
            if (convertView == null) {
                view = View.inflate(ChatActivity.this, R.layout.pad_item, null);
            } else {
                view = convertView;
            }
            
            ImageView img = (ImageView) view.findViewById(R.id.img_pad_item);
            TextView text = (TextView) view.findViewById(R.id.text_pad_item);
            img.setImageResource(MORE_IMG_IDS[index]);
            text.setText(MORE_LABEL_IDS[index]);
            
            return view;
        }
        
    }
    
    private AdapterView.OnItemClickListener mMoreActionListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The action is chosen by the icon id at the position, not by the position itself, so
            // reordering MORE_IMG_IDS reorders the cells without touching this switch. Camera,
            // gallery and DIY need storage and show a tip instead when it is disabled. Poke opens
            // without expecting a result.
            switch (MORE_IMG_IDS[position]) {
            case R.drawable.ic_more_camera:
                StatUtil.trackEvent("sweetwords.camera");
                if (Configuration.isStorageDisable()) {
                    Utils.showStorageDisableTips();
                    break;
                }
                Intent intent = new Intent(ChatActivity.this, PictureEditActivity.class);
                intent.putExtra("PictureSource", 1);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                break;

            case R.drawable.ic_more_gallery:
                StatUtil.trackEvent("sweetwords.photo");
                if (Configuration.isStorageDisable()) {
                    Utils.showStorageDisableTips();
                    break;
                }
                intent = new Intent(ChatActivity.this, PictureEditActivity.class);
                intent.putExtra("PictureSource", 0);
                startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
                break;

            case R.drawable.ic_more_diy:
                StatUtil.trackEvent("sweetwords.diy");
                if (Configuration.isStorageDisable()) {
                    Utils.showStorageDisableTips();
                    break;
                }
                intent = new Intent(ChatActivity.this, DiyPreviewActivity.class);
                startActivityForResult(intent, REQUEST_DIY);              
                break;
            case R.drawable.ic_more_poke:
                intent = new Intent(ChatActivity.this, PokeActivity.class);
                startActivity(intent);
                break;
            case R.drawable.ic_more_shortcut:
                StatUtil.trackEvent("sweetwords.status");
                toggleInputMode(InputMode.Shortcut);
                break;
            default:
                throw new IllegalArgumentException("Unsupport action " + id);
            }
        }
    };
    
    private AdapterView.OnItemClickListener mShortCutListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The shortcut item id is tracked as the status id, then narrowed to int and sent as a
            // shortcut message. The pad then closes back to Text without the keyboard.
            StatUtil.trackEvent("sweetwords.status.send",
                    new BasicNameValuePair("statusId", Long.toString(id)));
            
            sendMessage(Message.createShortcutMessage((int) id));
            toggleInputMode(InputMode.Text, false);
        }
    };
 
    private View.OnTouchListener mRecordBtnListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Storage is checked on every touch event. When storage is disabled, no recording ever
            // starts and the tip shows instead.
            if (Configuration.isStorageDisable()) {
                Utils.showStorageDisableTips();
                return false;
            }
            
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new file is created on each press. record takes this activity as its
                // RecordingListener, so start, stop, amplitude and failure come back through the
                // callbacks above.
                mRecordVoiceFile = new UploadStorage("voice", "amr");
                if (!mAudioManager.record(mRecordVoiceFile.getFile(), ChatActivity.this)) {
                    Toast.makeText(ChatActivity.this, R.string.msg_record_failed, Toast.LENGTH_SHORT).show();
                }
                break;
                
            case MotionEvent.ACTION_UP:
                // checkIfMotionOutsideOfView returning false means the finger is over the HUD
                // image. Lifting there marks the recording cancelled before stopping it; moving
                // there swaps in the cancel image.
                if (!ViewUtil.checkIfMotionOutsideOfView(mVoiceHudImage, event)) {
                    StatUtil.trackEvent("sweetwords.cancelvoice");
                    mRecordingCancelled = true;
                }
                mAudioManager.stopRecording();
                break;
                
            case MotionEvent.ACTION_MOVE:
                if (!ViewUtil.checkIfMotionOutsideOfView(mVoiceHudImage, event)) {
                    mVoiceHudImage.setImageResource(R.drawable.hud_voice_cancel);
                } else {
                    mVoiceHudImage.setImageResource(R.drawable.hud_recording);
                }
                break;
            }
            // Returning false leaves the button's own pressed-state handling in place.
            return false;
        }
    };

    
    /**
     * Accepts only WNS pushes of the chat-message type and handles them on the main thread. It
     * plays the notification sound unless sound is turned off or audio is already playing,
     * vibrates unless vibration is turned off (both settings default to on), then reloads the
     * list.
     */
    private PushListener mPushListener = new PushListener() {
        @Override
        public boolean test(PushEvent event) {
            if (event.getData() instanceof WnsPushProvider.PushData) {
                WnsPushProvider.PushData data = (WnsPushProvider.PushData) event.getData();
                if (data.type == ServerEnum.ServerPushType.ChatMessage.index()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean shouldPostToMainThread() {
            return true;
        }

        @Override
        public boolean onPushReceived(PushEvent event) {
            TSLog.d("Receive more message in ChatActivity");
            if (Utils.getUserPreferences().getBoolean("key_sound_enable", true)) {
                if (!mAudioManager.isPlaying()) {
                    mAudioManager.play(R.raw.notification);
                }
            }
            if (Utils.getUserPreferences().getBoolean("key_vibrate_enable", true)) {
                mVibrator.vibrate(WnsPushProvider.VIBRATE_PATTERN, -1);
            }
            mAdapter.loadData(PaginalAdapter.LoadAction.Refresh);
            return true;
        }
    };
    
    
    /**
     * Any editor action, whatever its actionId, sends the text and is consumed.
     */
    private TextView.OnEditorActionListener mKeyInputListener = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            sendTextMessage();
            return true;
        }
    };
    
    private ValueAnimator.AnimatorUpdateListener mAnimUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mNavBar.invalidate();
        }
        
    };
    
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            mFlyMsg.setVisibility(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mFlyMsg.setVisibility(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mFlyMsg.setVisibility(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
        
    };
    
    /**
     * The spinner shows while the favourite save runs. A failure hides it and shows the
     * exception's message as a toast; progress updates and cancellation are ignored.
     */
    private TaskListener<Void> mSaveFavMsgTask = new TaskListener<Void>() {

        @Override
        public void onTaskStart() {
            mNavBar.getProgressBar().setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int currentSize) {
            
        }

        @Override
        public void onTaskFinished(Void result) {
            mNavBar.getProgressBar().setVisibility(View.GONE);
        }

        @Override
        public void onTaskCancelled(Void result) {
            
        }

        @Override
        public void onTaskFailed(Void result, TaskException e) {
            mNavBar.getProgressBar().setVisibility(View.GONE);
            Toast.makeText(ChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send/voice button is recomputed on every edit.
        toggleSendVoiceBtn();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
