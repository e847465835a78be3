/*
 * Settings screen built from a preference XML resource, where the read-me, self-timer, flash and
 * resolution entries each open a dialog through showDialog and onCreateDialog. It registers itself
 * with CameraClickApplication and creates the shared SharedPreferences_Manager when none exists.
 * The self-timer and resolution dialogs read and write settings through that manager. Each choice
 * dialog preselects the stored value and saves the new choice on click before dismissing. The
 * flash dialog reads through the manager but writes directly to a SharedPreferences file named
 * "PREF_NAME".
 */
package it.cameraclick.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import it.cameraclick.utility.SharedPreferences_Manager;

import java.util.List;

public class CamercaClickPreferenceActivity  extends PreferenceActivity{

	/**
	 * Ids passed to showDialog; onCreateDialog switches on them to build the matching dialog.
	 */
	private static final int DIALOG_READ_ME = 1;
	private static final int DIALOG_SelfTimer = 2;
	private static final int DIALOG_SetResolutionCamera = 3;
	private static final int DIALOG_SetFlashCamera = 4;
	private static final int DIALOG_LiveIntervall = 5;
	
	/**
	 * Refilled each time the resolution dialog is built; the stored resolution setting is an index
	 * into this list.
	 */
	private List<Camera.Size> sizes;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraClickApplication.setSettinfAction(this);
		addPreferencesFromResource(R.xml.preference);
		// An existing manager is kept, so only the first screen to run creates it.
		if (CameraClickApplication.getSharedPref() == null) {
			CameraClickApplication.setSharedPref(new SharedPreferences_Manager(getBaseContext(),
					Context.MODE_PRIVATE));
		}
		Preference preference = findPreference(getText(R.string.preference_key_read_me));
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Android builds the dialog for an id on the first showDialog and reuses it
				// afterwards, so its preselected item is read from preferences only at that first
				// build.
				showDialog(DIALOG_READ_ME);
				return true;
			}
		});
		Preference SelfTimerpreference = findPreference(getText(R.string.SelfTimer));
		SelfTimerpreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_SelfTimer);
				return true;
			}
		});
		Preference SetFalshpreference = findPreference(getText(R.string.SetFalsh));
		SetFalshpreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_SetFlashCamera);
				return true;
			}
		});
		Preference SetResolutionCamerarpreference = findPreference(getText(R.string.ResolutionCamera));
		SetResolutionCamerarpreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_SetResolutionCamera);
				return true;
			}
		});
	}
	CharSequence _options[] = new CharSequence[] {"3 Seconds", "5 Seconds", "10 Seconds"};
	
	boolean[] _selections =  new boolean[_options.length];
	
	/**
	 * Any id without a case is logged and yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_READ_ME:
			dialog = createReadMeDialog();
			break;
		case DIALOG_SelfTimer:
			dialog = createSelfTimerDialog();
			break;
		case DIALOG_SetResolutionCamera:
			dialog = SetResolutionCamera();
			break;
		case DIALOG_SetFlashCamera:
			dialog = SetFlashCamera();
			break;
		default:
			Log.w("SampleControlExtension", "Not a valid dialog id: " + id);
			break;
		}
		return dialog;
	}
	/**
	 * Creates the 'read me' dialog.
	 * 
	 * @return the dialog.
	 */
	private Dialog createReadMeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.preference_option_read_me_txt))
		.setTitle(getResources().getString(R.string.preference_option_read_me))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closes the dialog; nothing is saved from this one.
				dialog.cancel();
			}
		});
		return builder.create();
	}
	
	
	private Dialog SetFlashCamera() {
		CharSequence _options[] = new CharSequence[] {"Flash Auto", "Flash On", "Flash Off"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Camera Flash Setting");
		// Maps the stored string to the item index; a value other than auto, on or off leaves 0,
		// so "Flash Auto" is preselected.
		int SetFalsh=0;
		String Valore = CameraClickApplication.getSharedPref().getPreference("SetFlash", "auto");
		if ( Valore.equals("auto"))SetFalsh=0;
		if ( Valore.equals("on"))SetFalsh=1;
		if ( Valore.equals("off"))SetFalsh=2;
		
		builder.setSingleChoiceItems(_options, SetFalsh,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An index outside 0 to 2 keeps the default "auto".
						String SetFlash="auto";
						switch (which) {
						case 0:
							SetFlash="auto";
							break;
						case 1:
							SetFlash="on";
							break;
						case 2:
							SetFlash="off";
							break;
						}
						
						// Writes the "SetFlash" key straight to the "PREF_NAME" file rather than
						// through getSharedPref().
						final SharedPreferences pref = getBaseContext().getSharedPreferences("PREF_NAME",
				                MODE_PRIVATE);				
				pref
				        .edit()
				        .putString("SetFlash",SetFlash)
				        .commit();
				pref
				        .edit()
				        .commit();
					
						dialog.dismiss();
					}
				});
		return builder.create();		
	}

	private Dialog SetResolutionCamera() {
		// Camera.open() opens the first back-facing camera and throws if another app holds it. The
		// camera is released right after its parameters are read, so it is not held while the
		// dialog is open.
		Camera mCamera= Camera.open();
		
		Camera.Parameters cp = mCamera.getParameters();
		mCamera.release();
		// The list comes from the parameters copy read before release, so it stays usable without
		// an open camera.
		sizes = cp.getSupportedPictureSizes(); 
		CharSequence _options[] = new CharSequence[sizes.size()];

		for (int i=0; i<sizes.size(); i++) {
			Log.i( "PictureSize", "Supported Size: " + sizes.get(i).width +"height : "+sizes.get(i).height);
			// A size of width 1920 and height 1080 gives the label "1920x1080".
			_options[i] = String.valueOf(sizes.get(i).width)+"x"+String.valueOf(sizes.get(i).height);
		}		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The stored value is a list index, and the default "0" preselects the first size; a
		// non-numeric value would make parseInt throw.
		int dimens= Integer.parseInt(CameraClickApplication.getSharedPref().getPreference("Size_Dimens", "0"));
		int selectRdimens=dimens;
		if ( dimens == 0 ) selectRdimens=0;
		builder.setSingleChoiceItems(_options, selectRdimens,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saves the position, not the dimensions, so its meaning depends on the
						// order in which the camera lists its sizes.
						CameraClickApplication.getSharedPref().putPreference("Size_Dimens", String.valueOf(which));
						dialog.dismiss();
					}
				});
		return builder.create();		
	}
	
	
	private Dialog createSelfTimerDialog() {
		CharSequence _options[] = new CharSequence[] {"1 Seconds","3 Seconds", "5 Seconds", "10 Seconds"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Camera Self-Timer Seconds");		
		// The setting is stored in milliseconds, so 5000 becomes 5 seconds and then, through the
		// switch, index 2. A stored 0 stays index 0.
		int deftimer =Integer.parseInt(CameraClickApplication.getSharedPref().getPreference("SelfTimer", "0"));
		int selectTime=deftimer;
		if ( deftimer == 0 ) selectTime=0;
		else
			selectTime = selectTime/1000;
		
		// Turns seconds into the item index; a value with no case, such as 7, is kept as the index
		// unchanged.
		switch(selectTime){
		case 0: selectTime=0; break;
		case 3: selectTime=1; break;
		case 5: selectTime=2; break;
		case 10: selectTime=3; break;
		}
		
		
		builder.setSingleChoiceItems(_options, selectTime,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 stores 0 ms, and indexes 1 to 3 store 3000, 5000 and 10000.
						int Scelta=0;
						switch (which) {
						case 0:
							Scelta=0;
							break;
						case 1:
							Scelta=3000;
							break;
						case 2:
							Scelta=5000;
							break;
						case 3:
							Scelta=10000;
							break;
						}
						// Saved as a string of milliseconds; for example, index 3 stores "10000".
						CameraClickApplication.getSharedPref().putPreference("SelfTimer", String.valueOf(Scelta));
						dialog.dismiss();
					}
				});
		return builder.create();		
	}	
}
