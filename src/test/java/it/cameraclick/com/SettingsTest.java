/*
 * Drives the settings screen by tapping its rows and checks what each row's alert dialog stores
 * under PREF_NAME. It also checks that a photo taken afterwards uses those choices. open starts a
 * new settings screen on every call, so each dialog shows the value stored at that moment.
 */
package it.cameraclick.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The settings screen, and its choices in the next photo. */
public class SettingsTest extends WatchTestBase {

    /** Opens a new settings screen and taps the preference in that row: its dialog. */
    private AlertDialog open(int row) throws Exception {
        gestures("settings,pick" + row);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theChoicesTakeEffectOnTheNextPhoto() throws Exception {
        AlertDialog readMe = open(0);
        assertEquals(host.app.getString(R.string.preference_option_read_me), shadowOf(readMe).getTitle());
        assertEquals(host.app.getString(R.string.preference_option_read_me_txt), shadowOf(readMe).getMessage());
        // After OK on the read-me, each pair of picks opens a row and selects its second entry:
        // SelfTimer 3000, SetFlash on and Size_Dimens 1. Then a photo is taken.
        gestures("ok,pick1,pick1,pick2,pick1,pick3,pick1,start,resume,tap,wait1");
        // One second after the tap, the 3000 ms self-timer is still running, so the watch shows
        // the background.
        assertEquals("bkg", host.lastImage());
        host.waitSeconds(3);
        assertEquals(4, host.vibrations);
        assertEquals("camera", host.lastImage());
        Camera.Parameters parameters = camera().getParameters();
        assertEquals("on", parameters.getFlashMode());
        assertEquals(640, parameters.getPictureSize().width);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(CameraClickApplication.getLastPhoto()).getPath(), size);
        // Size_Dimens 1 gives a 640x480 picture, which the JPEG's decoded bounds confirm.
        assertEquals(640, size.outWidth);
        assertEquals(480, size.outHeight);
    }

    @Test
    public void eachRowStoresItsValueAndTheStoredValuePreselectsItsRow() throws Exception {
        assertRows(1, "SelfTimer", "0", "3000", "5000", "10000");
        assertRows(2, "SetFlash", "auto", "on", "off");
        assertRows(3, "Size_Dimens", "0", "1", "2");
        assertEquals("320x240", open(3).getListView().getItemAtPosition(0));
    }

    private void assertRows(int preferenceRow, String preference, String... values) throws Exception {
        // The rows go from last to first, so the first pick is never index 0, which is what a
        // preference with no stored value could show.
        for (int row = values.length - 1; row >= 0; row--) {
            open(preferenceRow);
            host.gesture("pick" + row);
            assertEquals(values[row], preferences().getString(preference, null));
            // A new screen must check the row that was just stored.
            assertEquals(row, open(preferenceRow).getListView().getCheckedItemPosition());
        }
    }
}
