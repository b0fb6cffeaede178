/*
 * Shows one record, looked up by the server id passed in the intent: its author, time, privacy
 * lock, comment count, text and photos. It then loads the record's comments from the server and
 * lets the user add, reply to and delete comments, or delete the whole record. Each server call is
 * a CgiTask run through WnsDelegate, and its TaskListener updates the views and the locally saved
 * Record when the call finishes. A SoftKeyboardObserver and mLastInputMode together decide whether
 * the soft keyboard or the emotion pad is showing under the comment box. When the activity pauses,
 * it broadcasts a change if the comment count differs from the count at load.
 */
package com.tencent.loverzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.RichContent;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.model.record.Comment;
import com.tencent.loverzone.model.record.Record;
import com.tencent.loverzone.util.GenericTextWatcher;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.view.AvatarView;
import com.tencent.loverzone.view.PhotoGroupView;
import com.tencent.loverzone.view.RecordCommentView;
import com.tencent.loverzone.view.emotion.EmotionManager;
import com.tencent.loverzone.view.emotion.EmotionPad;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskManager;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.DateUtil;
import com.tencent.snslib.util.JsonUtil;
import com.tencent.snslib.util.StringUtil;
import com.tencent.snslib.util.ViewUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.SoftKeyboardObserver;
import com.tencent.snslib.view.dialog.DialogController;
import com.tencent.snslib.view.dialog.SimpleDialogController;
import com.tencent.snslib.view.gif.GifDrawableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.record_detail)
public class RecordDetailActivity extends RoboActivity implements PhotoGroupView.OnPhotoGroupItemClickListener,
		View.OnClickListener, SoftKeyboardObserver.OnSoftKeyboardToggledListener {
	/**
	 * Which input surface the user last chose for the comment box; mLastInputMode stays null until
	 * the first switch, so before then dispatchTouchEvent hides neither surface.
	 */
	private enum InputMode {
		Keyboard, Emotion
	}

	public static final String EXTRA_RECORD_SERVER_ID = "extra_record_id";
	public static final String EXTRA_RECORD_SHOW_COMMENTS = "extra_record_show_comments";
	/**
	 * Tag given to the photo group's loading tasks, so that onDestroy can cancel all of them at
	 * once.
	 */
	public static final String TASK_TAG_RECORD_DETAIL_PICS = "TASK_TAG_RECORD_DETAIL_PICS";

	private static final String DIALOG_REMOVE_CONFIRM = "dialog_remove_confirm";
	private static final String DIALOG_REMOVE_COMMENT_CONFIRM = "dialog_remove_comment_confirm";
	/**
	 * Enforced through the GenericTextWatcher attached in onCreate.
	 */
	private static final int MAX_COMMENT_LENGTH = 140;

	@Inject
	private ActivityRouter mActivityRouter;

	@InjectView(R.id.navbar)
	private NavBar mNavBar;
	@InjectView(R.id.img_avatar)
	private AvatarView mAvatarImage;
	@InjectView(R.id.text_nick)
	private TextView mNickNameText;
	@InjectView(R.id.text_time)
	private TextView mTimeText;
	@InjectView(R.id.text_reply_count)
	private TextView mReplyCountText;		//评论计数
	@InjectView(R.id.text_content)
	private TextView mContentText;
	@InjectView(R.id.photo_group)
	private PhotoGroupView mPhotoGroupView;
	@InjectView(R.id.progress_pull)
	private ProgressBar mPullCommentsProgress;
	@InjectView(R.id.group_comments)
	private LinearLayout mCommentsGroup;
	@InjectView(R.id.btn_emotion)
	private ImageButton mEmotionBtn;				//切换到表情板
	@InjectView(R.id.emotion_pad)
	private EmotionPad mEmotionPad;					//表情板

	@InjectView(R.id.root_view)
	private LinearLayout mRootView;
	@InjectView(R.id.scroll_record_detail)
	private ScrollView mScrollContainer;
	@InjectView(R.id.record_container)
	private RelativeLayout mRecordContainer;
	//评论编辑框
	@InjectView(R.id.group_input_comment)
	private LinearLayout mCommentInputBar;			//评论输入栏
	@InjectView(R.id.input_comment)
	private EditText mCommentInput;					//输入框
	@InjectView(R.id.btn_send)
	private Button mSendBtn;						//发送按钮
	@InjectView(R.id.progress_send)
	private ProgressBar mSendProgress;

	/**
	 * Loaded in onCreate and set to null after a successful record delete; isRecordCommentChanged
	 * checks for null because of that.
	 */
	private Record mRecord;
	private SoftKeyboardObserver mSoftKeyboardObserver;
	private InputMode mLastInputMode;
	/**
	 * Used for the comment-delete confirmation and for the progress dialog while a record is being
	 * deleted.
	 */
	private RemoveDialogController mDialogController;
	/**
	 * While non-null, sendText sends the input as a reply to this comment instead of as a new
	 * comment; endSending(true) and a tap on the record container clear it.
	 */
	private RecordCommentView mSendingCommentView;		//当前准备要回复的评论
	private RecordCommentView mDeletingCommentView;
	/**
	 * Kept because the send listener overwrites the returned Comment's content with this text
	 * before showing it.
	 */
	private String mSendingCommentContent;				//当前发送的评论内容
	/**
	 * When true, the keyboard is shown once comments finish loading; the first time the keyboard
	 * appears, the flag is cleared.
	 */
	private boolean mShowCommentsOnStart;				//界面加载完后，是否显示评论
	/**
	 * Snapshot of commentNum at load time, compared in onPause to decide whether to broadcast a
	 * comment change.
	 */
	private int mOldCommentNum;

	private TextView.OnEditorActionListener mKeyInputListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	// A null event comes from an IME action such as Done; for hardware key events only
        	// ACTION_UP sends, so a down/up pair sends the text once. Returning true consumes
        	// every event either way.
        	if (event == null || event.getAction() == android.view.KeyEvent.ACTION_UP) {
        		sendText();
			}
			return true;
		}
	};

	// 获取评论
	private CgiTask.CgiResponseProcessor<List<Comment>> pullCommentsResProcessor = new CgiTask.CgiResponseProcessor<List<Comment>>() {
		@Override
		public List<Comment> processResponse(CgiTask task, JSONObject responseJson) {
			// Only the "data" field of the response is parsed as the comment list.
			List<Comment> result = Comment.fromJsonToList(responseJson
					.optString("data"));
			if (!Checker.isEmpty(result)) {
				TSLog.d("Received %d Comments", result.size());
			}
			return result;
		}
	};
	private TaskListener<List<Comment>> mPullCommentsListener = new TaskListener<List<Comment>>() {
		@Override
		public void onTaskStart() {
			// The comment group stays hidden while loading and is shown again only if at least one
			// comment arrives.
			mCommentsGroup.setVisibility(View.GONE);
			mPullCommentsProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskProgressUpdated(int max, int progress) {
		}

		@Override
		public void onTaskFinished(List<Comment> result) {
			mPullCommentsProgress.setVisibility(View.GONE);
			if (!Checker.isEmpty(result)) {
				mCommentsGroup.setVisibility(View.VISIBLE);
				for (Comment comment : result) {
					RecordCommentView commentView = new RecordCommentView(RecordDetailActivity.this);
					commentView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.record_comment_margin_top), 0, 0);
					commentView.setComment(comment);
					commentView.setRecord(mRecord);
					// Long-pressing the comment opens the reply/delete menu built in
					// onCreateContextMenu.
					RecordDetailActivity.this.registerForContextMenu(commentView);
					mCommentsGroup.addView(commentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			// Opening with EXTRA_RECORD_SHOW_COMMENTS set brings up the keyboard only after the
			// comments are in place.
			if (mShowCommentsOnStart) {
				ViewUtil.showKeyboard(RecordDetailActivity.this);
			}
		}

		@Override
		public void onTaskCancelled(List<Comment> result) {
			mPullCommentsProgress.setVisibility(View.GONE);
		}

		@Override
		public void onTaskFailed(List<Comment> result, TaskException ex) {
			mPullCommentsProgress.setVisibility(View.GONE);
			Toast.makeText(RecordDetailActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	//评论发送后，添加评论
	private CgiTask.CgiResponseProcessor<Comment> mSendCommentWnsResProcessor = new CgiTask.CgiResponseProcessor<Comment>() {
        @Override
        public Comment processResponse(CgiTask task, JSONObject responseJson) {
            // The whole response JSON, not a "data" field, is mapped onto a single Comment.
            return JsonUtil.fromJson(responseJson.toString(), Comment.class);
        }
    };
    private TaskListener<Comment> mSendCommentListener = new TaskListener<Comment>() {
        @Override
        public void onTaskStart() {
            startSending();
        }

        @Override
        public void onTaskProgressUpdated(int max, int progress) {
        }

        @Override
        public void onTaskFinished(Comment result) {
            // The count is raised locally and saved instead of being fetched again; for example, 3
            // becomes 4 on screen and in storage, and onPause then sees 4 != mOldCommentNum.
            mRecord.commentNum++;
            mRecord.save();
            mReplyCountText.setText(Integer.toString(mRecord.commentNum));
            // The view shows exactly the text the user sent, whatever content the response
            // carried.
            result.content = mSendingCommentContent;
            mCommentsGroup.setVisibility(View.VISIBLE);
            RecordCommentView commentView = new RecordCommentView(RecordDetailActivity.this);
			commentView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.record_comment_margin_top), 0, 0);
            commentView.setComment(result);
            commentView.setRecord(mRecord);
            RecordDetailActivity.this.registerForContextMenu(commentView);
            mCommentsGroup.addView(commentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            endSending(true);
        }

        @Override
        public void onTaskCancelled(Comment result) {
            // A cancelled send still passes true, so the input is cleared, the reply target
            // dropped and the keyboard hidden, as on success.
            endSending(true);
        }

        @Override
        public void onTaskFailed(Comment result, TaskException ex) {
            endSending(false);
            Toast.makeText(RecordDetailActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    private TaskListener<Void> mDeleteRecordListener = new TaskListener<Void>() {

		@Override
		public void onTaskStart() {
			mDialogController.showProgressDialog(getString(R.string.label_deleting));
		}

		@Override
		public void onTaskFinished(Void result) {
			// Setting mRecord to null makes isRecordCommentChanged return false, so the onPause
			// that follows finish() sends no comment-changed broadcast for a deleted record.
			mRecord.delete();
			mRecord = null;
			mDialogController.dismissProgressDialog();
			// 广播动态已删除
			Intent intent = new Intent("intent_record_removed");
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RecordDetailActivity.this);
			lbm.sendBroadcast(intent);

			finish();
		}

		@Override
		public void onTaskFailed(Void result, TaskException ex) {
			mDialogController.dismissProgressDialog();
			Toast.makeText(RecordDetailActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onTaskCancelled(Void result) {
		}

		@Override
		public void onTaskProgressUpdated(int max, int progress) {
		}
	};

	private TaskListener<Void> mDeleteCommentListener = new TaskListener<Void>() {


		@Override
		public void onTaskStart() {

		}

		@Override
		public void onTaskProgressUpdated(int max, int progress) {

		}

		@Override
		public void onTaskFinished(Void aVoid) {
			// Mirrors the add path: the count drops, is saved and redisplayed, and the comment
			// group is hidden once it reaches zero.
			mRecord.commentNum--;
			mRecord.save();
			mReplyCountText.setText(Integer.toString(mRecord.commentNum));
			if (mRecord.commentNum == 0) {
				mCommentsGroup.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTaskCancelled(Void aVoid) {

		}

		@Override
		public void onTaskFailed(Void aVoid, TaskException ex) {
			Toast.makeText(RecordDetailActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the app environment is not ready, the user is routed to LoadingActivity with start-up
		// code 2, and none of the views below are set up.
		if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.putExtra("extra_start_up_activity", 2);
			mActivityRouter.startActivityInNewTask(intent);
		} else {
			// init views
			mNavBar.setupFromActivity(this);
			mDialogController = new RemoveDialogController(this);
			mSoftKeyboardObserver = new SoftKeyboardObserver(mRootView, this);
			mShowCommentsOnStart = getIntent().getBooleanExtra(EXTRA_RECORD_SHOW_COMMENTS, false);

			String recordId = getIntent().getStringExtra(EXTRA_RECORD_SERVER_ID);
			mRecord = Record.getRecordByServerId(recordId);
			// An unknown or missing id is logged and the activity closes without loading anything.
			if (mRecord == null) {
				TSLog.e("Can't load record by server id = %s.", recordId == null ? "null" : recordId);
				finish();
			} else {
				mOldCommentNum = mRecord.commentNum;
				mRecordContainer.setOnClickListener(this);
				mSendBtn.setOnClickListener(this);
				mEmotionBtn.setOnClickListener(this);
				mEmotionPad.registerEditText(mCommentInput);
				mNavBar.getRightBtn().setOnClickListener(this);
				mCommentInput.setOnEditorActionListener(mKeyInputListener);
				new GenericTextWatcher(mCommentInput, 3).setMaxLength(MAX_COMMENT_LENGTH);

				mPhotoGroupView.setOnPhotoGroupItemClickListener(this);
				// Photo loads are tagged with TASK_TAG_RECORD_DETAIL_PICS so that onDestroy can
				// cancel them.
				mPhotoGroupView.setContentStorage(TASK_TAG_RECORD_DETAIL_PICS, mRecord.getPreviewContentStorages());

				//如果帖子第一个内容是动态表情，那么显示的图片支持动画播放
				List<RichContent> richContents = mRecord.getRichContents();
				// GIF playback is turned on only when the first rich content is a dynamic-type
				// emoji; a record with no rich content leaves the setting as it is.
				if(!Checker.isEmpty(richContents)){
					RichContent rc = richContents.get(0);
					if(	"emoji".equals(rc.type) &&
						ServerEnum.EmotionType.Dynamic.index() == rc.emoType){
						mPhotoGroupView.setSupportGifPlay(true);
					}else{
						mPhotoGroupView.setSupportGifPlay(false);
					}
				}

				mAvatarImage.setAvatar(mRecord.uin);
				final MainPageStatus st = MainPageStatus.loadCachedMainPageStatus();
				// The sex comes from the cached main page status; anything other than SEX_FEMALE
				// gets the male nick colour.
				boolean isAGirl = st.getSexByUin(mRecord.uin) == MainPageStatus.SEX_FEMALE;
				mNickNameText.setTextColor(isAGirl ? getResources().getColor(
						R.color.record_comment_female_nick) : getResources().getColor(
						R.color.record_comment_male_nick));
				// The nickname is shortened with the width limit 6, the same limit used for
				// comment nicknames in this class.
				mNickNameText.setText(StringUtil.getElipseStringWide2(mRecord.nickName, 6));

				//时间
				mTimeText.setText(DateUtil.formatDateTime(mRecord.time));
				//判断隐私
				Drawable rightDrawable =
					(ServerEnum.RecordPrivacy.Private.index() == mRecord.privacy)
						? getResources().getDrawable(R.drawable.ic_lock)
						: null;
				// The lock icon is drawn to the right of the time only for private records;
				// passing null otherwise clears any earlier icon.
				mTimeText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);

				//评论计数
				mReplyCountText.setText(Integer.toString(mRecord.commentNum));
				//帖子内容
				if (Checker.isEmpty(mRecord.content)) {
					mContentText.setVisibility(View.GONE);
				} else {
					mContentText.setText(EmotionManager.encodeTextWithEmotion(mRecord.content));
				}

				// The comment pull starts only after every view above is filled in, and
				// mPullCommentsListener adds the results under the record.
				CgiTask<List<Comment>> pullCommentsTask = new CgiTask<List<Comment>>("sweet_share_getcomment");
				pullCommentsTask.setCgiResponseProcessor(pullCommentsResProcessor);
				pullCommentsTask.addParam("id", mRecord.serverId);
				pullCommentsTask.addTaskListener(this.mPullCommentsListener);
				WnsDelegate.execute(pullCommentsTask);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells listeners which record, by local id, now has a different comment count.
		if (isRecordCommentChanged()) {
			Intent intent = new Intent("intent_record_comment_changed");
			intent.putExtra("EXTRA_LOCAL_ID", mRecord.localId);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared GIF drawable cache and stops any photo loads still running for this
		// screen.
		GifDrawableFactory.clearCache();
		TaskManager.cancelByTag(TASK_TAG_RECORD_DETAIL_PICS);
	}

	private boolean isRecordCommentChanged() {
		if (mRecord != null && mRecord.commentNum != mOldCommentNum) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only comment views get a menu, with a reply item and a delete item headed by the
		// shortened commenter nickname.
		if (v instanceof RecordCommentView) {
			RecordCommentView commentView = (RecordCommentView)v;
			menu.setHeaderTitle(getString(R.string.title_comment,
					StringUtil.getElipseStringWide2(commentView.getComment().nickName, 6)));
			menu.add(0, R.id.menu_reply_comment, 0, R.string.label_reply);
			menu.add(0, R.id.menu_delete_comment, 0, R.string.label_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		// The menu info is cast to RecordCommentView, so both handled items act on the
		// long-pressed comment view.
		RecordCommentView view = (RecordCommentView)item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menu_reply_comment:
			// Replying only records the target and changes the hint; the reply is sent later by
			// sendText.
			mSendingCommentView = view;
			ViewUtil.showKeyboard(this);
			final Comment comment = view.getComment();

			String hint = getString(R.string.label_reply_comment, StringUtil.getElipseStringWide2(comment.nickName, 6));
			mCommentInput.setHint(hint);

			break;
		case R.id.menu_delete_comment:
			// Deleting first asks for confirmation; the dialog's yes callback calls removeMe on
			// this view.
			mDeletingCommentView = view;
			mDialogController.showDialog(DIALOG_REMOVE_COMMENT_CONFIRM);
			break;
		default:
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	//当点击了键盘以外的区域，隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch outside the input bar in keyboard mode hides the keyboard, and a touch outside
		// the pad in emotion mode hides the pad. In every case the event is still dispatched
		// normally.
		if (InputMode.Keyboard == mLastInputMode &&
			ViewUtil.checkIfTouchOutsideOfView(mCommentInputBar, event)) {
			ViewUtil.hideKeyboard(this);
		} else if (InputMode.Emotion == mLastInputMode &&
			ViewUtil.checkIfTouchOutsideOfView(mEmotionPad, event)) {
			mEmotionPad.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_navbar_right:
			StatUtil.trackEvent("record.delete");
			// A fresh controller is built here, while the record-delete listener shows its
			// progress dialog through mDialogController.
			RemoveDialogController dialogController = new RemoveDialogController(this);
			dialogController.showDialog(DIALOG_REMOVE_CONFIRM);
			break;
		case R.id.btn_emotion:
			// Toggles between pad and keyboard; when mLastInputMode is null it switches to the
			// emotion pad.
			switchInputPad(InputMode.Emotion == mLastInputMode ? InputMode.Keyboard : InputMode.Emotion);
			break;
		//TAG:用户点击发送消息
		case R.id.btn_send:
			sendText();
			break;
		case R.id.record_container:
			// Tapping the record body cancels a pending reply and restores the default hint.
			if (mSendingCommentView != null) {
				mSendingCommentView = null;
				mCommentInput.setHint(getString(R.string.label_add_comment));
			}
			break;
		default:
			break;
		}
	}

	//返回时上报统计
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatUtil.trackEvent("record.detail.back");
	}

	private void switchInputPad(InputMode mode) {
		mLastInputMode = mode;
		// When the keyboard is up, switching to the emotion pad only hides the keyboard. The pad
		// appears later in onSoftKeyboardToggled, once the observer reports the keyboard hidden
		// while the mode is Emotion, so the two are never shown together.
		if (InputMode.Emotion.equals(mode)) {
			if (mSoftKeyboardObserver.isSoftKeyboardShown()) {	// 输入法显示着，先hide输入法
				ViewUtil.hideKeyboard(this);
			} else {
				mEmotionPad.setVisibility(View.VISIBLE);
				mEmotionBtn.setImageResource(R.drawable.btn_keyboard);
			}
		} else {
			// Keyboard mode shows the keyboard if needed and always hides the pad and restores the
			// emotion icon.
			if (!mSoftKeyboardObserver.isSoftKeyboardShown()) {
				ViewUtil.showKeyboard(this);
			}
			mEmotionPad.setVisibility(View.GONE);
			mEmotionBtn.setImageResource(R.drawable.btn_emotion);
		}
	}

	//输入框发送消息
	private void sendText() {
		// Input that is empty after trimming is ignored. A reply sends the trimmed text and resets
		// the hint here, while a new comment sends the untrimmed text.
		if (!Checker.isEmpty(mCommentInput.getText().toString().trim())) {
			if (mSendingCommentView != null) {
				mSendingCommentView.sendReply(mCommentInput.getText().toString().trim());
				mCommentInput.setHint(getString(R.string.label_add_comment));
			} else {
				sendComment(mCommentInput.getText().toString());
			}
		}
	}

	//新增评论
	private void sendComment(String content) {
		// Stored so that onTaskFinished can show the sent text on the new comment view.
		mSendingCommentContent = content;
		CgiTask<Comment> sendCommentTask = new CgiTask<Comment>("sweet_share_comment_add");
		sendCommentTask.addParam("id", mRecord.serverId);
		sendCommentTask.addEncodedParam("content", content);
		sendCommentTask.addTaskListener(mSendCommentListener);
		sendCommentTask.setCgiResponseProcessor(mSendCommentWnsResProcessor);
		WnsDelegate.execute(sendCommentTask);
	}

	//评论发送中
	public void startSending() {
		mSendBtn.setVisibility(View.GONE);
		mSendProgress.setVisibility(View.VISIBLE);
	}

	//评论发送结束后的动作
	public void endSending(boolean success) {
		// The send button returns in both outcomes, but only success clears the reply target and
		// input, scrolls down and hides the keyboard.
		mSendBtn.setVisibility(View.VISIBLE);
		mSendProgress.setVisibility(View.GONE);
		if (success) {
			mSendingCommentView = null;
			// 滚动到最底边
			scrollToBottom();

			mCommentInput.setText("");
			ViewUtil.hideKeyboard(this);
		}
	}

	private void scrollToBottom() {
		// Posted so that the scroll runs after the newly added comment view has been laid out.
		mScrollContainer.post(new Runnable() {
			@Override
			public void run() {
				mScrollContainer.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onAddPhotoButtonClick(View sender) {
	}

	@Override
	public void onItemClick(PhotoGroupView sender, View view, ContentStorage photoContentStorage, int index) {
		// If any rich content is an emoji, nothing opens. Otherwise the full-size storages of all
		// contents are passed to PictureViewer with the tapped index and the record text as
		// description.
		List<RichContent> richContents = mRecord.getRichContents();
		if(!Checker.isEmpty(richContents)){
			ArrayList<ContentStorage> storages = new ArrayList<ContentStorage>(richContents.size());
			for(RichContent rt : richContents){
				//如果包含表情，那么不需要使用图片浏览器查看图片
				if(rt.type.equals("emoji")){
					return;
				}
				storages.add(rt.getContentStorageForFullSizeImage());
			}
			Intent intent = new Intent(this, PictureViewer.class);
			intent.putExtra("extra_storage_list", storages);
			intent.putExtra("extra_image_index", index);
			intent.putExtra("extra_photo_desc", mRecord.content);
			startActivity(intent);
		}
	}

	@Override
	public void onSoftKeyboardToggled(boolean isShown, int w, int h) {
		// Whenever the keyboard appears, the mode becomes Keyboard and the view scrolls down, and
		// the start-up flag is cleared so that later comment loads do not reopen it.
		if (isShown) {
			switchInputPad(InputMode.Keyboard);
			scrollToBottom();
			mShowCommentsOnStart = false;
		} else if (InputMode.Emotion == mLastInputMode) {
			mEmotionPad.setVisibility(View.VISIBLE);
			mEmotionBtn.setImageResource(R.drawable.btn_keyboard);
		}
	}

	/**
	 * Builds the two yes/no dialogs for deleting the record or a comment; any other dialog id is
	 * passed to the base controller.
	 */
	class RemoveDialogController extends SimpleDialogController {

		public RemoveDialogController(Activity activity) {
			super(activity);
		}

		@Override
		public Dialog prepareDialog(String dialogId, Object... extraInfo) {
			Dialog dialog;
			if (DIALOG_REMOVE_CONFIRM.equals(dialogId)) {
				dialog = getYesNoDialog(DIALOG_REMOVE_CONFIRM,
						getString(R.string.label_attention),
						getString(R.string.label_record_remove_confirm),
						getString(R.string.label_yes), getString(R.string.label_no),
						true, new DialogController.UtilDialogCallback() {
							@Override
							public void onYes(DialogInterface dialog) {
								// The delete request is sent only when the record has a server id;
								// otherwise choosing yes does nothing.
								if (!Checker.isEmpty(mRecord.serverId)) {
									CgiTask<Void> deleteRecordTask = new CgiTask<Void>("sweet_share_del");
									deleteRecordTask.addParam("id", mRecord.serverId);
									deleteRecordTask.addTaskListener(mDeleteRecordListener);
									WnsDelegate.execute(deleteRecordTask);
								}
							}
						});
			} else if (DIALOG_REMOVE_COMMENT_CONFIRM.equals(dialogId)) {
				dialog = getYesNoDialog(DIALOG_REMOVE_COMMENT_CONFIRM,
						getString(R.string.label_attention),
						getString(R.string.label_record_remove_comment_confirm),
						getString(R.string.label_yes), getString(R.string.label_no),
						true, new DialogController.UtilDialogCallback() {
							@Override
							public void onYes(DialogInterface dialog) {
								// The view chosen from the context menu removes itself, and
								// mDeleteCommentListener then updates the count.
								if (mDeletingCommentView != null) {
									mDeletingCommentView.removeMe(mDeleteCommentListener);
								}
							}
						});
			} else {
				dialog = super.prepareDialog(dialogId, extraInfo);
			}
			return dialog;
		}
	}
}
