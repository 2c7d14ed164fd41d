/*
 * Exercises picture translation in two ways: choosing a gallery image on CameraActivity, which
 * ends on TextTranslateActivity with the recognised text, and the live camera feed in
 * LivePreviewActivity. Test images are drawn by ImageMagick's convert command, and one case reads
 * the preview overlay back with the tesseract command, so both must be installed on the host. The
 * Gallery provider is installed before every case and answers any image query with the file the
 * current case last chose. pickAndConfirm plays the gallery app's answer into CameraActivity.
 * Native graphics mode makes views draw real pixels, which the overlay check needs.
 */
package com.solvonex.translator.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.picturetranslate.CameraActivity;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.TextTranslateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTranslateTest {
    @Rule
    public TestServer server = new TestServer();

    /** A PNG with these words in black on white, made with ImageMagick. */
    private static File picture(String words) throws Exception {
        // convert fills a 640x200 white canvas and draws the words in 72-point black at offset
        // 20,120; the PNG24 prefix forces a plain RGB PNG rather than a palette image.
        File png = File.createTempFile("picture", ".png");
        Process p = new ProcessBuilder("convert", "-size", "640x200", "xc:white", "-fill", "black", "-pointsize", "72",
                "-annotate", "+20+120", words, "PNG24:" + png.getPath()).redirectErrorStream(true).start();
        // A non-zero exit, for example when convert is absent, fails the case here rather than
        // later at recognition.
        assertEquals(0, p.waitFor());
        return png;
    }

    /** Picks the picture in the gallery, as the gallery app would answer, and confirms it. */
    private static Activity pickAndConfirm(CameraActivity camera, File png) {
        // Clicking the view labelled Gallery starts an ACTION_PICK for a result. The plain
        // started-activity queue is also drained once, so that the next read from it is whatever
        // OK starts.
        Screens.find(camera.getWindow().getDecorView(), "Gallery").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(camera).getNextStartedActivity();
        // The answer is a content URI on the test provider; Gallery.path is set before
        // receiveResult so the app's query for this URI returns the file just drawn.
        Uri uri = Uri.parse("content://" + Gallery.AUTHORITY + "/images/7");
        Gallery.path = png.getAbsolutePath();
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Half a second lets the picked image load before OK is pressed.
        Screens.pass(500);
        Screens.find(camera.getWindow().getDecorView(), "OK").performClick();
        // Recognition ends either in a started screen or in a toast, and whichever comes first
        // within 30 seconds ends the wait; a toast with no started screen makes the helper return
        // null.
        Screens.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null, 30000);
        Intent next = shadowOf(camera).getNextStartedActivity();
        return next == null ? null : Screens.launch(next);
    }

    /** The gallery app's provider: every picture it is asked for is the one file the test picked. */
    public static class Gallery extends ContentProvider {
        /**
         * The authority under which installGallery registers the provider, and which the picked
         * URI names.
         */
        static final String AUTHORITY = "gallery.test";
        /**
         * Static so that the case can set it before the app's query reaches the provider instance;
         * each query reads whatever was set last.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{path});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // Reports every URI as PNG, matching the files that picture writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @org.junit.Before
    public void installGallery() {
        // Registered before each case, so the URI handed back in pickAndConfirm resolves to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
    }

    @Test
    public void aGalleryPictureIsReadAndItsTextTranslated() throws Exception {
        // Camera and storage permissions are granted first, so the camera screen goes on without
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // en to es is stored, so the recognised English is translated to Spanish.
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        HomeActivity home = (HomeActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.ll_picture_translate).performClick();
        CameraActivity camera = (CameraActivity) Screens.launch(shadowOf(home).getNextStartedActivity());

        // The image reads good morning; the text screen must show that as its input and, within 20
        // seconds, buenos días as its result, both compared in lower case.
        TextTranslateActivity text = (TextTranslateActivity) pickAndConfirm(camera, picture("good morning"));
        assertNotNull(text);
        TextView input = text.findViewById(R.id.et_from_content);
        TextView result = text.findViewById(R.id.tv_translate_result);
        assertEquals("good morning", input.getText().toString().toLowerCase());
        assertTrue(Screens.waitFor(() -> result.getText().length() > 0, 20000));
        assertEquals("buenos días", result.getText().toString().toLowerCase());
    }

    /** Opens the live preview and lets its surface appear, as the display would. */
    private static com.solvonex.translator.picturetranslate.LivePreviewActivity openLivePreview() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return surfaceReady((com.solvonex.translator.picturetranslate.LivePreviewActivity)
                Screens.launch(new Intent(RuntimeEnvironment.getApplication(), com.solvonex.translator.picturetranslate.LivePreviewActivity.class)));
    }

    /** The preview's surface is made, as the display makes it once the screen shows. */
    private static com.solvonex.translator.picturetranslate.LivePreviewActivity surfaceReady(com.solvonex.translator.picturetranslate.LivePreviewActivity live) {
        // The preview surface is the first child of the firePreview container. Robolectric never
        // creates surfaces by itself, so every callback on the fake holder is told surfaceCreated
        // here.
        android.view.SurfaceView surface = (android.view.SurfaceView) ((android.view.ViewGroup) live.findViewById(R.id.firePreview)).getChildAt(0);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return live;
    }

    @Test
    public void theLivePreviewOpensTheCameraAndItsSwitchTurnsToTheFrontOne() throws Exception {
        // Camera id 0 is registered as facing back and id 1 as facing front, so the last opened id
        // shows which one the preview chose.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        com.solvonex.translator.picturetranslate.LivePreviewActivity live = openLivePreview();
        // The preview starts on the back camera, and checking the facing switch reopens it with
        // the front one.
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        ((android.widget.CompoundButton) live.findViewById(R.id.facingSwitch)).setChecked(true);
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theLivePreviewAsksForTheCameraAndOpensItOnceItIsGranted() {
        // Camera permission is not granted here, so setup must ask for exactly that permission and
        // leave the private cameraSource field null.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        org.robolectric.android.controller.ActivityController<com.solvonex.translator.picturetranslate.LivePreviewActivity> controller =
                Robolectric.buildActivity(com.solvonex.translator.picturetranslate.LivePreviewActivity.class).setup();
        com.solvonex.translator.picturetranslate.LivePreviewActivity live = surfaceReady(controller.get());
        assertNull(org.robolectric.util.ReflectionHelpers.getField(live, "cameraSource"));
        ShadowActivity.PermissionsRequest asked = shadowOf(live).getLastRequestedPermission();
        assertEquals(java.util.Arrays.asList(Manifest.permission.CAMERA), java.util.Arrays.asList(asked.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is recorded on the shadow application and then reported through the permission
        // callback with the activity's own request code.
        live.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming drives onResume again, after which the camera source read by
        // reflection holds an opened camera.
        controller.pause().resume();
        Object source = org.robolectric.util.ReflectionHelpers.getField(live, "cameraSource");
        assertNotNull(org.robolectric.util.ReflectionHelpers.getField(source, "camera"));
    }

    @Test
    public void theLivePreviewShowsTheWordsOfAFrameOnItsOverlay() throws Exception {
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        com.solvonex.translator.picturetranslate.LivePreviewActivity live = openLivePreview();
        ((android.widget.Spinner) live.findViewById(R.id.spinner)).setSelection(1);
        Screens.pass(200);

        // A 640x480 NV21 frame: the words in grey levels as its Y plane, then a neutral VU plane.
        File raw = File.createTempFile("frame", ".gray");
        Process p = new ProcessBuilder("convert", "-size", "640x480", "xc:white", "-fill", "black", "-pointsize", "72",
                "-annotate", "+20+260", "good morning", "-depth", "8", "gray:" + raw.getPath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        // convert writes one byte per pixel, 640*480 = 307200 bytes, which fills the Y plane.
        // copyOf pads the array to 640*480*3/2 = 460800 bytes, and the 153600 bytes after the Y
        // plane are set to 128, the midpoint value for chroma.
        byte[] frame = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(raw.toPath()), 640 * 480 * 3 / 2);
        java.util.Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        Object source = org.robolectric.util.ReflectionHelpers.getField(live, "cameraSource");
        android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(source, "camera");
        // The frame is passed straight to the shadow camera's preview callback, as a real camera
        // would deliver it.
        shadowOf(camera).invokePreviewCallback(frame);

        android.view.View overlay = live.findViewById(R.id.fireFaceOverlay);
        // On each poll the overlay is drawn into a bitmap of its own size, until pixel 1,1 is no
        // longer the all-zero transparent value, which means something has been drawn.
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        assertTrue(Screens.waitFor(() -> {
            overlay.draw(new android.graphics.Canvas(shown));
            return shown.getPixel(1, 1) != 0;
        }, 20000));
        File png = File.createTempFile("overlay", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            shown.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // tesseract writes its text next to the image, at the image path plus .txt, and that text
        // must read good morning.
        assertEquals(0, new ProcessBuilder("tesseract", png.getPath(), png.getPath()).redirectErrorStream(true).start().waitFor());
        String words = new String(java.nio.file.Files.readAllBytes(new File(png.getPath() + ".txt").toPath()), "UTF-8");
        assertEquals("good morning", words.trim().toLowerCase());
    }

    @Test
    public void withNoStoredPairTheSwapLeavesTheCameraLabelsAsTheyAre() {
        CameraActivity camera = (CameraActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        // With no pair stored, the swap button leaves the from label unchanged.
        String from = ((TextView) camera.findViewById(R.id.tv_from_language)).getText().toString();
        camera.findViewById(R.id.iv_exchange_from_to).performClick();
        assertEquals(from, ((TextView) camera.findViewById(R.id.tv_from_language)).getText().toString());
    }

    @Test
    public void aPictureWithoutTextEndsInTheFailureToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = (CameraActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        // An image of a single space has no text, so no next screen starts, pickAndConfirm returns
        // null, and the failure toast is the latest toast.
        assertEquals(null, pickAndConfirm(camera, picture(" ")));
        assertEquals("Failed to get picture text", ShadowToast.getTextOfLatestToast());
    }
}
