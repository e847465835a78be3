/*
 * Routes each host intent, by its action, to a single LiveCameraClick held in a field. START
 * builds that control with the host package and a Handler on the thread running onStartCommand.
 * Later actions reach it, and STOP destroys it, clears the field and stops the service.
 */
package it.cameraclick.com;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/**
 * Gets every intent of the watch's host app from CameraClickExtensionReceiver and hands it to the
 * watch control: START creates it, RESUME, touches and swipes reach it, STOP ends it.
 */
public class CameraClickExtensionService extends Service {

	private LiveCameraClick control;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.sonyericsson.extras.aef.control.START")) {
			control = new LiveCameraClick(this, intent.getStringExtra("host_package"), new Handler());
		} else if (control == null) {
			return START_NOT_STICKY;
		} else if (action.equals("com.sonyericsson.extras.aef.control.RESUME")) {
			control.onResume();
		} else if (action.equals("com.sonyericsson.extras.aef.control.TOUCH")) {
			// Only the touch action code travels, and it is 0 when the extra is missing.
			control.onTouch(new ControlTouchEvent(intent.getIntExtra("action", 0)));
		} else if (action.equals("com.sonyericsson.extras.aef.control.SWIPE")) {
			control.onSwipe(intent.getIntExtra("direction", 0));
		} else if (action.equals("com.sonyericsson.extras.aef.control.STOP")) {
			control.onDestroy();
			control = null;
			stopSelf();
		}
		// START_NOT_STICKY: the system does not restart the service with a null intent, which
		// action.equals could not handle.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
