package it.cameraclick.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 10: the settings screen, and its choices in the next photo. */
public class SettingsTest extends WatchTestBase {

    /** Opens a new settings screen and clicks the preference with that key, as a finger would. */
    private AlertDialog open(int key) {
        CamercaClickPreferenceActivity settings =
                Robolectric.buildActivity(CamercaClickPreferenceActivity.class).setup().get();
        host.settle();
        ListView list = settings.getListView();
        int row = settings.getPreferenceScreen().findPreference(settings.getText(key)).getOrder();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void choose(int key, int row) {
        shadowOf(open(key)).clickOnItem(row);
    }

    @Test
    public void theChoicesTakeEffectOnTheNextPhoto() throws Exception {
        AlertDialog readMe = open(R.string.preference_key_read_me);
        assertEquals(host.app.getString(R.string.preference_option_read_me), shadowOf(readMe).getTitle());
        assertEquals(host.app.getString(R.string.preference_option_read_me_txt), shadowOf(readMe).getMessage());
        choose(R.string.SelfTimer, 1);
        choose(R.string.SetFalsh, 1);
        choose(R.string.ResolutionCamera, 1);

        gestures("start,resume,tap,wait1");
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
        assertEquals(640, size.outWidth);
        assertEquals(480, size.outHeight);
    }

    @Test
    public void eachRowStoresItsValueAndTheStoredValuePreselectsItsRow() {
        assertRows(R.string.SelfTimer, "SelfTimer", "0", "3000", "5000", "10000");
        assertRows(R.string.SetFalsh, "SetFlash", "auto", "on", "off");
        assertRows(R.string.ResolutionCamera, "Size_Dimens", "0", "1", "2");
        assertEquals("320x240", open(R.string.ResolutionCamera).getListView().getAdapter().getItem(0).toString());
    }

    private void assertRows(int key, String preference, String... values) {
        for (int row = values.length - 1; row >= 0; row--) {
            choose(key, row);
            assertEquals(values[row], preferences().getString(preference, null));
            assertEquals(row, open(key).getListView().getCheckedItemPosition());
        }
    }
}
