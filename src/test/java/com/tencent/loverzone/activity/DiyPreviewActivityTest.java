/*
 * Tests the DIY photo screen with native graphics, so bitmaps really decode and pixels can be
 * checked. Before each test two cameras are registered (back as id 0 at 90°, front as id 1 at
 * 270°), and then the screen is opened. A fake surface change opens a camera, and a handmade NV21
 * frame is fed through the preview callback. A frame is chosen and shot, and `result` reads the
 * 320x426 picture back. The gallery test instead goes through the content picker and a real
 * PictureCropActivity before shooting.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.loverzone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The DIY photo: a camera frame or a cropped gallery picture under a chosen frame mask. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyPreviewActivityTest {

    private DiyPreviewActivity mDiy;

    @Before
    public void openWithTwoCameras() {
        // The front camera is given id 1, and the tests expect the screen to open that one first.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        mDiy = Robolectric.buildActivity(DiyPreviewActivity.class).setup().get();
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    private void click(int id) {
        // Idles the main looper after the click, so work the screen posts has finished before
        // anything is checked.
        mDiy.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The composed picture the screen returned. */
    private Bitmap result() {
        // Every result must finish the screen with RESULT_OK and a file extra that decodes to
        // 320x426.
        assertTrue(mDiy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mDiy).getResultCode());
        File file = (File) shadowOf(mDiy).getResultIntent().getSerializableExtra("EXTRA_FILE_RESULT");
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        assertEquals(320, picture.getWidth());
        assertEquals(426, picture.getHeight());
        return picture;
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by less than 40, because the YUV conversion and the saved file
        // don't keep colours exact. The failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void aFrontCameraFrameUnderTheChosenFrame() {
        SurfaceView preview = (SurfaceView) mDiy.findViewById(R.id.preview_camera);
        // The surface change is what opens a camera, and id 1 shows the front camera was chosen.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // ShadowCamera writes the display orientation into the camera's info; a device keeps it
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));

        // an NV21 frame of 320x240, its upper half blue and its lower half red
        byte[] frame = new byte[320 * 240 * 3 / 2];
        // Luma plane: Y is 41 for the first 120 rows and 81 for the other 120.
        Arrays.fill(frame, 0, 320 * 120, (byte) 41);
        Arrays.fill(frame, 320 * 120, 320 * 240, (byte) 81);
        // In the chroma plane each V,U pair covers 2x2 pixels, so 60 chroma rows cover the upper
        // 120 pixel rows. Those get V 110 and U 240, and the rest get V 240 and U 90.
        for (int i = 320 * 240; i < frame.length; i += 2) {
            boolean upper = i < 320 * 240 + 320 * 60;
            frame[i] = (byte) (upper ? 110 : 240);
            frame[i + 1] = (byte) (upper ? 240 : 90);
        }
        // Takes the screen's camera by reflection and delivers the frame as a preview callback.
        shadowOf((Camera) ReflectionHelpers.getField(mDiy, "mCamera")).invokePreviewCallback(frame);

        // a tap on the second frame of the list
        View frames = mDiy.findViewById(R.id.list_options);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the list.
        frames.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 75, 30, 0));
        frames.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 75, 30, 0));

        // The shot button is pressed twice, and the result is read only after the second press.
        click(R.id.btn_shot);
        click(R.id.btn_shot);
        Bitmap picture = result();
        // The corner pixel comes from the chosen frame mask.
        assertColor(Color.rgb(255, 215, 0), picture.getPixel(4, 4));
        // turned upright, then mirrored as the front camera shows it
        assertColor(Color.RED, picture.getPixel(100, 213));
        assertColor(Color.BLUE, picture.getPixel(220, 213));
        // Exactly one saved path shows the picture was passed once to the media scanner.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void aCameraWhoseSetupFailedIsLetGo() {
        // the front camera's info goes missing between its opening and its setup
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        SurfaceView preview = (SurfaceView) mDiy.findViewById(R.id.preview_camera);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());
        // The front camera is still opened and fails only in setup, which shows a toast.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(mDiy.getString(R.string.msg_open_camera_failed), ShadowToast.getTextOfLatestToast());
        // May be null if the screen dropped its camera at the failure.
        Camera front = ReflectionHelpers.getField(mDiy, "mCamera");

        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        click(R.id.btn_switch);
        // With the info back, switching opens the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // released at the failure, so no longer held, or at the latest by the switch
        assertTrue(front == null || shadowOf(front).isReleased());
    }

    @Test
    public void aGalleryPictureCroppedToThreeByFour() throws Exception {
        // 400x200: red, green in the middle 200, blue
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // With a stride of 200, columns 100–299 turn green, and the next call makes columns
        // 300–399 blue.
        source.setPixels(filled(200 * 200, Color.GREEN), 0, 200, 100, 0, 200, 200);
        source.setPixels(filled(100 * 200, Color.BLUE), 0, 100, 300, 0, 100, 200);
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        // The mode switch asks for a picture with ACTION_GET_CONTENT, answered here with the
        // JPEG's file Uri.
        click(R.id.btn_mode_switch);
        Intent gallery = shadowOf(mDiy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(mDiy).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));

        Intent crop = shadowOf(mDiy).getNextStartedActivityForResult().intent;
        assertEquals(PictureCropActivity.class.getName(), crop.getComponent().getClassName());
        // The real crop screen runs on the intent the DIY screen started, and its right button
        // confirms the crop.
        PictureCropActivity cropper = Robolectric.buildActivity(PictureCropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btn_navbar_right).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap croppedPicture = BitmapFactory.decodeFile(((File) cropped.getSerializableExtra("EXTRA_FILE_RESULT")).getPath());
        // A 3:4 crop of a picture 200 high is 150 wide. Green at both edges shows the crop lies
        // inside columns 100–299; centred, for example, it spans columns 125–274.
        assertEquals(150, croppedPicture.getWidth());
        assertEquals(200, croppedPicture.getHeight());
        assertColor(Color.GREEN, croppedPicture.getPixel(2, 100));
        assertColor(Color.GREEN, croppedPicture.getPixel(147, 100));

        // Delivering the crop's own result intent hands the cropped file to the DIY screen.
        shadowOf(mDiy).receiveResult(crop, Activity.RESULT_OK, cropped);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_shot);
        Bitmap picture = result();
        // No frame was tapped here, so the corner shows a different mask colour from the camera
        // test.
        assertColor(Color.rgb(255, 105, 180), picture.getPixel(4, 4));
        assertColor(Color.GREEN, picture.getPixel(160, 213));
    }

    private static int[] filled(int size, int color) {
        int[] pixels = new int[size];
        Arrays.fill(pixels, color);
        return pixels;
    }
}
