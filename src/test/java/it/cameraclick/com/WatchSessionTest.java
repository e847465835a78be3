/*
 * Checks what a watch session takes and gives back on the phone. Start and resume hold a wake
 * lock, turn off the keyguard, set screen state 2 and start the camera preview. A stop releases
 * all of these. In video mode the video screen opens in place of the photo preview.
 */
package it.cameraclick.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Start and stop from the watch. */
public class WatchSessionTest extends WatchTestBase {

    @Test
    public void startOpensThePreviewAndStopClosesIt() throws Exception {
        gestures("start,resume");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(keyguardOn());
        assertEquals(2, host.screenState);
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals("bkg", host.lastImage());

        // Android makes a new receiver object for each broadcast
        new CameraClickExtensionReceiver().onReceive(host.app,
                new Intent("com.sonyericsson.extras.aef.control.STOP"));
        host.settle();
        assertNull(host.activity(CameraClickPreviewClick.class));
        // The camera is read before the stop, because after it the preview screen is gone and
        // camera() has nothing to read.
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(keyguardOn());
    }

    private boolean keyguardOn() {
        // Reads the enabled flag of a lock from newKeyguardLock through its Robolectric shadow.
        KeyguardManager keyguard = (KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE);
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        return lock.isEnabled();
    }

    @Test
    public void startInVideoModeOpensTheVideoScreen() throws Exception {
        preferences().edit().putString("Camera", "video").commit();
        gestures("start,resume");
        assertNotNull(host.activity(CameraClickVideoRecording.class));
        assertNull(host.activity(CameraClickPreviewClick.class));
        assertEquals("bkg_video", host.lastImage());

        // STOP in video mode also closes the video screen and releases the wake lock.
        host.gesture("stop");
        assertNull(host.activity(CameraClickVideoRecording.class));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
