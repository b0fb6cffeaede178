/*
 * Runs the screen for composing one record: a text with an optional photo or big emotion, or, in
 * album mode, a text with up to nine photos. The record type comes from the intent and sets the
 * photo limit, the text limit and which input pads are offered. A draft is stored while the screen
 * is resumed, before each photo editor opens and on exit confirmation, and it is restored in
 * onCreate. Pad switching is split into two steps: a pad button records the wanted InputMode and
 * hides the keyboard, and the keyboard observer then shows that pad. Publishing saves a Record,
 * drops the draft, runs SendRecordTask and broadcasts the record's local id.
 */
package com.tencent.loverzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.activeandroid.Model;
import com.google.inject.Inject;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.RichContent;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.model.emotion.EmotionItem;
import com.tencent.loverzone.model.emotion.EmotionSuite;
import com.tencent.loverzone.model.record.AlbumRecordDraft;
import com.tencent.loverzone.model.record.Record;
import com.tencent.loverzone.model.record.RecordContent;
import com.tencent.loverzone.util.GenericTextWatcher;
import com.tencent.loverzone.util.ServerTime;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.view.CustomToast;
import com.tencent.loverzone.view.PhotoGroupView;
import com.tencent.loverzone.view.emotion.BigEmotionAdapter;
import com.tencent.loverzone.view.emotion.EmotionManager;
import com.tencent.loverzone.view.emotion.EmotionPad;
import com.tencent.loverzone.wns.SendRecordTask;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.IntentUtil;
import com.tencent.snslib.util.UnHandledException;
import com.tencent.snslib.util.ViewUtil;
import com.tencent.snslib.view.AsyncImageView;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.SafeBitmapDrawable;
import com.tencent.snslib.view.SoftKeyboardObserver;
import com.tencent.snslib.view.dialog.DialogController;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The activity is its own listener for the privacy toggle, for the pad and nav bar buttons, for
 * taps on the photo group and for picks on the big emotion pad. All of these handlers read and
 * change the same fields.
 */
@ContentView(R.layout.create_record)
public class CreateRecordActivity extends RoboActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        PhotoGroupView.OnPhotoGroupItemClickListener, BigEmotionAdapter.EmotionClickListener {

    /**
     * Marks mEditIndex as pointing at no photo, so the next photo result from loadPreviewFromFile
     * is appended instead of replacing or removing an entry.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * In milliseconds. mStoreRunnable posts itself again with this delay, so between onResume and
     * onPause the draft is stored every 30 seconds.
     */
    private static final int AUTO_STORE_INTERVAL = 30 * 1000; // 30seconds

    /**
     * onActivityResult treats all four request codes the same: on RESULT_OK it reads the File
     * under EXTRA_FILE_RESULT and passes it to loadPreviewFromFile.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x100;

    private static final int REQUEST_CHOOSE_PHOTO = 0x101;

    private static final int REQUEST_EDIT_PHOTO = 0x102;

    private static final int REQUEST_DIY = 0x103;

    public static final String EXTRA_HINT_TEXT = "EXTRA_HINT_TEXT";

    /**
     * Holds an index of ServerEnum.RecordType. A missing extra means Normal, and any value other
     * than Normal takes the album branch everywhere in this class.
     */
    public static final String EXTRA_RECORD_CREATE_TYPE = "extra_record_create_type";

    /**
     * A menu item id that onCreate passes to obtainPhoto in album mode. The default of 0 matches
     * none of the menu ids, so no picker opens.
     */
    public static final String EXTRA_PHOTO_ACTION = "extra_photo_action";

    /**
     * These tags are the only ones RecordDialogController.prepareDialog accepts; any other tag
     * throws.
     */
    public static final String DIALOG_EXIT_CONFIRM = "dialog_exit_confirm";

    public static final String DIALOG_PUBLISH = "dialog_publish";

    /**
     * The GenericTextWatcher on the content field gets this limit for Normal records and
     * MAX_PHOTO_DESC_LENGTH for album records.
     */
    private static final int MAX_CONTENT_LENGTH = 8000;

    private static final int MAX_PHOTO_DESC_LENGTH = 140;

    /**
     * Saved-state key for mHasObtainedPhoto. After a rotation it stops onCreate from opening the
     * photo screen a second time.
     */
    private static final String HAS_OBTAIN_PHOTO = "HAS_OBTAIN_PHOTO";

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.container_root)
    private LinearLayout mRootView;

    @InjectView(R.id.input_content)
    private EditText mContentEdit;

    @InjectView(R.id.radio_group)
    private RadioGroup mRadioGroup;

    @InjectView(R.id.btn_emotion)
    private RadioButton mEmotionBtn;

    @InjectView(R.id.btn_big_emotion)
    private RadioButton mBigEmotionBtn;

    @InjectView(R.id.btn_image)
    private RadioButton mImageBtn;

    @InjectView(R.id.btn_privacy)
    private ToggleButton mPrivacyBtn;

    @InjectView(R.id.photo_group)
    private PhotoGroupView mPhotoMultiGroup;

    @InjectView(R.id.photo_group_container)
    private View mPhotoMultiGroupContainer;

    @InjectView(R.id.emotion_pad)
    private EmotionPad mEmotionPad;

    @InjectView(R.id.big_emotion_pad)
    private EmotionPad mBigEmotionPad;

    @InjectView(R.id.big_emotion_container)
    private ViewGroup mBigEmotionContainer;

    @InjectView(R.id.big_emotion_preview)
    private AsyncImageView mBigEmotionPreview;

    @InjectView(R.id.btn_remove_emotion)
    private Button mBtnRemoveEmotion;

    @Inject
    private Configuration mConf;

    @Inject
    private ActivityRouter mActivityRouter;

    /**
     * The photos attached to the record. The photo group view shows this list, and in album mode
     * restoreRecordContent replaces it with the draft's own list.
     */
    private List<ContentStorage> mPhotoCollection;

    /**
     * Created on first store and reused afterwards, so each auto-store overwrites the same draft
     * object.
     */
    private RecordContent mRecordBackup;

    private AlbumRecordDraft mAlbumRecordBackup;

    /**
     * The pad button last accepted. When the big emotion or image button is refused, the radio
     * group is checked back to this id.
     */
    private int mCurrentRadioID;

    private int mCreatedType;

    /**
     * When non-empty, it replaces the type's hint, and after publishing it also causes
     * RecordListActivity to be opened.
     */
    private String mHint;

    /**
     * Set to 1 for Normal and 9 for album records. updateAddPhotoBtnState disables adding once the
     * list reaches it.
     */
    private int mMaxPhotoNum;

    private RecordDialogController mDialogController;

    /**
     * Set by onItemClick to the tapped photo and reset by onAddPhotoButtonClick.
     * loadPreviewFromFile replaces or removes the photo at this index only while it is within the
     * list.
     */
    private int mEditIndex = INVALID_INDEX;

    private CustomToast mToast;

    /**
     * -1 means no big emotion is picked. This is the id the Normal draft stores and the id that
     * publishing loads the EmotionItem by.
     */
    private long mPickedEmotionID = -1;

    /**
     * Non-null while a big emotion is picked. onClick refuses the image button in that state, and
     * refuses the big emotion button while photos exist, so only one of the two is attached.
     */
    private ContentStorage mBigEmotionContent;

    /**
     * The pad the user asked for last. When the keyboard closes, the observer shows the pad that
     * matches this mode.
     */
    private InputMode mInputMode = InputMode.Keyboard;

    /**
     * Only the keyboard observer changes this flag; switchInputPad and showKeyboard read it to
     * decide whether to hide or show the keyboard.
     */
    private boolean mIsSoftKeyboardShown;

    /**
     * Stays null when onCreate only forwards to the loading screen, which is why onResume and
     * onPause check it.
     */
    private Handler mHandler;

    private Runnable mStoreRunnable;

    /**
     * Set when obtainPhoto launches a photo screen, and reset for an unknown action.
     */
    private boolean mHasObtainedPhoto;

    /**
     * Keyboard hides every pad; each other value stands for the pad shown once the keyboard is
     * gone.
     */
    private enum InputMode {
        Keyboard, AddPhoto, Emotion, BigEmotion;
    }

    // listen to soft keyboard toggled
    private SoftKeyboardObserver.OnSoftKeyboardToggledListener mOnSoftKeyboardToggledListener = new SoftKeyboardObserver.OnSoftKeyboardToggledListener() {
        // When the keyboard opens, the mode becomes Keyboard, which hides every pad. When it
        // closes in Keyboard mode, the user dismissed it directly, so the pad is picked from the
        // checked radio button. Otherwise the pad for the pending mode is shown. For example,
        // tapping the emotion button while typing sets Emotion and hides the keyboard, and this
        // callback with false then calls showEmotionPad.
        @Override
        public void onSoftKeyboardToggled(boolean toggleResult, int widthMeasureSpec, int heightMeasureSpec) {
            if (toggleResult) {
                mIsSoftKeyboardShown = true;
                switchInputPad(InputMode.Keyboard);
            }
            else {
                mIsSoftKeyboardShown = false;

                switch (mInputMode) {
                    case Keyboard:
                        switch (mRadioGroup.getCheckedRadioButtonId()) {
                            case R.id.btn_emotion:
                                showEmotionPad();
                                break;
                            case R.id.btn_big_emotion:
                                showBigEmotionPad();
                                break;
                            case R.id.btn_image:
                                showPhotoPad();
                                break;
                            default:
                                break;
                        }
                        break;
                    case AddPhoto:
                        showPhotoPad();
                        break;
                    case Emotion:
                        showEmotionPad();
                        break;
                    case BigEmotion:
                        showBigEmotionPad();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * If the app environment is not initialized, it only forwards to LoadingActivity in a new task
     * and leaves every view setup, the handler and the draft untouched. Otherwise it configures
     * the screen for the record type, binds the photo list, restores the draft and prepares the
     * dialogs, the toast and the auto-store runnable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoveZoneApp app = (LoveZoneApp) getApplication();
        if (!app.isEnvInitialized()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("extra_start_up_activity", 2);
            mActivityRouter.startActivityInNewTask(intent);
        }
        else {
            mNavBar.setupFromActivity(this);
            Intent intent = getIntent();
            mHint = intent.getStringExtra(EXTRA_HINT_TEXT);
            // setup edit text
            GenericTextWatcher textWatcher = new GenericTextWatcher(mContentEdit, 3);
            // A missing extra falls back to Normal.
            mCreatedType = intent.getIntExtra(EXTRA_RECORD_CREATE_TYPE,
                    ServerEnum.RecordType.Normal.index());
            if (ServerEnum.RecordType.Normal.index() == mCreatedType) {
                // setup photo max number
                mMaxPhotoNum = 1;
                // setup default input mode
                mCurrentRadioID = R.id.btn_emotion;
                // Checking the emotion button makes the observer show the emotion pad if the
                // keyboard later closes while the mode is still Keyboard.
                mRadioGroup.check(mCurrentRadioID);
                // setup single photo behavior
                mPhotoMultiGroup.setSinglePhotoMatchParent(true);
                mPhotoMultiGroup.setLimitSinglePhotoSize(true);
                mPhotoMultiGroup.setCenterizeSinglePhoto(true);
                // enable big emotion
                mBigEmotionBtn.setVisibility(View.VISIBLE);
                // setup normal record edittext
                textWatcher.setMaxLength(MAX_CONTENT_LENGTH);
                // activate keyboard
                mNavBar.postDelayed(new Runnable() {
                    // Runs 150 ms after posting, once the layout is up. When the keyboard opens,
                    // the observer sets the mode to Keyboard.
                    @Override
                    public void run() {
                        ViewUtil.showKeyboard(CreateRecordActivity.this);
                    }
                }, 150);
            }
            else {
                // setup photo max number
                mMaxPhotoNum = 9;
                // setup navbar title
                mNavBar.setTitle(getString(R.string.title_upload_photo));
                // setup hint
                mContentEdit.setHint(R.string.hint_photo_desc);
                // setup default input mode
                mCurrentRadioID = R.id.btn_image;
                // The image button starts checked, so the photo pad is what shows when the
                // keyboard is hidden.
                mRadioGroup.check(mCurrentRadioID);
                // setup multi photo group
                mPhotoMultiGroup.setSinglePhotoMatchParent(false);
                mPhotoMultiGroup.setLimitSinglePhotoSize(false);
                mPhotoMultiGroup.setCenterizeSinglePhoto(false);
                // disable big emotion
                mBigEmotionBtn.setVisibility(View.GONE);
                // setup album record edittext
                textWatcher.setMaxLength(MAX_PHOTO_DESC_LENGTH);
                // get photo action from intent
                int photoAction = intent.getIntExtra(EXTRA_PHOTO_ACTION, 0);
                // avoid duplicated editing after rotating create record screen
                if (savedInstanceState == null || !savedInstanceState.getBoolean(HAS_OBTAIN_PHOTO)) {
                    // Runs on a fresh start, or when the saved state says no photo screen was
                    // opened yet; a recreated screen keeps the earlier launch and waits for its
                    // result.
                    obtainPhoto(photoAction);
                }
            }

            // The initial capacity matches the photo limit, 1 or 9. In album mode,
            // restoreRecordContent may swap in the draft's list a few lines later.
            mPhotoCollection = new ArrayList<ContentStorage>(mMaxPhotoNum);
            // show photo type container
            mPhotoMultiGroupContainer.setVisibility(View.VISIBLE);
            // setup photo view
            mPhotoMultiGroup.setContentStorage(mPhotoCollection);
            mPhotoMultiGroup.setOnPhotoGroupItemClickListener(this);

            // Applied after the type's own hint, so a hint from the intent wins in both modes.
            if (!Checker.isEmpty(mHint)) {
                mContentEdit.setHint(mHint);
            }

            mEmotionBtn.setOnClickListener(this);
            mBigEmotionBtn.setOnClickListener(this);
            mImageBtn.setOnClickListener(this);
            mNavBar.getLeftBtn().setOnClickListener(this);
            mNavBar.getRightBtn().setOnClickListener(this);
            // setup emotion pad
            mEmotionPad.registerEditText(mContentEdit);
            // Picks on the big emotion pad arrive in onEmotionClick, while the small emotion pad
            // writes straight into mContentEdit.
            mBigEmotionPad.setEmotionClickListener(this);
            // setup remove emotion button
            mBtnRemoveEmotion.setOnClickListener(this);
            // restore backup content
            restoreRecordContent();
            // set default privacy to Private
            mPrivacyBtn.setChecked(true);
            // set listener for tips
            if (Utils.getUserPreferences().getBoolean("key_first_record", true)) {
                // The listener is attached after the default check to Private, so that check fires
                // nothing. onCheckedChanged sets "key_first_record" to false, so later launches do
                // not attach it.
                mPrivacyBtn.setOnCheckedChangeListener(this);
            }
            // listen to SoftKeyboard toggle event
            new SoftKeyboardObserver(mRootView, mOnSoftKeyboardToggledListener);
            // setup dialog
            mDialogController = new RecordDialogController(this);
            // setup toast
            mToast = CustomToast.makeText(this, "", Toast.LENGTH_SHORT);
            // setup store runnable
            mHandler = new Handler();
            // Each run stores the draft and posts itself again after AUTO_STORE_INTERVAL. onResume
            // starts the chain and onPause removes it.
            mStoreRunnable = new Runnable() {
                @Override
                public void run() {
                    storeRecordContent();
                    mHandler.postDelayed(this, AUTO_STORE_INTERVAL);
                }
            };
        }
    }

    /**
     * The first auto-store comes 30 seconds after resuming, not right away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // No handler when onCreate only forwarded to the loading screen.
        if (mHandler != null) {
            mHandler.postDelayed(mStoreRunnable, AUTO_STORE_INTERVAL);
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden and the auto-store chain stopped, so no store runs while the
        // screen is in the background.
        super.onPause();
        ViewUtil.hideKeyboard(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(mStoreRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to decide whether to call obtainPhoto again.
        outState.putBoolean(HAS_OBTAIN_PHOTO, mHasObtainedPhoto);
    }

    /**
     * The three item ids are the actions obtainPhoto handles, so onContextItemSelected passes them
     * on directly.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, R.id.menu_take_photo, 0, R.string.label_take_photo);
        menu.add(0, R.id.menu_choose_photo, 0, R.string.label_pick_from_gallery);
        menu.add(0, R.id.menu_diy_photo, 0, R.string.label_diy_photo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return obtainPhoto(item.getItemId());
    }

    /**
     * Returns false only when storage is disabled; any other call returns true, even for an
     * unknown action. Take and choose both open PictureEditActivity with PictureSource 1 or 0 and
     * store the draft first. DIY opens DiyPreviewActivity without storing.
     */
    private boolean obtainPhoto(int action) {
        boolean ret = false;
        if (Configuration.isStorageDisable()) {
            Utils.showStorageDisableTips();
        }
        else {
            // Set before the switch so the known actions keep it; the default branch clears it
            // again.
            mHasObtainedPhoto = true;
            switch (action) {
                case R.id.menu_choose_photo: {
                    StatUtil.trackEvent("record.addpic.bychoose");
                    Intent intent = new Intent(this, PictureEditActivity.class);
                    intent.putExtra("PictureSource", 0);
                    storeBeforeStartActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
                    break;
                }
                case R.id.menu_take_photo: {
                    StatUtil.trackEvent("record.addpic.byshot");
                    Intent intent = new Intent(this, PictureEditActivity.class);
                    intent.putExtra("PictureSource", 1);
                    storeBeforeStartActivityForResult(intent, REQUEST_TAKE_PHOTO);
                    break;
                }
                case R.id.menu_diy_photo: {
                    StatUtil.trackEvent("record.addpic.bydiy");
                    Intent intent = new Intent(this, DiyPreviewActivity.class);
                    startActivityForResult(intent, REQUEST_DIY);
                    break;
                }
                default:
                    mHasObtainedPhoto = false;
                    break;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Handles the nav bar's publish and cancel buttons, the three pad buttons and removal of the
     * picked big emotion.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_navbar_right:
                // Publishing needs some text, a photo or a big emotion. An album record also needs
                // at least one photo.
                if (!isContentEmpty()) {
                    if ((mPhotoCollection.size() == 0)
                            && (ServerEnum.RecordType.Album.index() == mCreatedType)) {
                        showToast(getString(R.string.need_add_photo));
                    }
                    else {
                        Record record = new Record();
                        record.uin = WnsDelegate.getUin();
                        record.content = mContentEdit.getText().toString();
                        record.nickName = WnsDelegate.getNickName();
                        // Checked means Private, which is the default that onCreate sets.
                        record.privacy = mPrivacyBtn.isChecked() ? ServerEnum.RecordPrivacy.Private
                                .index() : ServerEnum.RecordPrivacy.Public.index();
                        record.type = mCreatedType;
                        // Uses server time, not device time, for the record time.
                        record.time = new Date(ServerTime.currentTimeMillis());
                        // setup rich content
                        if (mPhotoCollection.size() > 0) {
                            List<RichContent> richContents = new ArrayList<RichContent>();
                            for (ContentStorage photoStorage : mPhotoCollection) {
                                RichContent richContent = new RichContent();
                                richContent.localPath = photoStorage.getLocalFile()
                                        .getAbsolutePath();
                                richContent.uin = WnsDelegate.getUin();
                                richContent.type = "image";
                                richContents.add(richContent);
                            }
                            record.setRichContents(richContents);
                        }
                        else if (mBigEmotionContent != null) {
                            RichContent richContent = new RichContent();
                            richContent.url = mBigEmotionContent.url + "?";
                            richContent.uin = WnsDelegate.getUin();
                            richContent.type = "emoji";
                            // If no EmotionItem has this id, the RichContent keeps its default
                            // width, height and emoType.
                            EmotionItem item = Model.load(EmotionItem.class,
                                    mPickedEmotionID);
                            if (item != null) {
                                EmotionSuite suite = EmotionSuite
                                        .getEmotionSuiteBySuiteId(item.suiteId);
                                richContent.width = suite.itemWidth;
                                richContent.height = suite.itemHeight;
                                richContent.emoType = item.type;
                            }
                            record.setSingleRichContent(richContent);
                        }
                        // commit to database
                        record.save();
                        // discard draft
                        dropDraft();
                        // commit to server
                        SendRecordTask task = new SendRecordTask(record);
                        // The record is saved and the draft dropped before sending, so a later
                        // store cannot bring the published text back as a draft.
                        WnsDelegate.execute(task);
                        // broadcast the new record being created
                        Intent sendingIntent = new Intent("intent_record_creating");
                        sendingIntent.putExtra("EXTRA_LOCAL_ID", record.localId);
                        // The broadcast carries record.localId, read after save().
                        LocalBroadcastManager.getInstance(this).sendBroadcast(sendingIntent);
                        // jump to RecordListActivity
                        if (!Checker.isEmpty(mHint)) {
                            // Only opened when a hint came in the intent; otherwise finishing
                            // returns to whatever started this screen.
                            Intent intent = new Intent(this, RecordListActivity.class);
                            startActivity(intent);
                        }
                        // destroy current entry
                        mNavBar.getRightBtn().setOnClickListener(null);
						// The publish listener is removed before finishing, so a second tap during
						// the finish cannot publish again.
						finish();
                    }
                }
                break;
            case R.id.btn_emotion:
                // monitor user's input mode behavior
                StatUtil.trackEvent("record.wordbtnswitch",
                        new BasicNameValuePair("button", "0"));
                // A second tap on the emotion button while its pad is wanted goes back to the
                // keyboard.
                switchInputPad(InputMode.Emotion.equals(mInputMode) ? InputMode.Keyboard
                        : InputMode.Emotion);
                mCurrentRadioID = R.id.btn_emotion;
                break;
            case R.id.btn_big_emotion:
                // monitor user's input mode behavior
                StatUtil.trackEvent("record.wordbtnswitch",
                        new BasicNameValuePair("button", "1"));
                // Refused while a photo is attached. Checking mCurrentRadioID again undoes the
                // radio change the tap made.
                if (mPhotoCollection.size() == 0) {
                    switchInputPad(InputMode.BigEmotion);
                    mCurrentRadioID = R.id.btn_big_emotion;
                }
                else {
                    showToast(getString(R.string.already_choose_photo));
                    mRadioGroup.check(mCurrentRadioID);
                }
                break;
            case R.id.btn_image:
                // monitor user's input mode behavior
                StatUtil.trackEvent("record.wordbtnswitch",
                        new BasicNameValuePair("button", "2"));
                // Refused while a big emotion is picked, the mirror of the check on the big
                // emotion button. Tapping the image button again while the photo pad is wanted
                // goes back to the keyboard.
                if (mBigEmotionContent == null) {
                    switchInputPad(InputMode.AddPhoto.equals(mInputMode) ? InputMode.Keyboard
                            : InputMode.AddPhoto);
                    mCurrentRadioID = R.id.btn_image;
                }
                else {
                    showToast(getString(R.string.already_choose_emotion));
                    mRadioGroup.check(mCurrentRadioID);
                }
                break;
            // Clears both the id and the content, so isContentEmpty, publishing and the draft all
            // see no emotion, and the pad is offered again.
            case R.id.btn_remove_emotion:
                mBigEmotionPreview.setVisibility(View.GONE);
                mBtnRemoveEmotion.setVisibility(View.GONE);
                mBigEmotionPad.setVisibility(View.VISIBLE);
                mPickedEmotionID = -1;
                mBigEmotionContent = null;
                break;
            // An empty screen drops any stored draft and closes; otherwise the user is asked
            // whether to keep the draft.
            case R.id.btn_navbar_left:
                if (isContentEmpty()) {
                    dropDraft();
                    finish();
                }
                else {
                    mDialogController.showDialog(DIALOG_EXIT_CONFIRM);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the screen. The dialog callbacks also end up here once they have
        // stored or dropped the draft.
        super.onBackPressed();
        StatUtil.trackEvent("record.cancel");
    }

    /**
     * The single CustomToast made in onCreate is reused, so each new text replaces the one shown
     * before.
     */
    private void showToast(String text) {
        mToast.setText(text);
        mToast.show();
    }

    /**
     * Deletes only the draft kind that matches the current record type.
     */
    private void dropDraft() {
        if (ServerEnum.RecordType.Normal.index() == mCreatedType) {
            RecordContent.delete();
        }
        else {
            AlbumRecordDraft.delete();
        }
    }

    /**
     * Deletes the attached photos' files, skipping entries without a local file. Only the exit
     * dialog's No button uses it.
     */
    private void deleteRecordPhoto() {
        for (ContentStorage photo : mPhotoCollection) {
            if (!Checker.isEmpty(photo.getFile())) {
                photo.getFile().delete();
            }
        }
    }

    /**
     * The draft is stored first, so the text and photos survive if this screen is recreated while
     * the other screen is open.
     */
    private void storeBeforeStartActivityForResult(Intent intent, int requestCode) {
        storeRecordContent();
        IntentUtil.startActivityWrapper(this, intent, requestCode);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        StatUtil.trackEvent(isChecked ? "record.private" : "record.public");
        // update tips flag
        Utils.getUserPreferences().edit().putBoolean("key_first_record", false).commit();
        // show tips
        if (!isChecked) {
            mDialogController.showDialog(DIALOG_PUBLISH);
        }
    }

    /**
     * Whitespace-only text counts as empty, so "  " with no photo and no emotion can neither be
     * published nor trigger the exit dialog.
     */
    private boolean isContentEmpty() {
        return (Checker.isEmpty(mContentEdit.getText().toString().trim())
                && Checker.isEmpty(mPhotoCollection) && (mBigEmotionContent == null));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if ((KeyEvent.KEYCODE_BACK == keyCode) && !isContentEmpty()) {
            mDialogController.showDialog(DIALOG_EXIT_CONFIRM);
            ret = true;
        }
        else {
            dropDraft();
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Remembers the index so that the editor's result replaces this photo, or removes it when the
     * trash yields no file.
     */
    @Override
    public void onItemClick(PhotoGroupView parent, View v, ContentStorage content, int index) {
        mEditIndex = index;
        Intent intent = new Intent(this, PictureEditActivity.class);
        intent.putExtra("PictureFile", content.getFile());
        intent.putExtra("ShowTrash", true);
        storeBeforeStartActivityForResult(intent, REQUEST_EDIT_PHOTO);
    }

    /**
     * Resets the edit index so the result is appended. The context menu then offers take, choose
     * and DIY.
     */
    @Override
    public void onAddPhotoButtonClick(View v) {
        StatUtil.trackEvent("record.addpic.addmore");
        mEditIndex = INVALID_INDEX;
        registerForContextMenu(v);
        v.showContextMenu();
    }

    /**
     * Stores the item's id for drafts and publishing, wraps its URL as the content to show and
     * switches the pad to preview.
     */
    @Override
    public void onEmotionClick(EmotionItem emoItem) {
        mPickedEmotionID = emoItem.getId();
        mBigEmotionContent = new ContentStorage(null, emoItem.getUrl());
        updateBigEmotion(emoItem.type);
    }

    /**
     * INVISIBLE keeps the pad's space while the preview and the remove button show in its place.
     */
    private void updateBigEmotion(int emoType) {
        mBigEmotionPad.setVisibility(View.INVISIBLE);
        mBigEmotionPreview.setVisibility(View.VISIBLE);
        mBtnRemoveEmotion.setVisibility(View.VISIBLE);
        mBigEmotionPreview.setImage(mBigEmotionContent);
    }

    /**
     * Other result codes, including a cancelled editor, leave the photo list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && ((REQUEST_TAKE_PHOTO == requestCode)
                || (REQUEST_CHOOSE_PHOTO == requestCode) || (REQUEST_EDIT_PHOTO == requestCode)
                || (REQUEST_DIY == requestCode))) {
            File file = (File) data.getExtras().get("EXTRA_FILE_RESULT");
            loadPreviewFromFile(file);
        }
    }

    /**
     * For Normal records only the first photo's file and the picked emotion id are kept, and a
     * draft that has become empty is deleted. For album records the whole photo list goes into the
     * draft, and an empty album draft is neither saved nor deleted.
     */
    private void storeRecordContent() {
        if (ServerEnum.RecordType.Normal.index() == mCreatedType) {
            if (mRecordBackup == null) {
                mRecordBackup = new RecordContent();
            }
            mRecordBackup.content = mContentEdit.getText().toString();
            // With a limit of 1 photo for Normal records, entry 0 is the only photo there can be.
            if (!Checker.isEmpty(mPhotoCollection)) {
                mRecordBackup.imageFile = mPhotoCollection.get(0).getFile();
            }
            else {
                mRecordBackup.imageFile = null;
            }
            mRecordBackup.emotionItemID = mPickedEmotionID;
            // avoid store empty content; a draft emptied since the last save is dropped
            if (!mRecordBackup.isEmpty()) {
                // Each call overwrites the Normal draft with the current state.
                RecordContent.save(mRecordBackup);
            }
            else {
                RecordContent.delete();
            }
        }
        else {
            if (mAlbumRecordBackup == null) {
                mAlbumRecordBackup = new AlbumRecordDraft();
            }
            mAlbumRecordBackup.content = mContentEdit.getText().toString();
            // This puts the same list object into the draft, not a copy, so later changes to the
            // photos are also seen through mAlbumRecordBackup.
            mAlbumRecordBackup.richContents = mPhotoCollection;
            // avoid store empty content
            if (!mAlbumRecordBackup.isEmpty()) {
                AlbumRecordDraft.save(mAlbumRecordBackup);
            }
        }
    }

    /**
     * In Normal mode the text is restored through EmotionManager.encodeTextWithEmotion. A stored
     * image is restored in preference to a stored emotion id, and the emotion is only restored if
     * its EmotionItem still loads. In album mode the draft's text and photo list are restored.
     * Either way it ends by refreshing the photo group.
     */
    private void restoreRecordContent() {
        if (ServerEnum.RecordType.Normal.index() == mCreatedType) {
            RecordContent backup = RecordContent.load();
            if (backup != null) {
                mContentEdit.setText(EmotionManager.encodeTextWithEmotion(backup.content));
                if (!Checker.isEmpty(backup.imageFile)) {
                    mPhotoCollection.add(new ContentStorage(backup.imageFile.getPath(), null));
                }
                else {
                    if (-1L != backup.emotionItemID) {
                        mPickedEmotionID = backup.emotionItemID;
                        EmotionItem item = Model.load(EmotionItem.class, mPickedEmotionID);
                        if (item != null) {
                            mBigEmotionContent = new ContentStorage(null, item.getUrl());
                            updateBigEmotion(item.type);
                        }
                    }
                }
            }
        }
        else {
            AlbumRecordDraft backup = AlbumRecordDraft.load();
            if (backup != null) {
                mContentEdit.setText(EmotionManager.encodeTextWithEmotion(backup.content));
                // From here on mPhotoCollection is the draft's list, so uploadPhotos binds the
                // view again and updates the add button.
                mPhotoCollection = backup.richContents;
            }
        }
        uploadPhotos();
    }

    /**
     * A non-empty file replaces the photo at mEditIndex when that index is within the list, and is
     * otherwise appended. An empty result removes the photo at that index and returns false. For
     * example, with three photos and mEditIndex 1, an empty result leaves two photos. With
     * mEditIndex -1 nothing is removed, and the view is still refreshed.
     */
    private boolean loadPreviewFromFile(File file) {
        boolean ret = true;
        if (!Checker.isEmpty(file)) {
            // setup bitmap factory for photo view
            SafeBitmapDrawable.SafeBitmapDrawableFactory bitmapFactory = new SafeBitmapDrawable.SafeBitmapDrawableFactory();
            bitmapFactory.setFile(file);
            bitmapFactory.setWidth(160);
            bitmapFactory.setHeight(160);
            if ((mEditIndex >= 0) && (mEditIndex < mPhotoCollection.size())) {
                mPhotoCollection.set(mEditIndex, new ContentStorage(file.getPath(), null));
            }
            else {
                mPhotoCollection.add(new ContentStorage(file.getPath(), null));
            }
            uploadPhotos();
        }
        else {
            ret = false;
            if (mEditIndex >= 0 && (mEditIndex < mPhotoCollection.size())) {
                mPhotoCollection.remove(mEditIndex);
            }
            uploadPhotos();
        }
        return ret;
    }

    /**
     * Updates the add button for the current count, then hands the list to the photo group to
     * redraw.
     */
    private void uploadPhotos() {
        updateAddPhotoBtnState();
        mPhotoMultiGroup.setContentStorage(mPhotoCollection);
    }

    /**
     * The add button is enabled while the count is below the limit. A Normal record with 0 photos
     * can add; with 1 it cannot. An album record can add until it has 9.
     */
    private void updateAddPhotoBtnState() {
        if (mMaxPhotoNum > mPhotoCollection.size()) {
            mPhotoMultiGroup.setAddingButtonEnabled(true);
        }
        else {
            mPhotoMultiGroup.setAddingButtonEnabled(false);
        }
    }

    /**
     * Records the mode first, because the pad only appears in the observer callback once the
     * keyboard has closed. When the keyboard is already hidden, the pad is shown right away.
     */
    private void switchInputPad(InputMode inputMode) {
        mInputMode = inputMode;
        switch (inputMode) {
            case Keyboard:
                showKeyboard();
                break;
            case AddPhoto:
                if (mIsSoftKeyboardShown) {
                    ViewUtil.hideKeyboard(this);
                }
                else {
                    showPhotoPad();
                }
                break;
            case Emotion:
                if (mIsSoftKeyboardShown) {
                    ViewUtil.hideKeyboard(this);
                }
                else {
                    showEmotionPad();
                }
                break;
            case BigEmotion:
                if (mIsSoftKeyboardShown) {
                    ViewUtil.hideKeyboard(this);
                }
                else {
                    showBigEmotionPad();
                }
                break;
        }
    }

    /**
     * Leaves the emotion pad and the big emotion container hidden, so only the photo group shows
     * below the editor.
     */
    private void showPhotoPad() {
        mEmotionPad.setVisibility(View.GONE);
        mBigEmotionContainer.setVisibility(View.GONE);
        mPhotoMultiGroupContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all three pads. The keyboard is only asked to open when the observer has not already
     * seen it shown.
     */
    private void showKeyboard() {
        mEmotionPad.setVisibility(View.GONE);
        mBigEmotionContainer.setVisibility(View.GONE);
        mPhotoMultiGroupContainer.setVisibility(View.GONE);
        if (!mIsSoftKeyboardShown) {
            ViewUtil.showKeyboard(this);
        }
    }

    /**
     * The emotion pad writes into mContentEdit through registerEditText, so emotions picked here
     * become part of the text.
     */
    private void showEmotionPad() {
        mPhotoMultiGroupContainer.setVisibility(View.GONE);
        mBigEmotionContainer.setVisibility(View.GONE);
        mEmotionPad.setVisibility(View.VISIBLE);
    }

    /**
     * The container holds both the big emotion pad and its preview; updateBigEmotion decides which
     * of the two is visible.
     */
    private void showBigEmotionPad() {
        mPhotoMultiGroupContainer.setVisibility(View.GONE);
        mBigEmotionContainer.setVisibility(View.VISIBLE);
        mEmotionPad.setVisibility(View.GONE);
    }

    /**
     * Builds the exit-confirm and publish dialogs by tag. Their buttons call back into the
     * activity to store or drop the draft, or to turn privacy back on.
     */
    class RecordDialogController extends DialogController {

        public RecordDialogController(Activity hostActivity) {
            super(hostActivity);
        }

        @Override
        public Dialog prepareDialog(String tag, Object... params) {
            // Yes keeps the draft and No discards it together with the photo files; both then go
            // back through onBackPressed. Cancel stays on the screen.
            if (tag.equals(DIALOG_EXIT_CONFIRM)) {
                return getYesNoCancelDialog(tag, getString(R.string.label_attention),
                        getString(R.string.msg_whether_store), getString(R.string.label_ok),
                        getString(R.string.label_no), getString(R.string.label_cancel), true,
                        new UtilDialogCallback() {

                            @Override
                            public void onYes(DialogInterface dialog) {
                                super.onYes(dialog);
                                // Stores before going back, so the current text and photos are in
                                // the draft that the next onCreate restores.
                                CreateRecordActivity.this.storeRecordContent();
                                CreateRecordActivity.this.onBackPressed();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                super.onCancel(dialog);
                            }

                            @Override
                            public void onNo(DialogInterface dialog) {
                                super.onNo(dialog);
                                // Drops the draft and deletes the files of the attached photos
                                // before leaving.
                                CreateRecordActivity.this.dropDraft();
                                CreateRecordActivity.this.deleteRecordPhoto();
                                CreateRecordActivity.this.onBackPressed();
                            }
                        });
            }
            else if (tag.equals(DIALOG_PUBLISH)) {
                // Yes keeps the record public; No checks the privacy button again.
                return getYesNoDialog(tag, getString(R.string.label_attention),
                        getString(R.string.msg_publish_record), getString(R.string.label_ok),
                        getString(R.string.label_no), true, new UtilDialogCallback() {

                            @Override
                            public void onYes(DialogInterface dialog) {
                                super.onYes(dialog);
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                super.onCancel(dialog);
                            }

                            @Override
                            public void onNo(DialogInterface dialog) {
                                super.onNo(dialog);
                                // Checking it again fires onCheckedChanged with true, which tracks
                                // "record.private" and shows no dialog.
                                mPrivacyBtn.setChecked(true);
                            }
                        });
            }
            else {
                // Only the two tags above are supported.
                throw new UnHandledException("Unknown dialog tag");
            }
        }
    }

}
