/*
 * Drives the watch with gesture strings and checks each step by the last image sent to the host,
 * the stored preferences and which camera screen is open. A left swipe opens the flash menu and an
 * up swipe opens the mode menu. A tap cycles the choice, and a right or down swipe closes the
 * menu. The video tests store video under Camera before start, then count the recording frames,
 * vibrations, saved files and library inserts.
 */
package it.cameraclick.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The flash and mode menus on the watch, and recording a video. */
public class MenusAndVideoTest extends WatchTestBase {

    @Test
    public void theFlashMenuCyclesAutoOnOff() throws Exception {
        // After start and resume, a left swipe opens the flash menu, whose first icon shows the
        // current setting, auto by default.
        gestures("start,resume,left");
        assertEquals("flash_auto", host.lastImage());
        String[] icons = {"flash_on", "flash_off", "flash_auto"};
        String[] stored = {"on", "off", "auto"};
        // Each tap moves one step, from auto to on to off and back to auto, and writes SetFlash at
        // once. After three taps the menu is back where it began.
        for (int i = 0; i < 3; i++) {
            host.gesture("tap");
            assertEquals(icons[i], host.lastImage());
            assertEquals(stored[i], preferences().getString("SetFlash", null));
        }
        // A right swipe closes the menu to the live background. A photo taken then leaves the app
        // waiting to keep or discard it.
        host.gesture("right");
        assertEquals("bkg", host.lastImage());
        takePhoto();
        assertEquals("AttendForSave", CameraClickApplication.getACTIONCAMERCLICK());
    }

    @Test
    public void theModeMenuSwitchesBetweenPhotoAndVideo() throws Exception {
        gestures("start,resume,up");
        assertEquals("foto", host.lastImage());
        host.gesture("tap");
        assertEquals("video", host.lastImage());
        assertEquals("video", preferences().getString("Camera", null));
        // Confirming video with a down swipe swaps the phone screens: the photo preview activity
        // closes and the video one opens.
        host.gesture("down");
        assertEquals("bkg_video", host.lastImage());
        assertNull(host.activity(CameraClickPreviewClick.class));
        assertNotNull(host.activity(CameraClickVideoRecording.class));

        gestures("up,tap,down");
        assertEquals("bkg", host.lastImage());
        assertNull(host.activity(CameraClickVideoRecording.class));
        assertNotNull(host.activity(CameraClickPreviewClick.class));
        // a second confirmation in photo mode, with no video screen left
        gestures("up,down");
        assertEquals("bkg", host.lastImage());
        assertNotNull(host.activity(CameraClickPreviewClick.class));
    }

    @Test
    public void noModeMenuWhileAPhotoAwaits() throws Exception {
        gestures("start,resume");
        takePhoto();
        // While a photo waits to be kept or discarded, an up swipe opens no menu. The camera image
        // stays last, and a tap leaves the mode at its default foto.
        host.gesture("up");
        assertEquals("camera", host.lastImage());
        host.gesture("tap");
        assertEquals("foto", preferences().getString("Camera", "foto"));
    }

    @Test
    public void aTapRecordsAVideoUntilTheNextTap() throws Exception {
        preferences().edit().putString("Camera", "video").commit();
        gestures("start,resume,tap");
        CameraClickVideoRecording screen = host.activity(CameraClickVideoRecording.class);
        assertTrue(screen.recording);
        assertEquals(1, host.vibrations);
        // The last image sent after the tap is already the first recording frame, so the frames
        // are counted from there.
        int first = host.images.size() - 1;
        // Two seconds give at least three frames. Only the first three names are checked, so the
        // exact frame rate does not matter.
        host.waitSeconds(2);
        List<String> frames = host.imageNames.subList(first, host.imageNames.size());
        assertEquals(Arrays.asList("video128x1281", "video128x1282", "video128x1283"),
                frames.subList(0, 3));

        int shown = host.images.size();
        // Swipes made during recording must open no menu: the recording goes on and no flash icon
        // is sent.
        gestures("left,up,down,right");
        assertTrue(screen.recording);
        assertFalse(host.imageNames.subList(shown, host.images.size()).contains("flash_auto"));

        host.gesture("tap");
        assertFalse(screen.recording);
        assertEquals("bkg_video", host.lastImage());
        // The second tap saves exactly one .mp4 under CameraClick, records it as the last video
        // and inserts it once into the video library.
        assertEquals(1, savedFiles().length);
        assertTrue(savedFiles()[0].getName().endsWith(".mp4"));
        assertEquals(CameraClickApplication.getLastVideo(), savedFiles()[0].getPath());
        assertEquals(1, library().size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, library().get(0).getUri());
        long now = System.currentTimeMillis() / 1000; // the library's dates are in seconds
        // A 60-second margin allows for test time, yet it still catches a date given in
        // milliseconds, which would be a thousand times too large.
        assertTrue(Math.abs(now - library().get(0).getContentValues().getAsLong(MediaStore.Video.Media.DATE_ADDED)) < 60);
        assertTrue(Math.abs(now - library().get(0).getContentValues().getAsLong(MediaStore.Video.Media.DATE_MODIFIED)) < 60);
        // After the stop no more frames are sent, so one more second adds no image.
        int afterStop = host.images.size();
        host.waitSeconds(1);
        assertEquals(afterStop, host.images.size());
    }

    @Test
    public void aStopWhileRecordingKeepsTheVideo() throws Exception {
        preferences().edit().putString("Camera", "video").commit();
        // A STOP from the watch in the middle of a recording closes the video screen, yet the
        // video is still saved and listed.
        gestures("start,resume,tap,wait1,stop");
        assertNull(host.activity(CameraClickVideoRecording.class));
        assertEquals(1, savedFiles().length);
        assertEquals(1, library().size());
        int afterStop = host.images.size();
        host.waitSeconds(1);
        assertEquals(afterStop, host.images.size());
    }

    @Test
    public void aRecordingThatCannotBePreparedDoesNotStart() throws Exception {
        // the storage can't take the video: CameraClick is a file, not a folder
        new File(Environment.getExternalStorageDirectory(), "CameraClick").createNewFile();
        preferences().edit().putString("Camera", "video").commit();
        gestures("start,resume,tap");
        // The failed prepare keeps the video screen from opening, and the watch stays on the video
        // background.
        assertNull(host.activity(CameraClickVideoRecording.class));
        assertEquals("bkg_video", host.lastImage());
    }

    @Test
    public void resumeInVideoModeOpensTheVideoScreenToRecord() throws Exception {
        gestures("start,resume");
        // The mode changes between two resumes, so the next resume has to read the preference
        // again.
        preferences().edit().putString("Camera", "video").commit();
        gestures("resume,tap");
        // The second-to-last image is the video background sent on resume, and the last one is the
        // first recording frame after the tap.
        assertEquals("bkg_video", host.imageNames.get(host.imageNames.size() - 2));
        assertTrue(host.activity(CameraClickVideoRecording.class).recording);
    }
}
