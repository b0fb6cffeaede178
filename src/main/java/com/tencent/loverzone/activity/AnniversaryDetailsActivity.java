/*
 * Shows the details of one anniversary, chosen by the server id in the launching intent, and keeps
 * that view in step with the server. onCreate draws the local record, or a stub that has only a
 * type and a server id, through setupViews. onResume then fetches the detail on each resume, and
 * processResponse merges the reply into mAnniversary, or into mRealLoveAnniversary for the love
 * anniversary, before onTaskFinished redraws. setupViews chooses between today, birthday,
 * countdown and elapsed-day layouts, then changes texts for love anniversaries using the real
 * record and the server's recommended-anniversary list. After an edit, onActivityResult closes the
 * screen, refetches the whole list, or reloads the local copy.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Anniversary;
import com.tencent.loverzone.model.RecommendAnniversary;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.IntentUtil;
import com.tencent.snslib.util.JsonUtil;
import com.tencent.snslib.view.NavBar;

import java.util.List;

import org.joda.time.DateMidnight;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The activity is its own click listener and its own task listener and response processor for
 * detail fetches, so both detail requests redraw the screen through the same onTaskFinished.
 */
@ContentView(R.layout.anniversary_detail)
public class AnniversaryDetailsActivity extends RoboActivity implements View.OnClickListener,
                                                                        TaskListener<Anniversary>,
                                                                        CgiTask.CgiResponseProcessor<Anniversary> {

    /**
     * Required extra: without it onCreate shows an error toast and finishes. When no local record
     * matches, the value must also parse as a long.
     */
    public static final String EXTRA_ANNIVERSARY_SERVER_ID = "extra_anniversary_server_id";
    /**
     * When true and the anniversary falls today, setupViews stores its server id in user
     * preferences under "id_of_memo_timup".
     */
    public static final String EXTRA_JUMP_FROM_NOTIFICATION = "extra_jump_from_notification";

    /**
     * Matched in onActivityResult to handle results from AnniversaryEditActivity.
     */
    public static final int REQUEST_CODE_EDIT_ANNIVERSARY = 1;

    @Inject
    private ActivityRouter mActivityRouter;

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.text_next_anniversary)
    private TextView mNextAnniversaryText;

    @InjectView(R.id.text_passed_days)
    private TextView mPassedDaysText;

    @InjectView(R.id.title)
    private ViewGroup mTitle;

    @InjectView(R.id.arrived_container)
    private ViewGroup mArrivedContainer;

    @InjectView(R.id.operation_container)
    private ViewGroup mOperationContainer;

    @InjectView(R.id.birthday_container)
    private ViewGroup mBirthdayContainer;

    @InjectView(R.id.alarm_container)
    private ViewGroup mAlarmContainer;

    @InjectView(R.id.detail_info_container)
    private ViewGroup mDetailInfo;

    @InjectView(R.id.tips_container)
    private ViewGroup mTipsContainer;

    @InjectView(R.id.label_arrived)
    private TextView mLabelArrived;

    @InjectView(R.id.text_name)
    private TextView mNameText;

    @InjectView(R.id.text_date)
    private TextView mDateText;

    @InjectView(R.id.text_alarm)
    private TextView mAlarmText;

    @InjectView(R.id.btn_to_record)
    private Button mBtnToRecord;

    @InjectView(R.id.btn_to_share)
    private Button mBtnToShare;

    @InjectView(R.id.text_years)
    private TextView mYearsText;

    @InjectView(R.id.text_years_label)
    private TextView mYearsLabelText;

    @InjectView(R.id.label_name)
    private TextView mBirthdayName;

    @InjectView(R.id.label_date)
    private TextView mBirthdayDate;

    @InjectView(R.id.label_remain)
    private TextView mBirthdayRemain;

    /**
     * Stays null when the app environment is not ready or the id extra is missing; onResume checks
     * it so that no fetch starts in those cases.
     */
    private Anniversary mAnniversary;
    // 恋爱纪念日的真正数据
    private Anniversary mRealLoveAnniversary;

    /**
     * Read once in onCreate and used only in the today branch of setupViews.
     */
    private boolean mJumpFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the environment is not initialized, LoadingActivity starts in a new task with
        // startup code 3, and this activity sets up no views and leaves mAnniversary null.
        if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("extra_start_up_activity", 3);
            mActivityRouter.startActivityInNewTask(intent);
        } else {
            mNavBar.setupFromActivity(this);
            mNavBar.getRightBtn().setOnClickListener(this);

            Intent intent = getIntent();
            String id = intent.getStringExtra(EXTRA_ANNIVERSARY_SERVER_ID);
            if (id != null) {
                // Local lookup first; on a miss a stub carries only type and serverId, and the
                // rest is filled in when the server reply reaches processResponse.
                mAnniversary = Anniversary.getAnniversaryByServerId(id);
                if (mAnniversary == null) {
                    mAnniversary = new Anniversary();
                    // Long.valueOf throws on a non-numeric id, so this path needs a decimal id
                    // string.
                    long lid = Long.valueOf(id);
                    mAnniversary.type = Anniversary.getTypeIDFromServerID(lid);
                    mAnniversary.serverId = id;
                }
                mJumpFromNotification = intent.getBooleanExtra(EXTRA_JUMP_FROM_NOTIFICATION, false);
                // First draw uses local or stub data; the fetch started in onResume redraws once
                // the reply arrives.
                setupViews();
            } else {
                Toast.makeText(this, R.string.msg_error_open_anniversary, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the edit screen, where Android calls
        // onActivityResult before onResume, so both can start requests.
        if (mAnniversary != null) {
            // Love anniversaries are fetched with the fixed parameters in getLoveAnniversaryDetail
            // instead of their own type and server id.
            if (mAnniversary.isLoveAnniversary()) {
                getLoveAnniversaryDetail();
            } else {
                // update data
                CgiTask<Anniversary> task = new CgiTask<Anniversary>("sweet_memorialday_get_detail");
                // Other anniversaries are looked up by their own type, with the server id sent as
                // subtype.
                task.addParam("type", String.valueOf(mAnniversary.type));
                task.addParam("subtype", mAnniversary.serverId);
                task.setCgiResponseProcessor(this);
                task.addTaskListener(this);
                WnsDelegate.execute(task);
            }
        }
    }

    /**
     * Handles the full-list reply after editing a love anniversary: mAnniversary becomes the first
     * love anniversary in the list, or is left unchanged when the list is empty or has none.
     */
    private CgiTask.CgiResponseProcessor<List<Anniversary>> mGetMemoDayProcessor = new CgiTask.CgiResponseProcessor<List<Anniversary>>() {

        @Override
        public List<Anniversary> processResponse(CgiTask task, JSONObject responseJson) {
            List<Anniversary> anniversaries = Anniversary.fromJsonToList(responseJson.optString("memos"));

            if (!Checker.isEmpty(anniversaries)) {
                for (Anniversary anniversary: anniversaries) {
                    if (anniversary.isLoveAnniversary()) {
                        mAnniversary = anniversary;
                        break;
                    }
                }
            }

            return anniversaries;
        }

    };

    /**
     * Only a finished list fetch acts, by requesting the love detail. Failure and cancellation
     * leave the screen as it is.
     */
    private TaskListener<List<Anniversary>> mGetMemoDayTask = new TaskListener<List<Anniversary>>() {

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int currentSize) {
        }

        @Override
        public void onTaskFinished(List<Anniversary> result) {
            getLoveAnniversaryDetail();
        }

        @Override
        public void onTaskCancelled(List<Anniversary> result) {
        }

        @Override
        public void onTaskFailed(List<Anniversary> result, TaskException ex) {
        }
    };

    /**
     * Redraw called from onCreate, onTaskFinished and onActivityResult. Most containers get an
     * explicit visibility on each call, so a later call can switch layouts.
     */
    private void setupViews() {
        mPassedDaysText.setVisibility(View.VISIBLE);

        // Stays 0 for today, birthday and countdown layouts, which also feeds the recommendation
        // search below with 0 in those cases.
        int passedDays = 0;
        if (!mAnniversary.isToday()) {
            mArrivedContainer.setVisibility(View.GONE);
            mOperationContainer.setVisibility(View.GONE);

            if (mAnniversary.isBirthday()) {
                mBirthdayContainer.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                mDetailInfo.setVisibility(View.GONE);
                mTipsContainer.setVisibility(View.GONE);

                mBirthdayName.setText(mAnniversary.name);
                mBirthdayDate.setText(mAnniversary.getDateString(getString(R.string.format_date)));
                mBirthdayRemain.setText(Integer.toString(mAnniversary.tillNextAnniversary()));
            } else {
                mTitle.setVisibility(View.VISIBLE);
                mDetailInfo.setVisibility(View.VISIBLE);
                mBirthdayContainer.setVisibility(View.GONE);

                // A future, user-created date shows a countdown. INVISIBLE rather than GONE keeps
                // the hidden texts' space in the layout.
                if (mAnniversary.isFutureDay() && !mAnniversary.isSystemCreateLoveAnniversary()) {
                    mPassedDaysText.setVisibility(View.INVISIBLE);
                    mYearsText.setVisibility(View.INVISIBLE);

                    mYearsLabelText.setVisibility(View.VISIBLE);
                    mYearsLabelText.setText(getString(R.string.label_countdown));
                } else {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    if (mAnniversary.isSystemCreateLoveAnniversary()) {
                        // System-created love anniversary: with count 100 and day 3 the screen
                        // shows 97 days.
                        passedDays = mAnniversary.count - mAnniversary.day;
                    } else if (mAnniversary.day < 0) {
                        // A negative day counts the start day too: day -5 gives 6.
                        passedDays = Math.abs(mAnniversary.day) + 1;
                    } else {
                        passedDays = mAnniversary.sinceNow();
                    }

                    ssb.append(Integer.toString(passedDays));

                    TextAppearanceSpan daySpan = new TextAppearanceSpan(Configuration.getInstance().getAppContext(), R.style.AnniversaryTill);
                    // The span covers only the digits because it is set before the prefix and
                    // suffix are added. EXCLUSIVE_EXCLUSIVE keeps text inserted at its edges out
                    // of the span, and the span shifts along when the prefix goes in at 0.
                    ssb.setSpan(daySpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ssb.insert(0, Configuration.getString(R.string.label_since));
                    ssb.append(Configuration.getString(R.string.label_day));

                    mPassedDaysText.setTextSize(16f);
                    mPassedDaysText.setTextColor(getResources().getColor(R.color.text_label));
                    mPassedDaysText.setText(ssb);

                    DateMidnight dt = mAnniversary.getNextAnniversaryDate();
                    // Years from the original Gregorian year to the next occurrence's year; a next
                    // occurrence five years later gives 5. At 0 or below the text keeps its
                    // earlier value.
                    int years = dt.getYear() - mAnniversary.getGregorianDate().getYear();
                    if (years > 0) {
                        mYearsText.setText(Integer.toString(years));
                    }
                    mYearsText.setVisibility(View.VISIBLE);
                    mYearsLabelText.setVisibility(View.VISIBLE);
                    mYearsLabelText.setText(getString(R.string.label_years));
                }
                // Days until the next occurrence; the recommendation branch below may overwrite
                // this with the days to a milestone.
                mNextAnniversaryText.setText(Integer.toString(mAnniversary.tillNextAnniversary()));
            }
        } else {
            // On the day itself, the arrived banner and the record and share buttons replace the
            // detail rows, and the passed-days text turns into a large "today" label.
            mTitle.setVisibility(View.VISIBLE);
            mDetailInfo.setVisibility(View.GONE);
            mBirthdayContainer.setVisibility(View.GONE);
            mArrivedContainer.setVisibility(View.VISIBLE);
            mOperationContainer.setVisibility(View.VISIBLE);

            makeArrivedLayout();

            mPassedDaysText.setTextSize(26f);
            mPassedDaysText.setTextColor(getResources().getColor(R.color.text_anniversary_since));
            mPassedDaysText.setText(getString(R.string.label_today));

            if (mJumpFromNotification) {
                // 从纪念日到期的通知进入，记录该纪念日的id
                Utils.getUserPreferences().edit().putString("id_of_memo_timup", mAnniversary.serverId).commit();
            }
        }

        mNameText.setText(mAnniversary.name);
        mDateText.setText(mAnniversary.getDateString(getString(R.string.format_date)));

        // The reminder row is hidden when the anniversary has no reminder text.
        if (Checker.isEmpty(mAnniversary.getRemindSettingText())) {
            mAlarmContainer.setVisibility(View.GONE);
        } else {
            mAlarmContainer.setVisibility(View.VISIBLE);
            mAlarmText.setText(mAnniversary.getRemindSettingText());
        }

        // For love anniversaries the generic texts above are partly overwritten.
        if (mAnniversary.isLoveAnniversary()) {
            if (mAnniversary.isSystemCreateLoveAnniversary()) {
                // Until the real record has been fetched, the placeholder's own name, date and
                // reminder stay on screen. The real record can show the alarm row but never hides
                // it.
                if (mRealLoveAnniversary != null) {
                    mNameText.setText(mRealLoveAnniversary.name);
                    mDateText.setText(mRealLoveAnniversary.getDateString(getString(R.string.format_date)));

                    if (!Checker.isEmpty(mRealLoveAnniversary.getRemindSettingText())) {
                        mAlarmContainer.setVisibility(View.VISIBLE);
                        mAlarmText.setText(mRealLoveAnniversary.getRemindSettingText());
                    }
                }
                // The years label shows the placeholder's name, and the number above it is hidden.
                mYearsLabelText.setText(mAnniversary.name);

                mYearsText.setVisibility(View.INVISIBLE);

            } else if (!mAnniversary.isToday()) {
                // Searches for the first server-created recommended milestone that is still ahead
                // of passedDays.
                List<RecommendAnniversary> rdict = RecommendAnniversary.getRecommendDict();
                // 下一个尚未到达的服务器推荐纪念日
                RecommendAnniversary target = null;
                if (!Checker.isEmpty(rdict)) {
                    for (RecommendAnniversary ra: rdict) {
                        if (ServerEnum.AnniversaryType.ServerCreate.index() == ra.type) {
                            // With passedDays 97 and milestone counts 100 and 200, the 100-day
                            // entry is chosen, giving tmp = 3.
                            if (ra.count > 0 && ra.count > passedDays) {
                                target = ra;
                                break;
                            }
                        }
                    }
                }
                int tillNextAnniversary = mAnniversary.tillNextAnniversary();
                int tmp = tillNextAnniversary;
                if (target != null) {
                    tmp = target.count - passedDays;
                }
                // With no target, tmp equals tillNextAnniversary, so the else branch, which reads
                // target.name, only runs when a milestone is nearer than the next yearly date.
                if (tillNextAnniversary <= tmp) {
                    mYearsText.setVisibility(View.VISIBLE);
                    mYearsLabelText.setText(getString(R.string.label_years));
                } else {
                    mYearsText.setVisibility(View.INVISIBLE);
                    mYearsLabelText.setText(target.name);
                    mNextAnniversaryText.setText(Integer.toString(tmp));
                }
            }

            // For love anniversaries the tips row follows the alarm row's visibility.
            mTipsContainer.setVisibility(mAlarmContainer.getVisibility());
        }
    }

    /**
     * 生成纪念日当天信息布局
     */
    private void makeArrivedLayout() {
        // Default tip is the years count, replaced below by type-specific text.
        String tips = getString(R.string.label_x_years, mAnniversary.year);
        if (mAnniversary.isBirthday()) {
            mArrivedContainer.setBackgroundResource(R.drawable.bg_anniversary_cell_birthday);
            tips = getString(R.string.happy_birthday);
        } else if (mAnniversary.isLoveAnniversary()) {
            mArrivedContainer.setBackgroundResource(R.drawable.bg_anniversary_cell_love);
            if (mAnniversary.isRealLoveAnniversary()) {
                tips = getString(R.string.label_x_years, mAnniversary.year);
            } else {
                // A recommendation is matched by exact name. With no match or a null list, the
                // years tip remains.
                List<RecommendAnniversary> dict = RecommendAnniversary.getRecommendDict();
                if (dict != null) {
                    for (RecommendAnniversary ra: dict) {
                        if (ra.name.equals(mAnniversary.name)) {
                            tips = getString(R.string.msg_recommend_tips, ra.count, ra.desc);
                            break;
                        }
                    }
                }
            }
        } else if (mAnniversary.isWeddingAnniversary()) {
            mArrivedContainer.setBackgroundResource(R.drawable.bg_anniversary_cell_wedding);
            // When year is 0, wedding anniversaries use the wedding greeting instead of the years
            // tip.
            if (mAnniversary.year == 0) {
                tips = getString(R.string.happy_wedding);
            }
        } else {
            mArrivedContainer.setBackgroundResource(R.drawable.bg_anniversary_cell_normal);
            if (mAnniversary.year == 0) {
                tips = getString(R.string.record_today);
            }
        }

        // Horizontal padding is reapplied here because setBackgroundResource may replace the
        // padding with the drawable's own.
        int margin = getResources().getDimensionPixelSize(R.dimen.anniversary_detail_bar_margin);
        mArrivedContainer.setPadding(margin, 0, margin, 0);
        mLabelArrived.setText(tips);

        // The record and share buttons get listeners only when this layout is built, and they are
        // visible only in that case.
        mBtnToRecord.setOnClickListener(this);
        mBtnToShare.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // When this activity is the root of its task, the anniversary list is started first so
        // that closing this screen still leaves an app screen behind.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, AnniversaryListActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled edits change nothing; the onResume fetch still runs.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE_EDIT_ANNIVERSARY) {
                // The edit screen reports a deletion through this extra, and the details screen
                // then closes.
                if (data != null && data.getBooleanExtra("extra_result_delete", false)) {
                    finish();
                } else {

                    // The list refetch lets mGetMemoDayProcessor pick the love anniversary again
                    // before mGetMemoDayTask asks for its detail.
                    if (mAnniversary.isLoveAnniversary()) {
                        // 先从服务器重新拉取纪念日列表
                        CgiTask<List<Anniversary>> task = new CgiTask<List<Anniversary>>("sweet_memorialday_get_v3");
                        task.addParam("begin", 0);
                        task.addParam("end", -1);
                        task.setCgiResponseProcessor(mGetMemoDayProcessor);
                        task.addTaskListener(mGetMemoDayTask);
                        WnsDelegate.execute(task);
                    } else {
                        // 更新本地保存的数据
                        mAnniversary = Anniversary.getAnniversaryByServerId(mAnniversary.serverId);

                        setupViews();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // For a system-created love anniversary the real record is edited. Until it has loaded,
        // the edit button does nothing.
        case R.id.btn_navbar_right : {
            StatUtil.trackEvent("anniversary.edit");

            Intent intent = new Intent(this, AnniversaryEditActivity.class);
            if (mAnniversary.isSystemCreateLoveAnniversary()) {
                if (mRealLoveAnniversary != null) {
                    intent.putExtra("extra_anniversary_instance", mRealLoveAnniversary);
                } else {
                    return;
                }
            } else {
                intent.putExtra("extra_anniversary_instance", mAnniversary);
                // The edit screen gets the object and getId() as a string under the server-id key.
                intent.putExtra("extra_anniversary_server_id", String.valueOf(mAnniversary.getId()));
            }
            startActivityForResult(intent, REQUEST_CODE_EDIT_ANNIVERSARY);
            break;
        }

        case R.id.btn_to_record: {
            // The helper may return null, and then nothing is launched.
            Intent recordIntent = Utils.getRecordIntentWithAnniversary(this, mAnniversary);
            if (recordIntent != null) {
                IntentUtil.startActivityWrapper(this, recordIntent);
            }
            break;
        }

        case R.id.btn_to_share: {
            Intent intent = new Intent(this, AnniversaryShareActivity.class);
            intent.putExtra("extra_anniversary_server_id", mAnniversary.serverId);
            IntentUtil.startActivityWrapper(this, intent);
            break;
        }
        }
    }

    /**
     * Fixed type and subtype values; the reply goes through processResponse and onTaskFinished
     * like the other detail fetch.
     */
    private void getLoveAnniversaryDetail() {
        CgiTask<Anniversary> task = new CgiTask<Anniversary>("sweet_memorialday_get_detail");
        task.addParam("type", String.valueOf(ServerEnum.AnniversaryType.Default.index()));
        task.addParam("subtype", "1");
        task.setCgiResponseProcessor(this);
        task.addTaskListener(this);
        WnsDelegate.execute(task);
    }

    @Override
    public Anniversary processResponse(CgiTask task, JSONObject responseJson) {
        String mdJson = responseJson.optString("memoralday");
        // Parses the nested JSON string of the reply into an Anniversary.
        Anniversary md = JsonUtil.fromJson(mdJson, Anniversary.class);
        // A real love anniversary fetched for a system-created placeholder is kept apart, so the
        // placeholder's count and day still drive the elapsed-day figure. Any other reply is
        // copied into mAnniversary. Both are saved locally.
        if (md.isRealLoveAnniversary() && mAnniversary.isSystemCreateLoveAnniversary()) {
            mRealLoveAnniversary = md;
            mRealLoveAnniversary.save();
        } else {
            mAnniversary.copyValues(md);
            mAnniversary.save();
        }

        // onTaskFinished ignores this value and redraws from the fields set above.
        return md;
    }

    @Override
    public void onTaskStart() {
        // Hidden again in onTaskFinished and onTaskFailed, but not on cancellation.
        mNavBar.getProgressBar().setVisibility(View.VISIBLE);
    }


    @Override
    public void onTaskProgressUpdated(int totalSize, int currentSize) {
    }

    @Override
    public void onTaskFinished(Anniversary result) {
        mNavBar.getProgressBar().setVisibility(View.GONE);
        setupViews();
    }

    @Override
    public void onTaskCancelled(Anniversary result) {
    }


    @Override
    public void onTaskFailed(Anniversary result, TaskException ex) {
        mNavBar.getProgressBar().setVisibility(View.GONE);
        // The toast includes the exception message, and the screen keeps whatever it last drew.
        Toast.makeText(this, getString(R.string.msg_load_anniversary_failed, ex.getMessage()), Toast.LENGTH_SHORT).show();
    }
}
