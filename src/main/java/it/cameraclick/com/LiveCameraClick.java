/*
 * Button subclass whose constructor stores the context and handler, sets screen state 2, reads the
 * supported control size and registers itself with CameraClickApplication. It then copies the last
 * photo from CameraClickApplication and clears the wait-to-save flag.
 */
package it.cameraclick.com;

import android.content.Context;
import android.os.Handler;

public class LiveCameraClick extends CameraClickButton {

	public LiveCameraClick(Context context, String hostAppPackageName,Handler handler) {		
		super(context, hostAppPackageName,handler);	
		mhandler = handler;
	    cn=context;
	    // screen state "on"
	    setScreenState(2);   
	    width=getSupportedControlWidth(context);
	    height=getSupportedControlHeight(context);
	    CameraClickApplication.setIobtn(this);
	    LastPhoto=CameraClickApplication.getLastPhoto();	
	    CameraClickApplication.WaitToSave(false);
    }	
}
