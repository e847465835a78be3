package it.cameraclick.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** Job 1: start and stop from the watch. */
public class WatchSessionTest extends WatchTestBase {

    @Test
    public void startOpensThePreviewAndStopClosesIt() throws Exception {
        gestures("start,resume");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(2, host.screenState);
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals("bkg", host.lastImage());

        host.gesture("stop");
        assertNull(host.activity(CameraClickPreviewClick.class));
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void startInVideoModeOpensTheVideoScreen() throws Exception {
        preferences().edit().putString("Camera", "video").commit();
        gestures("start,resume");
        assertNotNull(host.activity(CameraClickVideoRecording.class));
        assertNull(host.activity(CameraClickPreviewClick.class));
        assertEquals("bkg_video", host.lastImage());

        host.gesture("stop");
        assertNull(host.activity(CameraClickVideoRecording.class));
    }
}
