/*
 * Tests the picture editor in the three modes its intent extras choose. PictureSource 1 starts the
 * camera, and PictureSource 0 starts a gallery pick. PictureFile with ShowTrash shows a given file
 * with a trash button. Camera and gallery replies are faked through the activity's shadow. Done or
 * trash must finish with RESULT_OK and an EXTRA_FILE_RESULT extra holding either a file or null.
 * Native graphics mode makes Bitmap encode and decode real image data, so the written JPEGs can be
 * shown.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.tencent.loverzone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A picture taken with the camera app or picked from the gallery, and a shown one put in the trash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditActivityTest {

    /**
     * A small JPEG in the app's cache dir, rewritten before each test; it is the gallery pick and
     * the given file.
     */
    private File mJpeg;

    @Before
    public void makeAPicture() throws IOException {
        mJpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(mJpeg);
    }

    private static void writeJpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 bitmap compressed at quality 90; only its decodability matters, not
            // its content.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static PictureEditActivity open(Intent intent) {
        return Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get();
    }

    /** Shows the picture and returns what Done gives back. */
    private static File done(PictureEditActivity edit) {
        // A drawable on the image view shows that the file was decoded. Done is clicked and
        // checked at once, so the editor must finish without any waiting.
        assertNotNull(((ImageView) edit.findViewById(R.id.img_picture)).getDrawable());
        edit.findViewById(R.id.btn_navbar_right).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return (File) shadowOf(edit).getResultIntent().getSerializableExtra("EXTRA_FILE_RESULT");
    }

    @Test
    public void aTakenOrPickedPictureIsReturned() throws Exception {
        PictureEditActivity camera = open(new Intent().putExtra("PictureSource", 1));
        // In camera mode, opening must already have started a capture for result.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its photo where it was asked to
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo);
        // The camera reply has no data intent, so the editor must find the photo at the output URI
        // it chose, and must return that same file.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(photo, done(camera));

        PictureEditActivity gallery = open(new Intent().putExtra("PictureSource", 0));
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery reply's data is a file URI for mJpeg, and the returned file must be that
        // path.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mJpeg)));
        assertEquals(mJpeg, done(gallery));
    }

    @Test
    public void theTrashReturnsARemoval() {
        // The file travels as a Serializable extra; ShowTrash makes the trash button visible.
        PictureEditActivity edit = open(new Intent().putExtra("PictureFile", mJpeg).putExtra("ShowTrash", true));
        View trash = edit.findViewById(R.id.btn_trash);
        assertEquals(View.VISIBLE, trash.getVisibility());
        trash.performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        // A removal is signalled by the key being present with a null value, which is not the same
        // as a missing extra.
        assertTrue(result.getExtras().containsKey("EXTRA_FILE_RESULT"));
        assertNull(result.getExtras().get("EXTRA_FILE_RESULT"));
    }
}
