/*
 * Renders either an anniversary card or a defend-lover score card, captures the on-screen views
 * into a JPEG, and shares it to the WeChat timeline or passes it to AnniversaryShareEditActivity.
 * onCreate picks the mode from the intent extras. A server id selects anniversary mode; otherwise
 * a score extra is required. In anniversary mode, onResume starts a CgiTask. The task's JSON goes
 * through processResponse, which updates mElapsedYears or mRealLoveAnniversary, and then
 * onTaskFinished rebuilds the views. The first click builds the share image, and later clicks
 * reuse it from mShareImage.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Anniversary;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.RecommendAnniversary;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.util.ServerTime;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.cache.storage.TempStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.IntentUtil;
import com.tencent.snslib.util.JsonUtil;
import com.tencent.snslib.util.ViewUtil;
import com.tencent.snslib.view.NavBar;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(value = (R.layout.anniversary_share))
public class AnniversaryShareActivity extends RoboActivity implements View.OnClickListener,
        TaskListener<Anniversary>, CgiTask.CgiResponseProcessor<Anniversary> {
    /**
     * Intent extra keys read in onCreate; the anniversary server id decides which of the two modes
     * the screen runs in.
     */
    public final static String EXTRA_ANNIVERSARY_SERVER_ID = "extra_anniversary_server_id";
    public final static String EXTRA_DEFEND_LOVER_SCORE = "extra_defend_lover_score";
    public final static String EXTRA_ANNIVERSARY_NAME = "extra_anniversary_name";
    public static final String APP_ID_RELEASE = "YOUR_WECHAT_APP_ID";
    public static final String APP_ID_DEBUG = "YOUR_WECHAT_DEBUG_APP_ID";
    public final static String EXTRA_DEFEND_LOVER_RANK = "extra_defend_lover_rank";
    /**
     * Created only in onCreate's initialized branch and used by shareToWechat.
     */
    private IWXAPI api;
    @Inject
    private ActivityRouter mActivityRouter;

    @InjectView(value = R.id.navbar)
    private NavBar mNavBar;

    @InjectView(value = R.id.title)
    private ViewGroup mTitle;

    /**
     * Cached snapshot file; onClick fills it on the first click and later clicks reuse it, so the
     * image reflects the views at that first click.
     */
    private File mShareImage = null;

    @InjectView(value = R.id.share_wechat)
    private ViewGroup mShareWechat;

    @InjectView(value = R.id.share_qzone)
    private ViewGroup mShareQzone;

    @InjectView(value = R.id.head_container)
    private ViewGroup mHeadContainer;
    @InjectView(value = R.id.share_bottom)
    private ImageView mShareBottom;

    @InjectView(value = R.id.arrived_container)
    private ViewGroup mArrivedContainer;

    @InjectView(value = R.id.label_head_pairname)
    private TextView mPairname;
    @InjectView(value = R.id.label_arrived)
    private TextView mLabelArrived;

    @InjectView(value = R.id.text_name)
    private TextView mNameText;
    @InjectView(value = R.id.text_date)
    private TextView mDateText;

    private Anniversary mAnniversary;

    /**
     * Set by processResponse only when the fetched detail is the real love anniversary and
     * mAnniversary is the system-created one; setupAnniversaryView then shows its name and date
     * instead.
     */
    private Anniversary mRealLoveAnniversary;

    @InjectView(value = R.id.defend_container)
    private ViewGroup mDefendLayout;

    @InjectView(value = R.id.label_defend_count)
    private TextView mDefendCountTv;

    /**
     * Holds -1 when the score extra is absent, which makes defend mode finish immediately.
     */
    private int mScore;

    private String mShareTitle;
    private String mShareContent;
    private String mTitleText;
    private String mShareHint;

    /**
     * Stays null when the app environment is not initialized, which is what makes onResume skip
     * loading.
     */
    private ServerEnum.ShareType mShareType;
    private int mRank;

    /**
     * 纪念日的已经过去了的年数
     */
    private int mElapsedYears = 0;

    /**
     * Side length of the square box the anniversary thumbnail is fitted into before being sent
     * with the WeChat message.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Minimum value of getWXAppSupportAPI below which shareToWechat shows a version warning toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an uninitialized environment, the loading screen is started in a new task and none
        // of the views, listeners or share fields below are set up.
        if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("extra_start_up_activity", 0);
            mActivityRouter.startActivityInNewTask(intent);
        } else {
            api = WXAPIFactory.createWXAPI(this, APP_ID_RELEASE, false);

            mNavBar.setupFromActivity(this);

            String anniversaryServerId = getIntent().getStringExtra(EXTRA_ANNIVERSARY_SERVER_ID);

            // -1 is the default for both score and rank; only the score is checked for it.
            mScore = getIntent()
                    .getIntExtra(EXTRA_DEFEND_LOVER_SCORE, -1);
            mRank = getIntent().getIntExtra(EXTRA_DEFEND_LOVER_RANK, -1);

            if (anniversaryServerId != null) {
                mAnniversary = Anniversary.getAnniversaryByServerId(anniversaryServerId);
                // Builds a minimal record from the intent when none is stored locally; the type
                // comes from the numeric server id, so a non-numeric id makes Long.valueOf throw
                // NumberFormatException.
                if (mAnniversary == null) {
                    // 特殊处理刚建立的时候，没有本地化
                    mAnniversary = new Anniversary();
                    mAnniversary.type = Anniversary.getTypeIDFromServerID(Long.valueOf(anniversaryServerId));
                    mAnniversary.serverId = anniversaryServerId;
                    mAnniversary.name = getIntent().getStringExtra(EXTRA_ANNIVERSARY_NAME);
                }
                mShareType = ServerEnum.ShareType.Anniversary;
                mTitleText = getString(R.string.title_anniversary_share);
                mShareTitle = getString(R.string.msg_share_anniversary_title);
                mShareContent = getString(R.string.msg_share_anniversary_content);
                // Birthdays get their own share hint; every other anniversary type uses the
                // generic one.
                mShareHint = mAnniversary.isBirthday() ? getString(R.string.hint_anniversary_bir_share) : getString(R.string.hint_anniversary_share);

                mDefendLayout.setVisibility(View.GONE);
                // Runs before any server data arrives, so mElapsedYears is still 0 here;
                // onTaskFinished calls it again with fetched values.
                setupAnniversaryView();

            } else {
                // Without a server id or a score, there is nothing to show.
                if (mScore == -1) {
                    finish();
                    return;
                }
                mShareType = ServerEnum.ShareType.DefendLover;
                mTitleText = getString(R.string.title_defend_lover);
                mShareTitle = getString(R.string.msg_share_defend_title);
                mShareContent = getString(R.string.msg_share_defend_content);
                mShareHint = getString(R.string.hint_anniversary_game_share);

                mDefendLayout.setVisibility(View.VISIBLE);
                mDefendCountTv.setText(Integer.toString(mScore));
                // Defend mode hides every anniversary section, so only mDefendLayout is visible
                // and captured.
                mShareBottom.setVisibility(View.GONE);
                mHeadContainer.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                mArrivedContainer.setVisibility(View.GONE);
                mNavBar.setTitle(mTitleText);

                Drawable wave = null;
                Drawable info = null;
                MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
                wave = getResources().getDrawable(R.drawable.denfend_share_info2);
                // Background and left drawable follow the cached gender flag; the right drawable
                // is the same for both.
                if (!status.isMeAGirl()) {
                    mDefendLayout.setBackgroundResource(R.drawable.bg_defend_boy);
                    info = getResources().getDrawable(R.drawable.denfend_share_info1);
                } else {
                    mDefendLayout.setBackgroundResource(R.drawable.bg_defend_girl);
                    info = getResources().getDrawable(R.drawable.denfend_share_info3);
                }

                // setCompoundDrawables draws with the bounds already set on each drawable, so both
                // are given their intrinsic minimum size first.
                info.setBounds(0, 0, info.getMinimumWidth(), info.getMinimumHeight());
                wave.setBounds(0, 0, wave.getMinimumWidth(), wave.getMinimumHeight());

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // 按照设计图的比例设置高度
                int scalarLayoutHeight = (int) (dm.widthPixels * 0.684);
                double scalar = (double) dm.widthPixels / 640.0;
                FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, (int) (160.0f * scalar));
                tvLp.setMargins(0, ViewUtil.dip2px(5), 0, ViewUtil.dip2px(2));
                tvLp.gravity = Gravity.RIGHT;
                mDefendCountTv.setLayoutParams(tvLp);
                mDefendCountTv.setCompoundDrawables(info, null, wave, null);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        scalarLayoutHeight);
                lp.gravity = Gravity.RIGHT;
                mDefendLayout.setLayoutParams(lp);

            }

            // Both share buttons route to onClick, which tells them apart by view id.
            mShareQzone.setOnClickListener(this);
            mShareWechat.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from the share-edit screen, so the detail is
        // fetched again each time.
        if (mShareType == ServerEnum.ShareType.Anniversary && mAnniversary != null) {
            if (mAnniversary.isLoveAnniversary()) {
                // Love anniversaries are queried with fixed parameters rather than this record's
                // own type and server id.
                getLoveAnniversaryDetail();
            } else {
                CgiTask<Anniversary> loadAnniversaryTask = new CgiTask<Anniversary>("sweet_memorialday_get_detail");
                loadAnniversaryTask.addParam("type", String.valueOf(mAnniversary.type));
                loadAnniversaryTask.addParam("subtype", mAnniversary.serverId);
                loadAnniversaryTask.setCgiResponseProcessor(this);
                loadAnniversaryTask.addTaskListener(this);
                WnsDelegate.execute(loadAnniversaryTask);
            }
        }
    }

    /**
     * Requests the Default-type detail with subtype "1"; processResponse then uses
     * isRealLoveAnniversary on the reply to decide whether it becomes mRealLoveAnniversary or
     * overwrites mAnniversary.
     */
    private void getLoveAnniversaryDetail() {
        CgiTask<Anniversary> loadAnniversaryTask = new CgiTask<Anniversary>("sweet_memorialday_get_detail");
        loadAnniversaryTask.addParam("type", String.valueOf(ServerEnum.AnniversaryType.Default.index()));
        loadAnniversaryTask.addParam("subtype", "1");
        loadAnniversaryTask.setCgiResponseProcessor(this);
        loadAnniversaryTask.addTaskListener(this);
        WnsDelegate.execute(loadAnniversaryTask);
    }

    /**
     * Fills the anniversary card from mAnniversary, plus mRealLoveAnniversary when set, and
     * rebuilds the arrived label from mElapsedYears.
     */
    private void setupAnniversaryView() {
        mPairname.setText("♥" + Utils.getNickEllipsized() + "&" + Utils.getLoverNickEllipsized() + "♥");

        mTitle.setVisibility(View.VISIBLE);
        mArrivedContainer.setVisibility(View.VISIBLE);

        makeArrivedLayout();

        mNameText.setText(mAnniversary.name);
        mDateText.setText(mAnniversary.getDateString(getString(R.string.format_date)));
        // The real love anniversary's name and date replace those of a system-created record only
        // after processResponse has stored one.
        if (mAnniversary.isLoveAnniversary() && mAnniversary.isSystemCreateLoveAnniversary()
                && mRealLoveAnniversary != null) {
            mNameText.setText(mRealLoveAnniversary.name);
            mDateText.setText(mRealLoveAnniversary.getDateString(getString(R.string.format_date)));
        }
    }

    /**
     * The label defaults to the elapsed-years text. Birthdays always show a birthday greeting.
     * Wedding and other types switch to a special text only at 0 years.
     */
    private void makeArrivedLayout() {
        String labelArrived = getString(R.string.label_x_years, mElapsedYears);
        // 生日
        if (mAnniversary.isBirthday()) {
            mArrivedContainer.setBackgroundResource(R.drawable.bg_anniversary_cell_share_birthday);
            labelArrived = getString(R.string.happy_birthday);
        } else if (mAnniversary.isLoveAnniversary()) {
            mArrivedContainer.setBackgroundResource(R.drawable.bg_anniversary_cell_share_love);
            // For a love anniversary that is not the real one, the label comes from the recommend
            // entry whose name matches.
            if (mAnniversary.isRealLoveAnniversary()) {
                labelArrived = getString(R.string.label_x_years, mElapsedYears);
            } else {
                MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
                // The cached main page status list is preferred; the recommend dictionary is
                // searched only when that list is missing or empty. If no name matches, the years
                // label stays.
                if (status.memoralday != null && !Checker.isEmpty(status.memoralday.recommend)) {
                    for (RecommendAnniversary rec : status.memoralday.recommend) {
                        if (rec.name.equals(mAnniversary.name)) {
                            labelArrived = getString(R.string.msg_recommend_tips, rec.count, rec.desc);
                            break;
                        }
                    }
                } else {
                    List<RecommendAnniversary> recList = RecommendAnniversary.getRecommendDict();
                    if (recList != null) {
                        for (RecommendAnniversary rec : recList) {
                            if (rec.name.equals(mAnniversary.name)) {
                                labelArrived = getString(R.string.msg_recommend_tips, rec.count, rec.desc);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (mAnniversary.isWeddingAnniversary()) {
            mArrivedContainer.setBackgroundResource(R.drawable.bg_anniversary_cell_share_wedding);
            if (mElapsedYears == 0) {
                labelArrived = getString(R.string.happy_wedding);
            }
        } else {
            mArrivedContainer.setBackgroundResource(R.drawable.bg_anniversary_cell_share_normal);
            if (mElapsedYears == 0) {
                labelArrived = getString(R.string.record_today);
            }
        }

        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the horizontal padding is reapplied after the background is chosen.
        mArrivedContainer.setPadding(
                getResources().getDimensionPixelSize(R.dimen.anniversary_detail_bar_margin),
                0,
                getResources().getDimensionPixelSize(R.dimen.anniversary_detail_bar_margin),
                0);

        mLabelArrived.setText(labelArrived);
    }

    /**
     * Runs before onTaskFinished, so the fields it sets are in place when the card is rebuilt. For
     * a non-real record, mElapsedYears is the current-year minus the anniversary year; for
     * example, an anniversary three calendar years back gives 3. The detail is then copied into
     * mAnniversary and saved.
     */
    @Override
    public Anniversary processResponse(CgiTask task, JSONObject root) {
        Anniversary detail = JsonUtil.fromJson(root.optString("memoralday"), Anniversary.class);
        if (detail.isRealLoveAnniversary() && mAnniversary.isSystemCreateLoveAnniversary()) {
            mRealLoveAnniversary = detail;
            mRealLoveAnniversary.save();
        } else {
            // 更新本地纪念日并保存
            mElapsedYears = ServerTime.currentDateMidnight().getYear() - detail.getGregorianDate().getYear();
            mAnniversary.copyValues(detail);
            mAnniversary.save();
        }
        return detail;
    }

    @Override
    public void onTaskStart() {
        mNavBar.getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskProgressUpdated(int totalSize, int currentSize) {

    }

    @Override
    public void onTaskCancelled(Anniversary result) {

    }

    @Override
    public void onTaskFinished(Anniversary result) {
        // Rebuilds the card using the values processResponse has just stored.
        mNavBar.getProgressBar().setVisibility(View.GONE);
        setupAnniversaryView();
    }

    @Override
    public void onTaskFailed(Anniversary result, TaskException exception) {
        mNavBar.getProgressBar().setVisibility(View.GONE);
        // Failure leaves the card as onCreate set it up and reports the exception message in a
        // short toast.
        Toast.makeText(this,
                getString(R.string.msg_load_anniversary_failed, exception.getMessage()),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // When this screen is the only activity in its task, the anniversary list is opened first
        // so that closing it does not leave the task empty.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, AnniversaryListActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Image creation depends on the mode. If it fails, the crop method has already shown a
        // toast, so the click just returns.
        if (Checker.isEmpty(mShareImage)) {
            if (mShareType == ServerEnum.ShareType.Anniversary) {
                mShareImage = cropShareImage();
            }
            if (mShareType == ServerEnum.ShareType.DefendLover) {
                mShareImage = cropDefendImage();
            }
        }
        if (Checker.isEmpty(mShareImage)) {
            return;
        }

        // The intent is only used by the second share branch; the WeChat path sends the image
        // directly.
        Intent intent = new Intent(this, AnniversaryShareEditActivity.class);
        switch (v.getId()) {
            case R.id.share_wechat:
                shareToWechat();
                break;
            case R.id.share_qzone:
                // Hands the snapshot path and all share texts to the edit screen; the share type
                // is passed as its index value.
                intent.putExtra("EXTRA_FILE", mShareImage.getAbsolutePath());
                intent.putExtra("EXTRA_SHARE_TITLE", mTitleText);
                intent.putExtra("EXTRA_HINT_TEXT", mShareHint);
                intent.putExtra("EXTRA_SHARE_CONTENT_TITLE", mShareTitle);
                intent.putExtra("EXTRA_SHARE_CONTENT", mShareContent);
                intent.putExtra("EXTRA_SHARE_TYPE", mShareType.index());
                IntentUtil.startActivityWrapper(this, intent);
                break;
            default:
                break;
        }
    }

    /**
     * Registers the app id, then checks that WeChat is installed and that the image file exists.
     * The version check only warns; sharing still proceeds when the version is low.
     */
    private void shareToWechat() {
        api.registerApp(APP_ID_RELEASE);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, R.string.msg_wechat_uninstall, Toast.LENGTH_LONG).show();
        } else {
            if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(this, R.string.msg_wechat_version_fail, Toast.LENGTH_LONG).show();
            }
            if (!mShareImage.exists()) {
                Toast.makeText(this, R.string.msg_share_pic_notfount, Toast.LENGTH_LONG).show();
            } else {

                WXMediaMessage.IMediaObject mediaObj;
                StringBuilder builder = new StringBuilder();
                // Defend mode shares a web page whose query carries the gender flag (F or M), the
                // score and the rank; anniversary mode shares the image file itself.
                if (mShareType == ServerEnum.ShareType.DefendLover) {
                    mediaObj = new WXWebpageObject();
                    builder.append("http://share.example/appimg/sweet/mobile/weixin/baoweizhan.html?&sex=");
                    MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
                    builder.append((status.isMeAGirl() ? "F" : "M"));
                    builder.append("&num=");
                    builder.append(mScore);
                    builder.append("&rank=");
                    builder.append(mRank);

                    ((WXWebpageObject) mediaObj).webpageUrl = builder.toString();

                    TSLog.d("Share to URL :: %s", ((WXWebpageObject) mediaObj).webpageUrl);

                } else {
                    String filePath = mShareImage.getAbsolutePath();
                    mediaObj = new WXImageObject();
                    ((WXImageObject) mediaObj).setImagePath(filePath);
                }

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = mediaObj;
                // For defend mode, the title is a gendered string formatted with score and rank;
                // otherwise the anniversary share title is used.
                msg.title = (mShareType != ServerEnum.ShareType.DefendLover) ? mShareTitle : (MainPageStatus.loadCachedMainPageStatus().isMeAGirl() ? getString(R.string.msg_defend_lover_wechat_share_girl, mScore, mRank) : getString(R.string.msg_defend_lover_wechat_share_boy, mScore, mRank));
                msg.description = mShareContent;
                // Defend thumbnails come from a bundled drawable. Anniversary thumbnails are
                // decoded from the snapshot and fitted to THUMB_SIZE, but only when the file is
                // valid and memory preparation for 800x800 succeeds; otherwise no thumbnail is
                // attached.
                if (mShareType == ServerEnum.ShareType.DefendLover) {
                    msg.thumbData = BitmapUtil.storeBitmapToByteArray(BitmapUtil.loadBitmapFromResources(getResources(), (MainPageStatus.loadCachedMainPageStatus().isMeAGirl() ? R.drawable.ic_wechat_share_girl : R.drawable.ic_wechat_share_boy)), 85);
                } else {
                    if (BitmapUtil.isValidImageFile(mShareImage) && BitmapCache.prepareMemoryBeforeLoadBitmap(800, 800)) {
                        Bitmap bmp = BitmapCache.loadBitmap(mShareImage.getAbsolutePath(), mShareImage, THUMB_SIZE,
                                THUMB_SIZE,
                                BitmapUtil.ResizeMode.Fit);
                        if (bmp != null) {
                            msg.thumbData = BitmapUtil.storeBitmapToByteArray(bmp, 85);
                        }
                    }
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // Posts to the timeline scene rather than to a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }
    }

    /**
     * Produces a request tag of the type followed by the current milliseconds, such as "img" plus
     * the millisecond count, or just the milliseconds when the type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Snapshots mDefendLayout at its laid-out size into a temporary JPEG at quality 85. A scale of
     * 1 leaves the matrix as identity. An unlaid-out view has zero size, and createBitmap rejects
     * zero dimensions.
     */
    private File cropDefendImage() {
        Bitmap result = null;
        Matrix matrix = new Matrix();
        float scaleRatio = 1;
        matrix.postScale(scaleRatio, scaleRatio);
        Paint paint = new Paint();

        File shareImage = new TempStorage("share", "jpg").getFile();

        int height = mDefendLayout.getHeight();
        int width = mDefendLayout.getWidth();

        BitmapCache.prepareMemoryBeforeLoadBitmap(width, height);
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The white fill keeps transparent areas of the views from turning black once saved as
        // JPEG, which has no alpha.
        canvas.drawColor(Color.WHITE);

        mDefendLayout.setDrawingCacheEnabled(true);
        if (mDefendLayout.getDrawingCache() == null) {
            Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
            return null;
        } else {
            canvas.drawBitmap(mDefendLayout.getDrawingCache(), matrix, paint);
        }
        mDefendLayout.setDrawingCacheEnabled(false);

        BitmapUtil.storeBitmapToFile(result, shareImage, 85);
        // The bitmap is recycled once written, since only the file is kept.
        result.recycle();

        return shareImage;
    }

    /**
     * Stacks four views vertically into one JPEG, using the head container's width. For example,
     * with heights 300, 80, 200 and 120, the image is 700 pixels tall, and the title, arrived and
     * bottom views are drawn at y = 300, 380 and 580.
     */
    private File cropShareImage() {

        Bitmap result = null;
        Matrix matrix = new Matrix();
        float scaleRatio = 1;
        matrix.postScale(scaleRatio, scaleRatio); // 长和宽放大缩小的比例
        Paint paint = new Paint();

        File shareImage = new TempStorage("share", "jpg").getFile();

        int height =
                mHeadContainer.getHeight() + mTitle.getHeight()
                        + mArrivedContainer.getHeight() + mShareBottom.getHeight();
        int width = mHeadContainer.getWidth();

        BitmapCache.prepareMemoryBeforeLoadBitmap(width, height);
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        mHeadContainer.setDrawingCacheEnabled(true);
        // Each view's drawing cache is checked before drawing; a missing cache aborts the whole
        // image with a toast and returns null.
        if (mHeadContainer.getDrawingCache() == null) {
            Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
            return null;
        } else {
            canvas.drawBitmap(mHeadContainer.getDrawingCache(), matrix, paint);
        }
        mHeadContainer.setDrawingCacheEnabled(false);

        mTitle.setDrawingCacheEnabled(true);
        if (mTitle.getDrawingCache() == null) {
            Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
            return null;
        } else {
            canvas.drawBitmap(mTitle.getDrawingCache(),
                    0,
                    mHeadContainer.getHeight(),
                    paint);
        }
        mTitle.setDrawingCacheEnabled(false);

        mArrivedContainer.setDrawingCacheEnabled(true);
        if (mArrivedContainer.getDrawingCache() == null) {
            Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
            return null;
        } else {
            canvas.drawBitmap(mArrivedContainer.getDrawingCache(),
                    0,
                    mHeadContainer.getHeight() + mTitle.getHeight(),
                    paint);
        }
        mArrivedContainer.setDrawingCacheEnabled(false);

        mShareBottom.setDrawingCacheEnabled(true);
        if (null == mShareBottom.getDrawingCache()) {
            Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
            return null;
        } else {
            canvas.drawBitmap(mShareBottom.getDrawingCache(),
                    0,
                    mHeadContainer.getHeight() + mTitle.getHeight()
                            + mArrivedContainer.getHeight(),
                    paint);
        }
        mShareBottom.setDrawingCacheEnabled(false);

        BitmapUtil.storeBitmapToFile(result, shareImage, 85);
        result.recycle();

        return shareImage;

    }
}
