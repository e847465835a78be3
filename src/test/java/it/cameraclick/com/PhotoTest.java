/*
 * Runs the photo flow end to end through the host's gestures. Live frames reach the watch, and a
 * tap takes a photo. That photo then waits for a left swipe to keep it or a right swipe to discard
 * it, and a resume shows it again. The checks read the watch images, the camera's preview state,
 * the files under CameraClick, the content resolver's inserts, toasts, dialogs and notifications,
 * and the rotation the application records.
 */
package it.cameraclick.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.widget.GridView;

import it.cameraclick.host.WatchHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The photo from the watch: live view, taking, keeping and discarding it, resuming with it, the
 * gallery, the phone-side guards and the orientation.
 */
public class PhotoTest extends WatchTestBase {

    @Test
    public void liveViewSendsAFrameEveryTwoSecondsUnlessAMenuIsOpen() throws Exception {
        gestures("start,resume,wait3");
        // Live frames are the images after the last bkg. At one frame every two seconds, three
        // seconds give one or two frames, depending on where the first tick falls.
        int live = host.imageNames.lastIndexOf("bkg") + 1;
        int frames = host.images.size() - live;
        assertTrue("frames: " + frames, frames >= 1 && frames <= 2);
        assertEquals("camera", host.lastImage());
        assertEquals(640, lastWatchImage().getWidth());

        // Once the flash menu is open the live frames stop, so three seconds later the menu icon
        // is still the last image.
        gestures("left,wait3");
        assertEquals("flash_auto", host.lastImage());
    }

    @Test
    public void aTapTakesThePhotoAndShowsItsPreviewTurnedByThePhone() throws Exception {
        gestures("start,resume,rotate0");
        takePhoto();
        assertEquals("AttendForSave", CameraClickApplication.getACTIONCAMERCLICK());
        File photo = new File(CameraClickApplication.getLastPhoto());
        assertEquals(new File(savedFiles()[0].getPath()), photo);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // With nothing chosen, the file is 320 pixels wide, the first size choice, which
        // SettingsTest reads as 320x240.
        assertEquals(320, size.outWidth);
        assertEquals("auto", camera().getParameters().getFlashMode());
        // portrait: turned by 90 degrees, 96x128 centred, black at the sides
        Bitmap preview = lastWatchImage();
        assertEquals(128, preview.getHeight());
        // A 96-wide image centred in 128 leaves 16 black pixels on each side. Pixel (4, 64) is in
        // the left border and (64, 4) is inside the photo.
        assertEquals(Color.BLACK, preview.getPixel(4, 64));
        assertNotEquals(Color.BLACK, preview.getPixel(64, 4));

        // frozen while the photo awaits
        host.gesture("rotate90");
        // The rotation fixed at the shot stays, and upright gives 90.
        assertEquals(90, CameraClickApplication.getRotateImageForLibrary());
    }

    @Test
    public void orientationSetsTheRotation() throws Exception {
        gestures("start,resume");
        // Each pair is the phone's turn and the rotation expected for the library, which is the
        // turn plus 90 modulo 360, so 270 gives 0.
        int[][] turns = {{0, 90}, {90, 180}, {180, 270}, {270, 0}};
        for (int[] turn : turns) {
            host.gesture("rotate" + turn[0]);
            takePhoto();
            assertEquals(turn[1], CameraClickApplication.getRotateImageForLibrary());
            // A right swipe discards each photo so that the next tap can take one.
            host.gesture("right");
        }
    }

    @Test
    public void swipeLeftKeepsThePhotoInTheLibraryAndTheGallery() throws Exception {
        gestures("start,resume,rotate0");
        takePhoto();
        String photo = CameraClickApplication.getLastPhoto();
        host.gesture("left");
        assertEquals("bkg", host.lastImage());
        assertEquals("CanDoNewPicture", CameraClickApplication.getACTIONCAMERCLICK());
        // Keeping the photo restarts the camera preview for the next shot, and the file stays on
        // storage.
        assertTrue(shadowOf(camera()).isPreviewing());
        assertTrue(new File(photo).exists());

        assertEquals(1, library().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, library().get(0).getUri());
        ContentValues entry = library().get(0).getContentValues();
        assertEquals(photo, entry.getAsString(MediaStore.Images.Media.DATA));
        // The upright shot is stored with orientation 90, the value from
        // orientationSetsTheRotation.
        assertEquals(90, (int) entry.getAsInteger(MediaStore.Images.Media.ORIENTATION));
        assertEquals(new File(photo).length(), (long) entry.getAsLong(MediaStore.Images.Media.SIZE));
        assertEquals("cameraclick", entry.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        long now = System.currentTimeMillis() / 1000; // the library's dates are in seconds
        assertTrue(Math.abs(now - entry.getAsLong(MediaStore.Images.Media.DATE_ADDED)) < 60);
        assertTrue(Math.abs(now - entry.getAsLong(MediaStore.Images.Media.DATE_MODIFIED)) < 60);

        NotificationManager notifications =
                (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Opening the notification shows the gallery with the kept photo as its only entry.
        // getChildAt(0) proves the grid built a view for it.
        host.gesture("notification");
        CameraClickActivity gallery = host.activity(CameraClickActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(photo, grid.getAdapter().getItem(0));
        assertNotNull(grid.getChildAt(0));
    }

    @Test
    public void swipeRightDiscardsThePhoto() throws Exception {
        gestures("start,resume");
        takePhoto();
        host.gesture("right");
        assertEquals("bkg", host.lastImage());
        assertEquals(0, savedFiles().length);
        assertEquals(0, library().size());
        assertEquals("CanDoNewPicture", CameraClickApplication.getACTIONCAMERCLICK());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void resumeShowsThePendingPhotoAgain() throws Exception {
        gestures("start,resume");
        takePhoto();
        byte[] pending = host.images.get(host.images.size() - 1);
        host.gesture("resume");
        // A resume while a photo waits shows a toast with the action state and sends the same
        // preview bytes again.
        assertEquals("AttendForSave", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(pending, host.images.get(host.images.size() - 1));

        // the pending photo's file is gone: nothing to show again
        new File(CameraClickApplication.getLastPhoto()).delete();
        host.gesture("resume");
        // With the file deleted, the last image stays the earlier preview.
        assertArrayEquals(pending, host.images.get(host.images.size() - 1));
    }

    @Test
    public void aPhotoThatCannotBeSavedRearmsThePreview() throws Exception {
        // the storage can't take the photo: CameraClick is a file, not a folder
        new File(Environment.getExternalStorageDirectory(), "CameraClick").createNewFile();
        gestures("start,resume");
        takePhoto();
        // A failed save goes back to CanDoNewPicture with the preview running and the background
        // on the watch, and its toast names the folder.
        assertEquals("CanDoNewPicture", CameraClickApplication.getACTIONCAMERCLICK());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals("bkg", host.lastImage());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("CameraClick"));
    }

    @Test
    public void aSecondTapRestartsTheSelfTimer() throws Exception {
        preferences().edit().putString("SelfTimer", "3000").commit();
        // A 3000 ms self-timer: a tap, a second tap one second later, then five seconds. If the
        // second tap restarts the timer, the shot comes about four seconds after the first tap,
        // within the wait.
        gestures("start,resume,tap,wait1,tap,wait5");
        assertEquals("AttendForSave", CameraClickApplication.getACTIONCAMERCLICK());
        int vibrations = host.vibrations;
        host.waitSeconds(2);
        // No further vibration comes in the next two seconds, so the first countdown was dropped
        // and did not fire a second shot.
        assertEquals(vibrations, host.vibrations);
    }

    @Test
    public void thePhoneSideGuards() throws Exception {
        gestures("start,resume,back");
        // Back on the phone does not close the preview while the watch runs. A toast shows
        // instead.
        assertEquals("Must close by your SmartWatch", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.activity(CameraClickPreviewClick.class));
        host.gesture("stop");

        gestures("busy,start");
        AlertDialog sorry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry !", shadowOf(sorry).getTitle());
        // The Sorry ! dialog's OK closes the preview screen.
        host.gesture("ok");
        assertNull(host.activity(CameraClickPreviewClick.class));
    }

    @Test
    public void aCameraFreedLaterIsTakenWhenTheSurfaceChanges() throws Exception {
        // Another client holds the only camera, so the start fails with the Sorry ! dialog.
        Camera otherApp = Camera.open(0);
        host.gesture("start");
        assertEquals("Sorry !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        otherApp.release();
        CameraClickPreviewClick screen = host.activity(CameraClickPreviewClick.class);
        // Calling each surface callback by hand, as a size change would, makes the screen try the
        // camera again now that it is free.
        for (SurfaceHolder.Callback callback : WatchHost.surfaceCallbacks(screen)) {
            callback.surfaceChanged(WatchHost.holder(screen), PixelFormat.OPAQUE, 640, 480);
        }
        assertTrue(shadowOf(camera()).isPreviewing());
    }
}
