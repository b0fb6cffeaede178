/*
 * Composes a photo inside a decorative frame: a mask image chosen from a horizontal frame list
 * sits over either a live camera preview or a still image. In camera mode the preview callback
 * keeps the latest raw frame, and the shot button decodes, rotates, optionally mirrors and scales
 * it into a bitmap, shows it in the still view and switches to static mode. Gallery picks go
 * through PictureCropActivity with a 3:4 ratio before entering static mode. In static mode, send
 * flattens the still view and the mask into one bitmap, writes it to a gallery file and an upload
 * file, and returns the upload file as the result. The camera's lifetime follows the preview
 * surface: surfaceChanged opens it with the surface size, surfaceDestroyed closes it, and
 * openCamera closes a camera it already opened before opening again.
 */
package com.tencent.loverzone.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.R;
import com.tencent.loverzone.adapter.DiyFrameAdapter;
import com.tencent.loverzone.model.DiyFrame;
import com.tencent.loverzone.util.CameraUtil;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.util.Utils;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.cache.storage.UploadStorage;
import com.tencent.snslib.camera.device.DeviceAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.DeviceUtil;
import com.tencent.snslib.util.IntentUtil;
import com.tencent.snslib.util.WakeLocker;
import com.tencent.snslib.view.HorizontalListView;
import com.tencent.snslib.view.SafeBitmapDrawable;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Implements the click, surface and animator callbacks itself, so one instance handles every
 * button, the preview surface lifecycle and the frame-list slide animation.
 */
@ContentView(R.layout.camera)
public class DiyPreviewActivity extends RoboActivity implements View.OnClickListener, SurfaceHolder.Callback, com.nineoldandroids.animation.Animator.AnimatorListener {
	/**
	 * Request codes tell apart the two results handled in onActivityResult: the gallery pick, and
	 * then the crop of that pick.
	 */
	private static final int REQUEST_CHOOSE_FROM_GALLERY = 0x101;

	private static final int REQUEST_CROP_IMAGE = 0x102;

	@Inject
	private ActivityRouter mActivityRouter;

	@InjectView(R.id.preview_camera)
	private SurfaceView mCameraPreview;

	@InjectView(R.id.mask)
	private ImageView mMaskView;
	
	@InjectView(R.id.preview_gallery)
	private ImageView mStaticPreview;

	@InjectView(R.id.btn_toggle)
	private Button mToggleBtn;

	@InjectView(R.id.list_options)
	private HorizontalListView mFrameList;
	
	@InjectView(R.id.btn_flash)
	private Button mFlashBtn;

	@InjectView(R.id.btn_switch)
	private Button mSwitchBtn;

	@InjectView(R.id.btn_close)
	private Button mCloseBtn;

	@InjectView(R.id.btn_mode_switch)
	private Button mModeSwitchBtn;

	@InjectView(R.id.btn_shot)
	private Button mShotBtn;
	
	@InjectView(R.id.container_bottom_bar)
	private RelativeLayout mBottomBar;

	@InjectView(R.id.preview_container)
	private RelativeLayout mPreviewContainer;

	private GestureDetector mGestureDetector;

	private ObjectAnimator mFrameAnimator;

	/**
	 * Starts true because the list is visible after layout; it is flipped only in onAnimationEnd,
	 * so while an animation runs it still describes the state before that animation.
	 */
	private boolean mIsFrameListShown = true;

	private SurfaceHolder mPreviewHolder = null;

	/**
	 * -1 means no camera id; onCreate prefers the front camera and falls back to the back one.
	 */
	private int mCameraId = -1;

	private Camera mCamera;

	private boolean mCameraOpen;

	private int mFrontCameraId;

	private int mBackCameraId;

	private Mode mMode = Mode.Camera;

	private List<DiyFrame> mDiyFrames;

	private DiyFrameAdapter mDiyFrameAdapter;

	private int mDiyFrameIndex;

	/**
	 * Latest raw preview buffer stored by mPreviewCallback; it stays null until the first frame
	 * arrives, and shot reports that case as unsupported.
	 */
	private byte[] mPreviewFrame;

	/**
	 * Surface size from surfaceChanged, passed to CameraUtil.configCamera.
	 */
	private int mPreviewSurfaceWidth;

	private int mPreviewSurfaceHeight;
	
	/**
	 * Set in adjustSurfaceViewSize to the screen width and a 3:4 portrait height; for example, a
	 * width of 720 gives 960.
	 */
	private int mPreviewWidth;

	private int mPreviewHeight;

	/**
	 * Actual camera preview size read back after configuration, which the YUV decode in shot
	 * needs.
	 */
	private int mPreviewFrameWidth;

	private int mPreviewFrameHeight;
	
	/**
	 * Caps on the output bitmap; a 720x960 preview yields a 600x800 output.
	 */
	private static final int MAX_WIDTH=600;
	
	private static final int MAX_HEIGHT=800;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before anything else so that the bottom bar height and the toggle visibility are
		// set before the first layout.
		adjustSurfaceViewSize();

		mPreviewHolder = mCameraPreview.getHolder();
		mPreviewHolder.addCallback(this);
		// The push-buffer type is needed for camera preview on old platform versions; newer
		// versions ignore it.
		mPreviewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mFrontCameraId = CameraUtil.getFrontCameraId();
		mBackCameraId = CameraUtil.getBackCameraId();
		mCameraId = mFrontCameraId != -1 ? mFrontCameraId : mBackCameraId;

		mFlashBtn.setVisibility(View.INVISIBLE);
		mSwitchBtn.setVisibility(mFrontCameraId != -1 ? View.VISIBLE : View.INVISIBLE);
		mSwitchBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mModeSwitchBtn.setOnClickListener(this);
		mShotBtn.setOnClickListener(this);
		mToggleBtn.setOnClickListener(this);
		mGestureDetector = createGestureDetector();

		mDiyFrames = DiyFrame.loadBuildInDiyFrames();
		mDiyFrameAdapter = new DiyFrameAdapter(this);
		// addAll is used only on API 11 and above; older versions add the frames one by one.
		if (Build.VERSION.SDK_INT > 10) {
			mDiyFrameAdapter.addAll(mDiyFrames);
		} else {
			for (DiyFrame df : mDiyFrames) {
				mDiyFrameAdapter.add(df);
			}
		}
		mFrameList.setAdapter(mDiyFrameAdapter);
		mFrameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchFrame(position);
			}
		});

		// Selects the first frame so a mask shows before any tap.
		switchFrame(0);
	}

	private void toggleMode() {
		// Flips between the live camera and the still image; in static mode the shot button
		// becomes send, the mode button becomes camera and the camera switch is hidden.
		mMode = mMode == Mode.Camera ? Mode.Static : Mode.Camera;
		if (mMode == Mode.Camera) {
			mCameraPreview.setVisibility(View.VISIBLE);
			mStaticPreview.setVisibility(View.GONE);
			mSwitchBtn.setVisibility(mFrontCameraId != -1 ? View.VISIBLE : View.INVISIBLE);
			mShotBtn.setBackgroundResource(R.drawable.btn_camera_shot);
			mModeSwitchBtn.setBackgroundResource(R.drawable.btn_camera_gallery);
		} else {
			mCameraPreview.setVisibility(View.GONE);
			mStaticPreview.setVisibility(View.VISIBLE);
			mSwitchBtn.setVisibility(View.INVISIBLE);
			mShotBtn.setBackgroundResource(R.drawable.btn_camera_send);
			mModeSwitchBtn.setBackgroundResource(R.drawable.btn_camera_camera);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mPreviewSurfaceWidth = width;
		mPreviewSurfaceHeight = height;

		// Opening here rather than in surfaceCreated means the surface size is known for
		// configCamera; each size change reopens the camera.
		openCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_toggle:
			// Created lazily because the list height is only known after layout; it slides
			// TranslationY from the list height to 0, that is, in from below.
			if (mFrameAnimator == null) {
				mFrameAnimator = ObjectAnimator.ofFloat(mFrameList, "TranslationY", mFrameList.getHeight(), 0);
				mFrameAnimator.addListener(this);
				mFrameAnimator.setInterpolator(new AccelerateInterpolator());
				mFrameAnimator.setDuration(350);
			}
			// start plays hidden to shown and reverse plays shown to hidden; taps during a running
			// animation are ignored.
			if (!mFrameAnimator.isRunning()) {
				if (!mIsFrameListShown) {
					mFrameAnimator.start();
				} else {
					mFrameAnimator.reverse();
				}
			}
			break;
		case R.id.btn_close:
			StatUtil.trackEvent("diy.cancel", new BasicNameValuePair("hard", "0"));
			finish();
			break;
		case R.id.btn_switch:
			StatUtil.trackEvent("diy.shotswitch");
			switchCamera();
			break;
		case R.id.btn_mode_switch:
			// With storage unavailable, a tip is shown and the activity finishes instead of
			// switching modes.
			if (Configuration.isStorageDisable()) {
				Utils.showStorageDisableTips();
				finish();
				break;
			}
			// In camera mode the mode button opens the gallery picker; in static mode it only
			// switches back to the live camera.
			if (mMode == Mode.Camera) {
				StatUtil.trackEvent("diy.choosepic");
				Intent intent = IntentUtil.getChooseImageIntent();
				startActivityForResult(intent, REQUEST_CHOOSE_FROM_GALLERY);
			} else {
				StatUtil.trackEvent("diy.cameratopic");
				toggleMode();
			}
			break;
		case R.id.btn_shot:
			if (mMode == Mode.Camera) {
				StatUtil.trackEvent("diy.shot");
				shot();
			} else {
				// The send event records the index of the selected frame.
				StatUtil.trackEvent("diy.send", new BasicNameValuePair("frame", Integer.toString(mDiyFrameIndex)));
				send();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Records hard=1 for the back key, against hard=0 for the close button.
		StatUtil.trackEvent("diy.cancel", new BasicNameValuePair("hard", "1"));
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// After a hide the list is GONE, so it must be made visible before it can slide back in.
		if (mFrameList.getVisibility() == View.GONE) {
			mFrameList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// A finished hide leaves the list GONE and shows the up icon; a finished show shows the
		// down icon.
		if (mIsFrameListShown) {
			mFrameList.setVisibility(View.GONE);
			mIsFrameListShown = false;
			mToggleBtn.setBackgroundResource(R.drawable.btn_camera_options_toggle_up);
		} else {
			mIsFrameListShown = true;
			mToggleBtn.setBackgroundResource(R.drawable.btn_camera_options_toggle_down);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes go to the gesture detector, which handles frame
		// swipes.
		return mGestureDetector != null ? mGestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHOOSE_FROM_GALLERY:
				// Resolves the picked Uri to a file, falling back to the Uri's path when the
				// resolver returns none.
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				File f = BitmapUtil.getRealPathFromUri(cr, uri);
				if (f == null) {
					f = new File(uri.getPath());
				}
				if (!Checker.isEmpty(f)) {
					Intent intent = new Intent(this, PictureCropActivity.class);
					intent.putExtra("IMAGE_FILE", f);
					// 3 / 4f is the float 0.75, matching the preview's 3:4 width-to-height ratio.
					intent.putExtra("extra_aspect_ratio", 3 / 4f);
					intent.putExtra("EXTRA_SET_CROP_FULLSCREEN", true);
					startActivityForResult(intent, REQUEST_CROP_IMAGE);
				} else {
					Toast.makeText(this, R.string.msg_illgeal_image, Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CROP_IMAGE:
				// The cropped file is shown in the still view before the mode is toggled; the
				// toggle lands in static mode because only camera mode starts a gallery pick.
				File croppedImageFile = (File) data.getSerializableExtra("EXTRA_FILE_RESULT");
				if (!Checker.isEmpty(croppedImageFile)) {
					SafeBitmapDrawable.SafeBitmapDrawableFactory factory = new SafeBitmapDrawable.SafeBitmapDrawableFactory();
					factory.setFile(croppedImageFile);
					mStaticPreview.setImageDrawable(factory.create());
					toggleMode();
				} else {
					Toast.makeText(this, R.string.msg_load_image_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
			}
		}
	}

	public void switchFrame(int index) {
		// Out-of-range indexes are ignored, so swiping past the first or last frame does nothing.
		if (index < 0 || index >= mDiyFrames.size()) {
			return;
		}
		mDiyFrameIndex = index;
		DiyFrame diyFrame = mDiyFrames.get(mDiyFrameIndex);
		mMaskView.setImageResource(diyFrame.maskResId);
		mDiyFrameAdapter.setSelectedItemIndex(index);
	}

	private GestureDetector createGestureDetector() {
		final ViewConfiguration vc = ViewConfiguration.get(this);
		// Swipe thresholds come from the system touch settings, scaled for screen density.
		final int swipeMinDistance = vc.getScaledPagingTouchSlop();
		final int swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();

		return new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Any exception thrown inside the handler is swallowed, and the fling is reported
				// as unhandled.
				try {
					// A fling with more than 250 pixels of vertical travel is not a frame swipe;
					// every other fling is tracked, even one too short or slow to change the
					// frame.
					if (Math.abs(e1.getY() - e2.getY()) > 250) {
						return false;
					}
					StatUtil.trackEvent("diy.switch", new BasicNameValuePair("inCamera", mMode == Mode.Camera ? "1"
							: "0"));
					// A right-to-left swipe moves to the next frame and a left-to-right swipe to
					// the previous one; setSelection scrolls the list to the new index.
					if ((e1.getX() - e2.getX() > swipeMinDistance) && (Math.abs(velocityX) > swipeThresholdVelocity)) {
						switchFrame(mDiyFrameIndex + 1);
						mFrameList.setSelection(mDiyFrameIndex);
					} else if ((e2.getX() - e1.getX() > swipeMinDistance) && (Math.abs(velocityX) > swipeThresholdVelocity)) {
						switchFrame(mDiyFrameIndex - 1);
						mFrameList.setSelection(mDiyFrameIndex);
					}
				} catch (Exception e) {
				}
				return false;
			}
		});
	}

	public void switchCamera() {
		// Toggles only between the known front and back ids, and returns without reopening when
		// the other camera is missing.
		if (mCameraId == mFrontCameraId) {
			if (mBackCameraId < 0) {
				return;
			}
			mCameraId = mBackCameraId;
		} else if (mCameraId == mBackCameraId) {
			if (mFrontCameraId < 0) {
				return;
			}
			mCameraId = mFrontCameraId;
		}
		openCamera();
	}

	@SuppressLint("NewApi")
	public void openCamera() {
		// Closing first lets switchCamera and repeated surfaceChanged calls reopen without holding
		// the old camera.
		if (mCameraOpen) {
			closeCamera();
		}

		// A wake lock is held while the camera is open and released in closeCamera.
		WakeLocker.acquire(this, false);
		try {
			// Opening by id needs API 9; earlier versions open the default camera and ignore
			// mCameraId.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mCamera = android.hardware.Camera.open(mCameraId);
			} else {
				mCamera = android.hardware.Camera.open();
			}
			mCamera.setPreviewDisplay(mPreviewHolder);
			mCamera.setPreviewCallback(mPreviewCallback);
			CameraUtil.configCamera(mCameraId, mCamera, mPreviewSurfaceWidth, mPreviewSurfaceHeight);
			mPreviewFrameWidth = mCamera.getParameters().getPreviewSize().width;
			mPreviewFrameHeight = mCamera.getParameters().getPreviewSize().height;
			mCamera.startPreview();
			// Set only when every step above succeeded. On failure a toast is shown and a camera
			// that did open is released again.
			mCameraOpen = true;
		} catch (Exception e) {
			TSLog.e("Open Camera failed", e);
			closeCamera();
			Toast.makeText(this, R.string.msg_open_camera_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public void closeCamera() {
		// The preview callback is detached before stopping, so no frame is delivered after
		// release; the wake lock is released even if no camera is open.
		WakeLocker.release();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mCameraOpen = false;
	}
	
	private void adjustSurfaceViewSize() {
		DisplayMetrics dm = DeviceUtil.getDisplayMetrics(this);

		int sw = dm.widthPixels;
		int sh = dm.heightPixels;

		mPreviewWidth = sw;
		// Example: a 1080x1920 screen gives a 1440-pixel preview and 480 pixels of padding. If the
		// list and bar heights fit in that padding, the list sits under the preview, the toggle is
		// hidden and the bar gets 480 minus the list height. Otherwise the bar takes all the
		// padding and the list overlays the preview, shown and hidden by the toggle.
		mPreviewHeight = mPreviewWidth * 4 / 3;
		
		int padding = sh - mPreviewHeight;

		int listHeight = getResources().getDimensionPixelSize(R.dimen.diy_frame_list_height);
		int barHeight = getResources().getDimensionPixelSize(R.dimen.camera_bottom_bar_height);

		if (padding >= listHeight + barHeight) {
			mToggleBtn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPreviewContainer.getLayoutParams();
			lp.addRule(RelativeLayout.ABOVE, R.id.list_options);

			mBottomBar.getLayoutParams().height = sh - mPreviewHeight - listHeight;

		} else {
			mBottomBar.getLayoutParams().height = sh - mPreviewHeight;

		}
	}

	private void shot() {
		if (mMode == Mode.Camera) {
			if (mPreviewFrame == null) {
				Toast.makeText(this, R.string.msg_camera_not_support, Toast.LENGTH_SHORT).show();
			} else {
				// Asks the cache to trim enough to fit twice the estimated size of a 600x800
				// bitmap before allocating.
				BitmapCache.trimToRequiredSize(BitmapUtil.estimateBitmapMemorySize(MAX_WIDTH, MAX_HEIGHT) * 2);
				int width=Math.min(mPreviewWidth, MAX_WIDTH);
				int height=Math.min(mPreviewHeight, MAX_HEIGHT);
				
				Bitmap canvasBitmap = null;
				// Allocation is retried once after a gc; a second OutOfMemoryError shows a toast
				// and leaves the activity in camera mode.
				try {
					canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					TSLog.e("Out of memory when creating canvas bitmap after take picture. Try cause gc and load again", e);
					System.gc();
					try {
						canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					} catch (OutOfMemoryError e2) {
						TSLog.e("Second tried failed, return");
						Toast.makeText(this, R.string.msg_camera_out_of_mememory, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				Canvas canvas = new Canvas(canvasBitmap);
				// The frame is rotated to the picture orientation and scaled by output width over
				// rotated width; a 480-wide rotated frame drawn into 600 pixels gets a scale of
				// 1.25, with any excess height clipped by the canvas.
				Bitmap bitmap = BitmapUtil.decodeYUV(mPreviewFrame, mPreviewFrameWidth, mPreviewFrameHeight);
				Matrix matrix = new Matrix();
				int rotation = CameraUtil.getPictureRotation(mCameraId);
				Bitmap rotatedBitmap = BitmapUtil.rotate(bitmap, rotation);
				float scale = (float) width / rotatedBitmap.getWidth();
				matrix.postScale(scale, scale);
				bitmap.recycle();

				// The front camera image is mirrored unless the device adapter reports that the
				// device already mirrors it; each intermediate bitmap is recycled once it is
				// drawn.
				if (CameraUtil.isFrontCamera(mCameraId) && !DeviceAdapter.instance().isMirrorFrontCamera()) {
					Bitmap flipped = BitmapUtil.mirror(rotatedBitmap, true);
					rotatedBitmap.recycle();
					canvas.drawBitmap(flipped, matrix, new Paint());
					flipped.recycle();
				} else {
					canvas.drawBitmap(rotatedBitmap, matrix, new Paint());
					rotatedBitmap.recycle();
				}
				mStaticPreview.setImageBitmap(canvasBitmap);
				toggleMode();
			}
		}
	}

	private void send() {
		if (mMode == Mode.Static) {
			// The gallery file is for the user's gallery, and the upload-storage file is the one
			// returned to the caller.
			File galleryFile = Utils.generateGalleryImageFile();
			File resultFile = new UploadStorage("copy", "jpg").getFile();
			int width=Math.min(mPreviewWidth, MAX_WIDTH);
			int height=Math.min(mPreviewHeight, MAX_HEIGHT);
			Bitmap back = null;
			Matrix matrix = new Matrix();
			// Maps the on-screen preview width to the capped output width (720 to 600 gives about
			// 0.833); the same matrix applies to the still and the mask so they stay aligned.
			float scale = (float) width / mPreviewWidth;
			matrix.postScale(scale, scale);
			Paint bitmapPaint = new Paint();

			BitmapCache.prepareMemoryBeforeLoadBitmap(MAX_WIDTH, MAX_HEIGHT);
			try {
				back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				TSLog.e("Out of memory when creating canvas bitmap. Try cause gc and load again", e);
				System.gc();
				try {
					back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e2) {
					TSLog.e("Second tried failed, return null");
					Toast.makeText(this, R.string.msg_camera_out_of_mememory, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			Canvas canvas = new Canvas(back);

			// Drawing caches capture each view as it is displayed; the mask is drawn second, so it
			// lands on top of the still.
			mStaticPreview.setDrawingCacheEnabled(true);
			if (mStaticPreview.getDrawingCache() == null) {
				Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
			} else {
				canvas.drawBitmap(mStaticPreview.getDrawingCache(), matrix, bitmapPaint);
				mStaticPreview.setDrawingCacheEnabled(false);

				mMaskView.setDrawingCacheEnabled(true);
				if (mMaskView.getDrawingCache() == null) {
					Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
				} else {
					canvas.drawBitmap(mMaskView.getDrawingCache(), matrix, bitmapPaint);
					mMaskView.setDrawingCacheEnabled(false);
					// Both files receive the same bitmap at quality 85; the result file goes back
					// in the launching intent under EXTRA_FILE_RESULT, and the gallery file is
					// announced to the media store after finish.
					BitmapUtil.storeBitmapToFile(back, galleryFile, 85);
					BitmapUtil.storeBitmapToFile(back, resultFile, 85);
					back.recycle();
					getIntent().putExtra("EXTRA_FILE_RESULT", resultFile);
					setResult(RESULT_OK, getIntent());
					finish();
					Utils.scanImageMediaStore(galleryFile);
				}
			}

		}
	}

	/**
	 * Runs for every preview frame and only keeps a reference to the buffer; all decoding waits
	 * until shot.
	 */
	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			mPreviewFrame = data;
		}
	};

	/**
	 * Camera shows the live preview; Static shows a captured or cropped still that is ready to
	 * send.
	 */
	private enum Mode {
		Camera, Static
	}
}
