/*
 * Lets the user add a caption of up to 150 characters to an image and share both to Qzone.
 * onCreate reads the image path, titles, hint and share parameters from the launching Intent,
 * unless the app environment is not yet initialized, in which case it hands off to LoadingActivity
 * instead. The navbar's right button builds a ShareToQzoneTask from the image, the typed text and
 * the stored share fields, then runs it through WnsDelegate. mTaskListener shows a progress dialog
 * while the task runs. On success it closes the screen and shows a success toast; on failure it
 * shows a failure toast and keeps the screen open.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.util.GenericTextWatcher;
import com.tencent.loverzone.wns.ShareToQzoneTask;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.ViewUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.SafeBitmapDrawable;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import java.io.File;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.anniversary_share_eidt)
public class AnniversaryShareEditActivity extends RoboActivity implements
        View.OnClickListener {

    /**
     * Intent extra keys a caller fills in: EXTRA_FILE is the image path, EXTRA_SHARE_TYPE an int,
     * and the others are strings.
     */
    public static final String EXTRA_FILE = "EXTRA_FILE";
    public static final String EXTRA_HINT_TEXT = "EXTRA_HINT_TEXT";
    public static final String EXTRA_SHARE_TYPE = "EXTRA_SHARE_TYPE";
    public static final String EXTRA_SHARE_TITLE = "EXTRA_SHARE_TITLE";
    public static final String EXTRA_SHARE_CONTENT_TITLE = "EXTRA_SHARE_CONTENT_TITLE";
    public static final String EXTRA_SHARE_CONTENT = "EXTRA_SHARE_CONTENT";

    /**
     * Enforced on the caption through GenericTextWatcher in onCreate.
     */
    private final static int MAX_CONTENT_LENGTH = 150;

    @Inject
    private ActivityRouter mActivityRouter;

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.input_content)
    private EditText mContentEdit;

    @InjectView(R.id.img_preview)
    private ImageView mPreviewImage;

    /**
     * Set once in onCreate from EXTRA_FILE and used for the preview, the full-screen viewer and
     * the shared picture.
     */
    private File mImageFile;

    @InjectView(R.id.container_root)
    private LinearLayout mRootView;

    @SuppressWarnings("unused")
	@Inject
    private Configuration mConf;

    @Inject
    SimpleDialogController mDialogController;

    /**
     * Read from the Intent in onCreate and passed unchanged to ShareToQzoneTask; mShareType
     * defaults to 0 when the extra is absent.
     */
    private int mShareType;
	private String mShareTitle;
	private String mShareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the environment is not ready, none of the views or fields below are set up, so
        // every later use of mImageFile depends on taking the else branch.
        if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("extra_start_up_activity", 2);

            mActivityRouter.startActivityInNewTask(intent);
        } else {
            mNavBar.setupFromActivity(this);

            // EXTRA_FILE is required: File's constructor throws NullPointerException on a null
            // path.
            mImageFile = new File(getIntent().getStringExtra(EXTRA_FILE));
            loadPreviewFromFile();

            mPreviewImage.setOnClickListener(this);
            mNavBar.getLeftBtn().setOnClickListener(this);
            mNavBar.getRightBtn().setOnClickListener(this);

            // Caps the caption at MAX_CONTENT_LENGTH characters.
            new GenericTextWatcher(mContentEdit, 3).setMaxLength(MAX_CONTENT_LENGTH);

            // The navbar keeps the title from setupFromActivity unless the caller supplies one.
            if (getIntent().getStringExtra(EXTRA_SHARE_TITLE) != null) {
                mNavBar.setTitle(getIntent().getStringExtra(EXTRA_SHARE_TITLE));
            }

            mContentEdit.setHint(getIntent().getStringExtra(EXTRA_HINT_TEXT));

            mShareType = getIntent().getIntExtra(EXTRA_SHARE_TYPE, 0);
            mShareTitle = getIntent().getStringExtra(EXTRA_SHARE_CONTENT_TITLE);
            mShareContent = getIntent().getStringExtra(EXTRA_SHARE_CONTENT);
        }
    }

    @Override
	protected void onPause()
    {
        super.onPause();

        // 隐藏可能未消失的软键盘
        ViewUtil.hideKeyboard(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_preview: {
                Intent intent = new Intent(this, PictureViewer.class);
                intent.putExtra("extra_storage",
                        new ContentStorage(mImageFile.getAbsolutePath(),
                                null));

                startActivity(intent);
            }
                break;

            case R.id.btn_navbar_right: {
                // The share goes ahead unless both the image file and the trimmed caption count as
                // empty, so an image with no text is still shared.
                if (!isContentEmpty()) {

    				ContentStorage sharePic = new ContentStorage(mImageFile.getAbsolutePath(), null);
    				// The listener is attached before execute so that onTaskStart can show the
    				// progress dialog.
    				ShareToQzoneTask task = new ShareToQzoneTask(sharePic, mShareType, mContentEdit.getText().toString(),
                            mShareTitle, mShareContent);
    				task.addTaskListener(mTaskListener);
                    WnsDelegate.execute(task);

                }
            }
                break;

            case R.id.btn_navbar_left: {
                finish();
            }
                break;
            default:
                break;
        }
    }

    /**
     * Both conditions must hold: for example, a valid image plus a blank caption returns false.
     */
    private boolean isContentEmpty() {
        return Checker.isEmpty(mImageFile)
                && Checker.isEmpty(mContentEdit.getText().toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the image through SafeBitmapDrawableFactory when the file is not empty, otherwise it
     * clears the preview; it returns whether an image was set, and onCreate ignores that result.
     */
    private boolean loadPreviewFromFile() {
        SafeBitmapDrawable.SafeBitmapDrawableFactory factory;
        boolean result = false;

        if (!Checker.isEmpty(mImageFile)) {
            factory = new SafeBitmapDrawable.SafeBitmapDrawableFactory();
            factory.setFile(mImageFile);
            mPreviewImage.setImageDrawable(factory.create());
            result = true;
        } else {
            mPreviewImage.setImageDrawable(null);
        }

        return result;
    }

    /**
     * Runs the share task's lifecycle: onTaskStart shows a dialog, and each terminal callback
     * except cancel dismisses it.
     */
    TaskListener<Void> mTaskListener = new TaskListener<Void>() {
        @Override
        public void onTaskStart() {
            mDialogController.showProgressDialog(getString(R.string.msg_loading));
        }

        @Override
        public void onTaskCancelled(Void result) {
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int currentSize) {
        }

        @Override
        public void onTaskFinished(Void result) {
            mDialogController.dismissProgressDialog();
            // The screen closes only on success, so after a failure the user can retry with the
            // same caption.
            finish();

            Toast.makeText(AnniversaryShareEditActivity.this, getString(R.string.msg_share_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTaskFailed (Void result, TaskException exception){
            mDialogController.dismissProgressDialog();

            Toast.makeText(AnniversaryShareEditActivity.this, String.format(
                    "%s", getString(R.string.msg_share_fail)), Toast.LENGTH_SHORT).show();
        }
    };

};
