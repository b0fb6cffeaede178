/*
 * Runs a shake-to-poke screen: the accelerometer counts shakes, each counted shake drops three
 * animated hearts, and a pause after shaking sends one poke message whose text and image come from
 * time-period or shake-count settings. Startup reads both setting lists, loads locally saved wave
 * totals and then asks the server for fresh ones, and builds a star, cloud and sprite scene in a
 * DrawableHolderView. When the send succeeds the scene switches to its "sent" look, totals and the
 * used period are saved to user preferences, and a polling runnable opens or returns to the chat
 * screen once the last heart has landed. A failed send re-arms the sensor and clears the hearts,
 * so the user can shake again.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.AppConfigHelper;
import com.tencent.loverzone.model.BizConfig;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.Message;
import com.tencent.loverzone.model.PokeInfo;
import com.tencent.loverzone.util.ServerTime;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.view.BitmapDrawableHolder;
import com.tencent.loverzone.view.DrawableHolder;
import com.tencent.loverzone.view.DrawableHolderView;
import com.tencent.loverzone.wns.GetPokeInfoTask;
import com.tencent.loverzone.wns.SendMessageTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.WakeLocker;
import com.tencent.snslib.view.NavBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_poke)
public class PokeActivity extends RoboActivity implements SensorEventListener,
        TaskListener<Message>, AnimatorListener, OnClickListener {
    
    private static final int VIBRATOR_DURATION = 500;
    private static final int ANIMATION_START_DELAY = 300;
    private static final int POST_DELAY = 200;
    /**
     * Milliseconds without a new counted shake after which shaking is treated as finished and the
     * poke is sent.
     */
    private static final int SEND_POKE_DELAY = 900;
    /**
     * Minimum absolute x-axis acceleration (m/s²) for a reading to take part in shake counting.
     */
    private static final float THRESHOLD = 9;
    /**
     * Maps each cloud drawable id to its position as fractions of screen width and height; the
     * same keys later find the cloud's holder and animator.
     */
    private static final SparseArray<PointF> CLOUD_POSITION = new SparseArray<PointF>(3);
    /**
     * Base id for the stars; star i gets id STAR_ID_HEAD + i, so hideStar and the animator map can
     * find it.
     */
    private static final int STAR_ID_HEAD = 0x1111;
    
    public static final String FMT_HH_MM = "HH:mm";
    public static final String FMT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    /**
     * The trailing space lets an "HH:mm" time be appended directly to form a "yyyy-MM-dd HH:mm"
     * string.
     */
    public static final String FMT_YYYY_MM_DD = "yyyy-MM-dd ";
    
    static {
        CLOUD_POSITION.append(R.drawable.img_cloud_a, new PointF(0.27f, 0.55f));
        CLOUD_POSITION.append(R.drawable.img_cloud_b, new PointF(0.84f, 0.24f));
        CLOUD_POSITION.append(R.drawable.img_cloud_c, new PointF(1f, 0.62f));
    }
    
    /**
     * Wall-clock time of the last counted shake; 0 means no shake has been counted since the
     * sensor was registered.
     */
    private long mLastUpdate = 0;
    /**
     * Highest absolute x reading in the current rising swing; reset to 0 once a shake is counted.
     */
    private float mLastX;
    private Handler mHandler = new Handler();
    /**
     * Shakes counted in the current attempt; it is sent as the poke count and added to the wave
     * totals.
     */
    private int mShakeTimes;
    private BitmapDrawableHolder mSpriteHolder;
    private DrawableHolder mColorMaskHolder;
    /**
     * Endless star and cloud animators keyed by holder id, so pinnedCloud can end cloud ones and
     * onDestroy can cancel all.
     */
    private SparseArray<Animator> mAnimators = new SparseArray<Animator>();
    /**
     * Becomes true when the final heart of onStopShaking lands; mTryToOpenChat waits on it.
     */
    private boolean mIsAnimStopped;
    /**
     * Set once a poke is sent; onResume then resumes the chat check instead of the period board.
     */
    private boolean mIsPokeSent;
    /**
     * Server time of the first counted shake; sendPoke matches it against periods and it is stored
     * as the consumed-period timestamp.
     */
    private DateTime mShakingStartTime;
    private Animator mShakingGuideAnimator;
    private Random mRandom;
    private PokeInfo mPokeInfo;
    private PopupWindow mPopupWindow;
    private TextView mTotalWaves, mMaxWaves, mEqualToSitup;
    /**
     * Name of the period whose message was chosen, set only when a period matched; onTaskFinished
     * then marks it as used for today.
     */
    private String mPeriodName;
    /**
     * Both lists are filled once by parsePokeConfig and sorted in descending order (priority and
     * count), so the first match in a scan wins.
     */
    private List<PokePeriodConfig> mPokePeriodConfig;
    private List<PokeCountLevel> mPokeCountConfig;
    
    @InjectView(R.id.flop_container)
    private DrawableHolderView mRenderView;
    @Inject
    private ActivityRouter mActivityRouter;
    @Inject
    private Vibrator mVibrator;
    @Inject
    private SensorManager mSensorManager;
    @InjectView(R.id.navbar)
    private NavBar mNavbar;
    @InjectView(R.id.desc_board)
    private LinearLayout mDescBoard;
    @InjectView(R.id.label_time)
    private TextView mLabelTime;
    @InjectView(R.id.label_name)
    private TextView mLabelName;
    @InjectView(R.id.container_root)
    private ViewGroup mRootView;
    @InjectView(R.id.btn_info)
    private Button mBtnInfo;
    
    /**
     * Receives the server's wave statistics; only the entry whose uin equals the signed-in account
     * replaces mPokeInfo and is written to preferences.
     */
    private TaskListener<List<PokeInfo>> mPokeInfoTask = new TaskListener<List<PokeInfo>>() {

        @Override
        public void onTaskStart() {
            // Do nothing.
            
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int currentSize) {
            // Do nothing.
            
        }

        @Override
        public void onTaskFinished(List<PokeInfo> result) {
            if (!Checker.isEmpty(result)) {
                for (PokeInfo info : result) {
                    if (info.uin.equals(WnsDelegate.getUin())) {
                        mPokeInfo = info;
                        savePokeInfo();
                        break;
                    }
                }
            }
            
        }

        @Override
        public void onTaskCancelled(List<PokeInfo> result) {
            // Do nothing.
            
        }

        @Override
        public void onTaskFailed(List<PokeInfo> result, TaskException e) {
            // Do nothing.
            
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without an initialized environment the loading screen is started and none of this
        // screen's state or UI is set up.
        if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            mActivityRouter.startActivityInNewTask(intent);
        } else {
            // Seeded with the clock; it drives the random placement, size, tilt, delay and landing
            // height of each heart.
            mRandom = new Random(System.currentTimeMillis());
            mPokeInfo = new PokeInfo();
            uploadPokeInfo();
            parsePokeConfig();
            setupUI();
        }
    }
    
    /**
     * Fills mPokeInfo from preferences first so the info bar has values at once, then starts the
     * server request that may overwrite them.
     */
    private void uploadPokeInfo() {
        loadPokeInfo();
        GetPokeInfoTask task = new GetPokeInfoTask();
        task.addTaskListener(mPokeInfoTask);
        WnsDelegate.execute(task);
        
    }
    
    /**
     * Total waves and the best single attempt are kept in user preferences, so the info bar shows
     * them before the server answers.
     */
    private void savePokeInfo() {
        Utils.getUserPreferences().edit().putLong("key_poke_total_waves", mPokeInfo.waves).commit();
        Utils.getUserPreferences().edit().putInt("key_poke_max_waves", mPokeInfo.max).commit();
    }
    
    private void loadPokeInfo() {
        mPokeInfo.waves = Utils.getUserPreferences().getLong("key_poke_total_waves", 0);
        mPokeInfo.max = Utils.getUserPreferences().getInt("key_poke_max_waves", 0);
    }
    
    private void setupUI() {
        mNavbar.setupFromActivity(this);
        mBtnInfo.setOnClickListener(this);
        // The consumed-period list is valid only for the day stored with it; on a new day it is
        // cleared so every period can be used again.
        if (!isTodayConsumePeriod()) {
            clearConsumedPeriod();
        }
        
        // Starts the period board loop; onResume removes and posts it again, so only one copy
        // keeps running.
        mHandler.post(mCheckTimePeriod);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Full-display bounds, used as the base for the fractional star and cloud positions and
        // for the sprite's centre.
        Rect rect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        setupStar(rect);
        setupCloudLayer(rect);
        setupSprite(rect);
    }
    
    private void setupCloudLayer(Rect rect) {
        int size = CLOUD_POSITION.size();
        for (int i = 0; i < size; i++) {
            PointF pos = CLOUD_POSITION.valueAt(i);
            int resId = CLOUD_POSITION.keyAt(i);
            BitmapDrawableHolder cloudHolder = BitmapDrawableHolder.create(this,
                    resId);
            // The holder id equals the drawable id, which is how pinnedCloud looks the holder up
            // later.
            cloudHolder.setId(resId);
            cloudHolder.setAnchorPoint(1, 0.5f);
            cloudHolder.setX(pos.x * rect.width());
            cloudHolder.setY(pos.y * rect.height());
            mRenderView.addHolder(cloudHolder);

            // Each cloud bobs 10 px up and back every 400 ms until pinnedCloud or onDestroy ends it.
            // Animators are keyed by resource id for that lookup.
            ObjectAnimator animator = ObjectAnimator.ofFloat(cloudHolder, "y",
                    cloudHolder.getY(), cloudHolder.getY() - 10);
            animator.setDuration(400);
            animator.setStartDelay(i * 50);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimators.append(resId, animator);
            animator.start();
        }
    }
    
    /**
     * Stops each cloud's bobbing; SparseArray orders keys ascending, so the cloud with the largest
     * resource id is removed and the others switch to the pinned image.
     */
    private void pinnedCloud() {
        int size = CLOUD_POSITION.size();
        for (int i = 0; i < size; i++) {
            int id = CLOUD_POSITION.keyAt(i);
            Animator animator = mAnimators.get(id);
            if (animator != null) {
                animator.end();
            }
            
            BitmapDrawableHolder holder = (BitmapDrawableHolder) mRenderView.findHolderById(id);
            if (holder != null) {
                if (CLOUD_POSITION.size() - 1 == i) {
                    mRenderView.removeHolder(holder);
                } else {
                    holder.setDrawable(getResources().getDrawable(R.drawable.img_cloud_pinned));
                }
            }
        }
    }
    
    private void setupSprite(Rect rect) {
        MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
        // The sprite shows the partner: a user flagged as a girl sees the boy image, otherwise the
        // girl image.
        if (mainPageStatus.isMeAGirl()) {
            mSpriteHolder = BitmapDrawableHolder
                    .create(this, R.drawable.img_poke_boy1);
        } else {
            mSpriteHolder = BitmapDrawableHolder.create(this,
                    R.drawable.img_poke_girl1);
        }

        mSpriteHolder.setAnchorPoint(0.5f, 0.5f);
        mSpriteHolder.setX(rect.centerX());
        mSpriteHolder.setY(rect.centerY());
        mRenderView.addHolder(mSpriteHolder);
        
    }
    
    /**
     * Adds one heart at the top edge and drops it with a bounce; isLastShaking marks the single
     * heart from onStopShaking that ends the scene.
     */
    private void fallHeart(final boolean isLastShaking) {
        int w = mRenderView.getWidth();
        int h = mRenderView.getHeight();
        BitmapDrawable heartFly = (BitmapDrawable) getResources().getDrawable(
                R.drawable.img_heart);
        BitmapDrawableHolder heartHolder = new BitmapDrawableHolder(heartFly);
        heartHolder.setId(R.id.heart_holder);
        heartHolder.setAnchorPoint(0.5f, 0.5f);
        // Random layout: x is in [0, width), scale runs from 0.7 to under 1.5, and tilt is 0 to 19
        // degrees one way or 0 to 29 the other.
        heartHolder.setX(mRandom.nextInt(w));
        heartHolder.setY(0);
        heartHolder.setScale(0.7f + mRandom.nextFloat() * 0.8f);
        heartHolder.setRotation(mRandom.nextBoolean() ? mRandom.nextInt(20) : -mRandom.nextInt(30));
        mRenderView.addHolder(heartHolder);
        
        ObjectAnimator animator = ObjectAnimator.ofFloat(heartHolder, "y",
                heartHolder.getY(), h - (mRandom.nextInt(210) + 30));
        if (!isLastShaking) {
            // Ordinary hearts wait 200 to 1000 ms before falling, which staggers the three hearts
            // from each shake.
            animator.setStartDelay((long) (200 + mRandom.nextFloat() * 800));
        }
        animator.setDuration(2200);
        animator.setInterpolator(new BounceInterpolator());
        animator.addListener(new AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                // Only the heart from onStopShaking drives mIsAnimStopped. It has no start delay,
                // so its fall marks the end of the scene for mTryToOpenChat.
                if (isLastShaking) {
                    mIsAnimStopped = false;
                }
                
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLastShaking) {
                    mIsAnimStopped = true;
                }
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
        });
        animator.start();
    }
    
    private void clearAllHeart() {
        BitmapDrawableHolder holder;
        // Every heart shares the id R.id.heart_holder, so the loop keeps looking up and removing
        // hearts until none remains.
        while ((holder = (BitmapDrawableHolder) mRenderView.findHolderById(R.id.heart_holder)) != null) {
            mRenderView.removeHolder(holder);
        }
    }
    
    private void setupUserGuideLayer(Rect rect) {
        mColorMaskHolder = new DrawableHolder();
        Drawable colorMask = new ColorDrawable(getResources().getColor(
                R.color.press_mask));
        colorMask.setBounds(0, 0, rect.width(), rect.height());
        mColorMaskHolder.setDrawable(colorMask);
        mRenderView.addHolder(mColorMaskHolder);

        DrawableHolder shakingGuideHolder = new BitmapDrawableHolder(
                (BitmapDrawable) getResources().getDrawable(
                        R.drawable.img_poke_guide));
        shakingGuideHolder.setAnchorPoint(0.5f, 0.5f);
        shakingGuideHolder.setX(rect.centerX());
        shakingGuideHolder.setY(rect.centerY());
        shakingGuideHolder.setRotation(20);
        shakingGuideHolder.setAlpha(255);
        mRenderView.addHolder(shakingGuideHolder);

        mShakingGuideAnimator = AnimatorInflater.loadAnimator(this,
                R.animator.phone_shaking);
        mShakingGuideAnimator.setTarget(shakingGuideHolder);
        mShakingGuideAnimator.setStartDelay(ANIMATION_START_DELAY);
        mShakingGuideAnimator.addListener(this);
        mShakingGuideAnimator.start();
    }
    
    /**
     * One row per star: x and y as fractions of the screen, base scale, and rotation in degrees;
     * 11 rows give 11 stars.
     */
    private final float[][] STAR_CONFIG = { 
        {0.07f, 0.5f, 0.5f, 20},
        {0.13f, 0.27f, 0.9f, 60},
        {0.14f, 0.66f, 0.4f, 80},
        {0.24f, 0.41f, 0.5f, 45},
        {0.32f, 0.2f, 0.4f, 30},
        
        {0.55f, 0.18f, 0.8f, 75},
        {0.69f, 0.62f, 0.4f, 120},
        {0.68f, 0.12f, 0.2f, 66},
        {0.8f, 0.76f, 1f, 90},
        {0.87f, 0.3f, 0.3f, 54},
        
        {0.93f, 0.46f, 0.6f, 0}
    };
    private void setupStar(Rect rect) {
        BitmapDrawable star = (BitmapDrawable) getResources().getDrawable(
                R.drawable.img_star);

        for (int i = 0; i < STAR_CONFIG.length; i++) {

            BitmapDrawableHolder starHolder = new BitmapDrawableHolder(star);
            // Star ids start at STAR_ID_HEAD, e.g. the fourth row gets STAR_ID_HEAD + 3, the key
            // hideStar and mAnimators use.
            starHolder.setId(STAR_ID_HEAD + i);
            starHolder.setAnchorPoint(0.5f, 0.5f);
            starHolder.setX(rect.width() * STAR_CONFIG[i][0]);
            starHolder.setY(rect.height() * STAR_CONFIG[i][1]);
            starHolder.setScale(STAR_CONFIG[i][2]);
            starHolder.setRotation(STAR_CONFIG[i][3]);
            mRenderView.addHolder(starHolder);

            // Each star pulses its scale up by 0.3 and back every 300 ms, until onDestroy cancels
            // it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(starHolder,
                    "scale", starHolder.getScaleX(), starHolder.getScaleX() + 0.3f);
            animator.setDuration(300);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimators.append(STAR_ID_HEAD + i, animator);
            animator.start();
        }

    }
    
    /**
     * Removes the star holders from the scene after a sent poke; their animators go on until
     * onDestroy cancels them.
     */
    private void hideStar() {
        for (int i = 0; i < STAR_CONFIG.length; i++) {
            DrawableHolder holder = mRenderView.findHolderById(
                    STAR_ID_HEAD + i);
            if (holder != null) {
                mRenderView.removeHolder(holder);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Holds the wake lock only while the screen is in the foreground, so the display stays on
        // during shaking.
        WakeLocker.acquire(this, false);
        registerSensorListener();
        // onPause removed both runnables: after a sent poke the chat is tried again, before it the
        // period board goes on updating.
        if (mIsPokeSent) {
            mHandler.removeCallbacks(mTryToOpenChat);
            mHandler.postDelayed(mTryToOpenChat, POST_DELAY);
        } else {
            mHandler.removeCallbacks(mCheckTimePeriod);
            mHandler.post(mCheckTimePeriod);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        WakeLocker.release();
        unregisterSensorListener();
        // Both runnables post themselves again, so they must be removed or they keep running after
        // the activity pauses. onResume posts again the one still due.
        mHandler.removeCallbacks(mTryToOpenChat);
        mHandler.removeCallbacks(mCheckTimePeriod);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stars and clouds repeat without end, so their animators are cancelled with the screen.
        for (int i = 0; i < mAnimators.size(); i++) {
            mAnimators.valueAt(i).cancel();
        }
    }
    
    private void unregisterSensorListener() {
        mSensorManager.unregisterListener(this);
        TSLog.v("[Poke]Unregister acceleration sensor.");
    }
    
    private void registerSensorListener() {
        Sensor sensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        TSLog.v("[Poke]Register accelerometer.");
        mSensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI);
        // Each registration starts a new attempt, so the shake count and the stop timer go back to
        // zero.
        mLastUpdate = 0l;
        mShakeTimes = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the x-axis counts; a shake is one swing whose absolute value rises above THRESHOLD
        // and then falls back.
        float x = sensorEvent.values[SensorManager.DATA_X];
        x = Math.abs(x);
        if (x > THRESHOLD) {
            // Example: readings 10, 12, 11 raise mLastX to 12, then 11 < 12 counts one shake and
            // resets mLastX to 0 for the next swing.
            if (x >= mLastX) {
                mLastX = x;
            } else {
                mLastUpdate = System.currentTimeMillis();
                TSLog.v("[Poke]Last x=%f, x=%f, shaking times=%d", mLastX, x, mShakeTimes);
                onShaken(++mShakeTimes);
                mLastX = 0;
            }
        }
        
        // Checked on every event once a shake has been counted; after 900 ms with no new shake,
        // the sensor is dropped first so no later readings add shakes.
        if (mLastUpdate > 0 && System.currentTimeMillis() - mLastUpdate >= SEND_POKE_DELAY) {
            unregisterSensorListener();
            onStopShaking();
        }
    }

    /**
     * The final heart, whose landing lets mTryToOpenChat go on, starts before the send request so
     * both run together.
     */
    private void onStopShaking() {
        fallHeart(true);
        sendPoke();
        TSLog.d("Stop shaking...");
    }
    
    private void onShaken(int times) {
        if (1 == times) {
            TSLog.d("Start shaking...");
            // Only the first shake of an attempt records the time that sendPoke matches against
            // period windows.
            mShakingStartTime = ServerTime.currentDateTime();
        }
        
        // Each counted shake adds three hearts, so 10 shakes put 30 hearts in the scene.
        for (int i = 0; i < 3; i++) {
            fallHeart(false);
        }
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Do nothing.
    }
    
    private void sendPoke() {
        // Nothing is sent if no shake was counted; the message comes from the first matching
        // period, else from the count levels.
        if (0 != mShakeTimes) {
            String image = null;
            String msg = null;
            Random random = new Random();
            if (!Checker.isEmpty(mPokePeriodConfig)) {
                for (PokePeriodConfig config : mPokePeriodConfig) {
                    // The first shake time must fall strictly inside a valid period window; the
                    // list's priority order makes the highest-priority period win.
                    if (config.validPeriod() && config.getStartTime().isBefore(mShakingStartTime)
                        && config.getEndTime().isAfter(mShakingStartTime)) {
                        
                        // A period already used today is skipped, so the next-priority period or
                        // the count levels can supply the message.
                        if (!isTodayConsumed(config.mName)) {
                            image = config.mImage;
                            msg = config.mMessages[random.nextInt(config.mMessages.length)];
                            mPeriodName = config.mName;
                            break;
                        }
                    }
                }
            }

            // Levels are sorted by count, highest first, so the first level reached wins; with
            // levels 50, 20 and 0, 33 shakes pick the 20 level.
            if (Checker.isEmpty(msg) && mPokeCountConfig != null) {
                for (int i = 0, len = mPokeCountConfig.size(); i < len; i++) {
                    PokeCountLevel level = mPokeCountConfig.get(i);
                    if (level != null && level.mMessages.length > 0
                            && mShakeTimes >= level.mCount) {
                        image = level.mImage;
                        msg = level.mMessages[random.nextInt(level.mMessages.length)];
                        break;
                    }
                }
            }
            
            // A missing message is sent as an empty string and a missing image as the literal
            // "nil".
            Message pokeMessage = Message.createPokeMessage(
                    mShakeTimes,
                    msg == null ? "" : msg,
                    image == null ? "nil" : image);
            SendMessageTask task = new SendMessageTask(pokeMessage);
            task.addTaskListener(this);
            WnsDelegate.execute(task);
        }
    }
    
    /**
     * One time-window setting: its name is the settings key, a random entry of mMessages is sent,
     * and mPrompt is shown on the description board.
     */
    class PokePeriodConfig {
        public String mName;
        public String mImage;
        public String[] mMessages;
        public String mPrompt;
        public int mPriority;
        public DateTime[] mPeriod = new DateTime[2];

        /**
         * A window counts only when both ends are set and the start is earlier than the end.
         */
        public boolean validPeriod() {
            return (mPeriod[0] != null && mPeriod[1] != null && mPeriod[0]
                    .isBefore(mPeriod[1]));
        }
        
        public void setStartTime(DateTime startTime) {
            this.mPeriod[0] = startTime;
        }
        
        public void setEndTime(DateTime endTime) {
            this.mPeriod[1] = endTime;
        }
        
        public DateTime getStartTime() {
            return mPeriod[0];
        }
        
        public DateTime getEndTime() {
            return mPeriod[1];
        }
    }
    
    /**
     * One shake-count tier: mCount is the minimum number of shakes needed for its image and
     * messages.
     */
    class PokeCountLevel {
        public int mCount;
        public String mImage;
        public String[] mMessages;
    }
    
    /**
     * Builds both lists only while they are still null; entries without "text" are dropped, and
     * each list is sorted in descending order.
     */
    private void parsePokeConfig() {
        if (mPokePeriodConfig == null) {
            mPokePeriodConfig = new ArrayList<PokePeriodConfig>();
            BizConfig config = AppConfigHelper.pickConfig("Poke_Period_Config");
            if (config != null && !config.isEmpty()) {
                Set<Map.Entry<String, HashMap<String, String>>> entries = config.items
                        .entrySet();
                Iterator<Map.Entry<String, HashMap<String, String>>> itr = entries.iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, HashMap<String, String>> entry = itr.next();
                    Map<String, String> values = entry.getValue();
                    int priority = 0;
                    try {
                        // A missing or non-numeric priority is logged and left at 0.
                        priority = Integer.valueOf(values.get("priority"));
                    } catch (NumberFormatException e) {
                        TSLog.i(e.getMessage());
                    }

                    String text = values.get("text");
                    String[] msg = null;
                    if (!Checker.isEmpty(text)) {
                        // The "text" value holds alternative messages separated by "|", e.g.
                        // "a|b|c" gives three choices.
                        msg = text.split("\\|");
                    }

                    if (!Checker.isEmpty(msg)) {
                        PokePeriodConfig item = new PokePeriodConfig();
                        item.mName = entry.getKey();
                        item.mImage = values.get("imgUrl");
                        item.mPrompt = values.get("prompt");
                        item.mMessages = msg;
                        item.mPriority = priority;

                        try {
                            DateTimeFormatter dtf = DateTimeFormat.forPattern(FMT_YYYY_MM_DD_HH_MM);
                            final String[] PERIOD_KEY = { "startTime", "endTime" };
                            for (int i = 0; i < PERIOD_KEY.length; i++) {
                                String time = values.get(PERIOD_KEY[i]);
                                if (!Checker.isEmpty(time)) {
                                    // A bare "HH:mm" value gets today's server date in front of
                                    // it; full "yyyy-MM-dd HH:mm" values are parsed as given.
                                    if (time.length() == FMT_HH_MM.length()) {
                                        time = ServerTime.currentDateTime()
                                                .toString(FMT_YYYY_MM_DD) + time;
                                    }
                                    item.mPeriod[i] = dtf.parseDateTime(time);
                                }
                            }
                            
                            // A window that crosses midnight is moved to the next day: start 22:00
                            // and end 01:00 make the end 01:00 on the following day.
                            if (item.mPeriod[0] != null && item.mPeriod[1] != null
                                    && item.mPeriod[0].isAfter(item.mPeriod[1])) {
                                item.mPeriod[1] = item.mPeriod[1].plusDays(1);
                            }

                            mPokePeriodConfig.add(item);
                        } catch (Exception e) {
                            TSLog.e(e.getMessage());
                        }

                    }
                }

                // Higher priority comes first; equal priorities keep their relative order, since
                // Collections.sort is stable.
                Collections.sort(mPokePeriodConfig, new Comparator<PokePeriodConfig>() {

                    @Override
                    public int compare(PokePeriodConfig config, PokePeriodConfig another) {
                        return config.mPriority < another.mPriority ? 1
                                : (config.mPriority > another.mPriority ? -1 : 0);
                    }
                });
            }
        }
        
        if (mPokeCountConfig == null) {
            mPokeCountConfig = new ArrayList<PokeActivity.PokeCountLevel>();
            BizConfig config = AppConfigHelper.pickConfig("Poke_Count_Config");
            if (config != null && !config.isEmpty()) {
                Set<Map.Entry<String, HashMap<String, String>>> entries = config.items
                        .entrySet();
                Iterator<Map.Entry<String, HashMap<String, String>>> itr = entries.iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, HashMap<String, String>> entry = itr.next();
                    Map<String, String> values = entry.getValue();
                    int count = 0;
                    try {
                        // The settings key itself is the shake count; a non-numeric key is logged
                        // and becomes 0, which any non-zero count reaches.
                        count = Integer.valueOf(entry.getKey());
                    } catch (NumberFormatException e) {
                        TSLog.i(e.getMessage());
                    }

                    String text = values.get("text");
                    String[] msg = null;
                    if (!Checker.isEmpty(text)) {
                        msg = text.split("\\|");
                    }

                    if (!Checker.isEmpty(msg)) {
                        PokeCountLevel item = new PokeCountLevel();
                        item.mCount = count;
                        item.mImage = values.get("imgUrl");
                        item.mMessages = msg;
                        mPokeCountConfig.add(item);
                    }
                }

                // Highest count first, so sendPoke's first match is the largest tier the shake
                // count reaches.
                Collections.sort(mPokeCountConfig, new Comparator<PokeCountLevel>() {

                    @Override
                    public int compare(PokeCountLevel config, PokeCountLevel another) {
                        return config.mCount < another.mCount ? 1
                                : (config.mCount > another.mCount ? -1 : 0);
                    }
                });
            }
        }
        
    }
    
    private Runnable mTryToOpenChat = new Runnable() {
        
        @Override
        public void run() {
            // mIsAnimStopped becomes true only when the last heart from onStopShaking lands. Until
            // then this re-posts itself every POST_DELAY ms.
            if (mIsAnimStopped) {
                // The entry second from the top of the back stack is the screen below this one; if
                // it is the chat screen, finishing returns to it without starting another copy.
                Object[] activities = ActivityRouter.getActivityBackStack();
                if (activities != null && activities.length > 1) {
                    Object topActivity = activities[activities.length - 2];
                    if (topActivity instanceof ChatActivity) {
                        finish();
                        return;
                    }
                }

                // 从其他Activity直接跳转到ChatActivity.
                startActivity(new Intent(PokeActivity.this, ChatActivity.class));
                finish();
            } else {
                mHandler.postDelayed(this, POST_DELAY);
            }
        }
    };
    
    private Runnable mCheckTimePeriod = new Runnable() {
        
        @Override
        public void run() {
            // With no period settings the board stays as it is and the loop is not posted again.
            if (!Checker.isEmpty(mPokePeriodConfig)) {
                for (PokePeriodConfig config : mPokePeriodConfig) {
                    if (config.validPeriod()) {
                        // Uses device time, not server time; the first active, unused period in
                        // priority order supplies the prompt and its "HH:mm~HH:mm" window.
                        if (config.getStartTime().isBeforeNow()
                                && config.getEndTime().isAfterNow() 
                                && !isTodayConsumed(config.mName)) {
                            mLabelName.setText(config.mPrompt);
                            mLabelTime.setText(config.getStartTime().toString(FMT_HH_MM)
                                    + "~" + config.getEndTime().toString(FMT_HH_MM));
                            mDescBoard.setVisibility(View.VISIBLE);
                            
                            // Re-checked every 400 ms so the board appears or hides as a window
                            // opens, closes or gets used.
                            mHandler.postDelayed(this, 400);
                            return;
                        }
                    }
                }
                
                mDescBoard.setVisibility(View.INVISIBLE);
                mHandler.postDelayed(this, 400);
            }
        }
    };
    
    private void showInfoBar() {
        // The popup and its three labels are built on the first tap only; later taps just refresh
        // the numbers.
        if (mPopupWindow == null) {
            LinearLayout popupWindowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.poke_info_bar, null);
            mPopupWindow = new PopupWindow(this);
            // A background drawable is set so that the outside-touchable popup closes when touched
            // outside.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.poke_info_bar_width));
            mPopupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.poke_info_bar_height));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setContentView(popupWindowView);
            
            mTotalWaves = (TextView) popupWindowView.findViewById(R.id.label_total_waves);
            mMaxWaves = (TextView) popupWindowView.findViewById(R.id.label_max_waves);
            mEqualToSitup = (TextView) popupWindowView.findViewById(R.id.label_equal_to_situp);
        }
        
        if (mPokeInfo != null) {
            mMaxWaves.setText(String.valueOf(mPokeInfo.max));
            // Integer division by 32, so 100 total waves show as 3.
            mEqualToSitup.setText(String.valueOf(mPokeInfo.waves / 32));
            mTotalWaves.setText(String.valueOf(mPokeInfo.waves));
        }
        
        mPopupWindow.showAsDropDown(mBtnInfo, getResources().getDimensionPixelSize(R.dimen.poke_info_x_offset), 0);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatUtil.trackEvent("missu.back");
    }
    
    // ----------------------------------------
    // 下面是Task回调逻辑.
    // ----------------------------------------
    
    @Override
    public void onTaskStart() {
        // Do nothing.
    }

    @Override
    public void onTaskProgressUpdated(int totalSize, int currentSize) {
        // Do nothing.
    }

    @Override
    public void onTaskFinished(Message message) {
        // Runs on a successful send and switches the scene to its "sent" look, using the second
        // sprite image for the same partner as in setupSprite.
        MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
        Drawable touchedPic = mainPageStatus.isMeAGirl() ? getResources()
                .getDrawable(R.drawable.img_poke_boy2) : getResources()
                .getDrawable(R.drawable.img_poke_girl2);
        mSpriteHolder.setDrawable(touchedPic);
        mRootView.setBackgroundResource(R.drawable.bg_poke_b);
        mIsPokeSent = true;
        // The period board loop stops here and onResume no longer restarts it once mIsPokeSent is
        // true.
        mHandler.removeCallbacks(mCheckTimePeriod);
        mDescBoard.setVisibility(View.INVISIBLE);
        
        hideStar();
        pinnedCloud();

        message.save();
        
        // Adds this attempt to the running total and keeps the best single count, e.g. 40 shakes
        // after a best of 35 makes 40 the new best.
        mPokeInfo.waves += mShakeTimes;
        if (mShakeTimes > mPokeInfo.max) {
            mPokeInfo.max = mShakeTimes;
        }
        savePokeInfo();
        
        // Marks the chosen period as used and stores the shake start time, which dates the
        // used-period list for isTodayConsumePeriod.
        if (!Checker.isEmpty(mPeriodName)) {
            addConsumedPeriod(mPeriodName);
            storePeriodTimestamp(mShakingStartTime);
            
            StatUtil.trackEvent("missu.send", 
                    new BasicNameValuePair("shake_period", mPeriodName));
        }
        
        // The chat check starts polling now and goes on once the last heart has landed.
        mHandler.postDelayed(mTryToOpenChat, POST_DELAY);
        mVibrator.vibrate(VIBRATOR_DURATION);
        
        // The tracked count is exact below 10, rounded down to tens below 200 (e.g. 47 becomes
        // "40"), and "200" for anything above.
        StatUtil.trackEvent("missu.send", 
                new BasicNameValuePair("shake_count",
                        mShakeTimes < 10 ? Integer.toString(mShakeTimes) :
                            (mShakeTimes < 200 ? Integer.toString(mShakeTimes - mShakeTimes % 10) : "200")));
    }

    @Override
    public void onTaskCancelled(Message message) {
        // Do nothing.
    }

    @Override
    public void onTaskFailed(Message task, TaskException ex) {
        // Registering the sensor again also resets the count, and clearing the hearts lets the
        // user start a fresh attempt.
        mShakeTimes = 0;
        Toast.makeText(this, getString(R.string.msg_poke_send_failed) + ex.getMessage(),
                Toast.LENGTH_SHORT).show();
        registerSensorListener();
        clearAllHeart();
    }
    
    // ----------------------------------------
    // 下面是动画相关逻辑.
    // ----------------------------------------
    
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == mShakingGuideAnimator) {
            mColorMaskHolder.setVisibility(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        
    }
    
    // ----------------------------------------
    // 下面是点击事件响应处理.
    // ----------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_info:
                showInfoBar();
                StatUtil.trackEvent("missu.info");
                break;
        }
    }
    
    // ----------------------------------------
    // 下面是帐号和时间段关联处理逻辑.
    // ----------------------------------------
    private void storePeriodTimestamp(DateTime timestamp) {
        // Nothing is stored when no shake time was recorded.
        if (timestamp != null) {
            Utils.getUserPreferences()
                    .edit()
                    .putLong("key_poke_period_timestamp", timestamp.getMillis())
                    .commit();
        }
    }
    
    private boolean isTodayConsumePeriod() {
        long time = Utils.getUserPreferences()
                .getLong("key_poke_period_timestamp", 0);
        
        // Both times are cut to the start of their day, so only the calendar day is compared.
        DateTime timestamp = new DateTime(time).withTimeAtStartOfDay();
        DateTime current = ServerTime.currentDateTime().withTimeAtStartOfDay();

        
        // Neither after nor before means the same day, i.e. the used-period list was written on
        // today's server date.
        return !current.isAfter(timestamp) && !current.isBefore(timestamp);
    }
    
    private String[] getConsumedPeriod() {
        String allConsumedPeriod = Utils.getUserPreferences().getString(
                "key_poke_period_consumed", "");
        String[] data = null;
        if (!Checker.isEmpty(allConsumedPeriod)) {
            // Names are stored as one "|"-separated string; an empty or missing value gives null
            // rather than an empty array.
            data = allConsumedPeriod.split("\\|");
        }
        
        return data;
    }
    
    private void addConsumedPeriod(String name) {
        String allConsumedPeriod = Utils.getUserPreferences().getString(
                "key_poke_period_consumed", "");

        // Adds a "|" only when names exist already; a name already in the list is appended again,
        // which isTodayConsumed ignores.
        if (allConsumedPeriod.length() > 0) {
            allConsumedPeriod += "|";
        }
        allConsumedPeriod += name;
        Utils.getUserPreferences().edit()
                .putString("key_poke_period_consumed", allConsumedPeriod)
                .commit();
    }
    
    private void clearConsumedPeriod() {
        Utils.getUserPreferences().edit()
                .remove("key_poke_period_consumed")
                .commit();
    }
    
    private boolean isTodayConsumed(String value) {
        // A name counts as used only if the stored list dates from today and contains exactly that
        // name.
        if (isTodayConsumePeriod()) {
            String[] allConsumedPeriod = getConsumedPeriod();
            if (!Checker.isEmpty(allConsumedPeriod)) {
                for (String period : allConsumedPeriod) {
                    if (!Checker.isEmpty(period) && period.equals(value)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
}
