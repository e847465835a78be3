/*
 * Runs the camera remote screen on a smartwatch control and turns touches and swipes into actions
 * on the phone's photo and video activities. onResume registers this object with the application
 * and starts the activity for the stored "Camera" mode. It then shows either a reduced preview of
 * a photo awaiting a decision or a background image. TapAcion and the application's pending-save
 * flag together form a small state machine. Up opens the mode chooser and left opens the flash
 * chooser or keeps a pending photo. Right closes the flash chooser or discards the pending photo,
 * and down applies the mode and restarts the matching activity.
 */
package it.cameraclick.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import it.cameraclick.utility.UtilityBitmap;

import java.util.ArrayList;

public class CameraClickButton extends ControlExtension {
/**
 * mhandler is stored as given. cn is the context used to read dimensions and start activities with
 * FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires.
 */
Handler mhandler;
Context cn;
int CAMERA_PIC_REQUEST = 2;
String LastPhoto;
int width = 0;
int height = 0;
private String cameraMode;
/**
 * "ScattaFoto" is the normal capture state, "VideoFoto" means the mode chooser is shown, and
 * "ImpostaFlash" means the flash chooser is shown.
 */
String TapAcion = null;
/**
 * True while a chooser is shown. showPreviewPhoto drops incoming frames then, so they can't
 * replace the chooser icon.
 */
Boolean onSettingsOpt = false;
public  CameraClickButton(final Context context, String hostAppPackageName,Handler handler) {
super(context, hostAppPackageName);
mhandler = handler;
this.cn = context;
TapAcion ="ScattaFoto";
LastPhoto = "";

// Sixteen animation frames held in order. imgRec_pos indexes this list, and
// handlerRecVideoAnimation is bound to the looper of the thread that builds the extension.
listImgRecording = new ArrayList<Integer>();
listImgRecording.add(R.drawable.video128x1281);
listImgRecording.add(R.drawable.video128x1282);
listImgRecording.add(R.drawable.video128x1283);
listImgRecording.add(R.drawable.video128x1284);
listImgRecording.add(R.drawable.video128x1285);
listImgRecording.add(R.drawable.video128x1286);
listImgRecording.add(R.drawable.video128x1287);
listImgRecording.add(R.drawable.video128x1288);
listImgRecording.add(R.drawable.video128x1289);
listImgRecording.add(R.drawable.video128x12810);
listImgRecording.add(R.drawable.video128x12811);
listImgRecording.add(R.drawable.video128x12812);
listImgRecording.add(R.drawable.video128x12813);
listImgRecording.add(R.drawable.video128x12814);
listImgRecording.add(R.drawable.video128x12815);
listImgRecording.add(R.drawable.video128x12816);
handlerRecVideoAnimation = new Handler();
}
public Handler handlerRecVideoAnimation;
private Activity prevInAction;
private Activity RecVideoOnTop;
/**
 * Makes the base class vibration callable through the instance registered in the application.
 * After a capture it is called as 250 on, 250 off, 1 repeat.
 */
public void startVibratorForSelftime(int onDuration, int offDuration, int repeats){
super.startVibrator(onDuration,offDuration,repeats);	
}
public static int getSupportedControlWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
    }

public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height);
    }

@Override
public void onResume() {
    setScreenState(2);
    width = getSupportedControlWidth(cn);
	height = getSupportedControlHeight(cn);
	CameraClickApplication.setIobtn(this);
	
	// The mode defaults to "foto" when it was never stored. A registered activity is not started
	// again, which avoids duplicate instances on each resume.
	cameraMode = CameraClickApplication.getSharedPref().getPreference("Camera", "foto");
	if(cameraMode.equals("video")){
		// Starts the video activity when none is registered, so a tap finds one to record with.
		if(CameraClickApplication.getRecVideoOnTop()==null){
			Intent intentVideo = new Intent(cn, CameraClickVideoRecording.class);
			intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cn.startActivity(intentVideo);
		}
		 showImage(R.drawable.bkg_video);
	}else{
		if(!CameraClickApplication.isPreviewOnTop()){
			Intent intentphoto = new Intent(cn, CameraClickPreviewClick.class);
			intentphoto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  		  	cn.startActivity(intentphoto);	      
		}
		
		LastPhoto = CameraClickApplication.getLastPhoto();
		// A photo that awaits a decision is shown again as a reduced image. The stored rotation
		// keeps it oriented as it will be saved.
		if( CameraClickApplication.getACTIONCAMERCLICK().equals("AttendForSave")){
			if(!LastPhoto.equals("") && LastPhoto!=null ){
			UtilityBitmap utils =  new UtilityBitmap();
			int rotate =  CameraClickApplication.getRotateImageForLibrary();
	   	    byte []photoReduce_buffer = utils.CameraClickdecodeFileForSmartWatchPreview(rotate);
			if(photoReduce_buffer!=null){
				Intent intent = new Intent();
				intent.setAction("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
				intent.putExtra("data", photoReduce_buffer);
				showPreviewPhoto(intent);
			   }
			} 
		}else{
			showImage(R.drawable.bkg);
		}
   }
}

/**
 * Sends raw image bytes to the watch with the same display action as the pending-photo preview, so
 * the settings guard applies to live frames too.
 */
public void Live(byte [] data){
	Intent intent = new Intent();
	intent.setAction("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
	intent.putExtra("data", data);
	showPreviewPhoto(intent);
}

public int imgRec_pos = 0;
public int m_interval = 300;
public ArrayList<Integer> listImgRecording;
public Runnable m_statusCheckerVideoRec = null;    
@Override
public void onTouch(ControlTouchEvent event) {
    switch (event.getAction()) {
     // A press is consumed here only in the two chooser states: it cycles the flash value or
     // toggles the mode. In every other state it falls through to the long-press case, so a simple
     // tap in "ScattaFoto" captures.
     case 0:
            Log.i("TOUCH_ACTION : ", "PRESS");
            if(TapAcion.equals("ImpostaFlash")){
     	      SettaFlash();  
     	      break;
            }
            else if(TapAcion.equals("VideoFoto")){
      	      settaCamera(); 
      	      break;
             }
            // otherwise a press is handled like a long press
        case 1:
            Log.i("TOUCH_ACTION : ", "LONGPRESS");
            if(TapAcion.equals("ScattaFoto")){
            	cameraMode = CameraClickApplication.getSharedPref().getPreference("Camera", "foto");
        		this.prevInAction = CameraClickApplication.getPrevInAction();
        		this.RecVideoOnTop = CameraClickApplication.getRecVideoOnTop();
        		// The casts need the matching activity to be registered in the application. In
        		// video mode the recording activity starts itself, while in photo mode the preview
        		// activity is reset and then told to shoot.
        		if(cameraMode.equals("video")){
        			((CameraClickVideoRecording) this.RecVideoOnTop).startVideo();
        		}
        		
        		else if(cameraMode.equals("foto")){
        		//Gestisci Click
        			((CameraClickPreviewClick) this.prevInAction).setALL();
      		        ((CameraClickPreviewClick) this.prevInAction).Faifoto();	
        		CameraClickApplication.getIobtn().startVibratorForSelftime(250, 250, 1);
        		}
            }
            break;

        case 2:
            Log.i("TOUCH_ACTION: ", "RELEASE");
            break;
    default:
        break;
    }
}

/**
 * Drops the intent while a chooser is open. Otherwise the host app would draw the frame over the
 * chooser icon.
 */
public void showPreviewPhoto(Intent i){
    if(!onSettingsOpt)
	   sendToHostApp(i);
}

public void showUnlock(int img){
    showImage(img);
}

@Override
public void onSwipe(int direction) {
 
   // All swipes are ignored while the registered recording activity reports that it is recording.
   // With no such activity, swipes go through.
   CameraClickVideoRecording recActivity = (CameraClickVideoRecording) CameraClickApplication.getRecVideoOnTop();
 	boolean okSwipe = true;
	if(recActivity!=null)
		okSwipe = !recActivity.recording;
	if(!okSwipe){
		return;
	}
	    
	
	
    	switch (direction) {
            // Up opens the mode chooser, but only from the capture state and only when no photo
            // awaits a decision. It shows the icon of the current mode without changing the mode.
            case 0:
                Log.i("SWIPE DIRECTION : ", "UP");
                if( ! CameraClickApplication.getACTIONCAMERCLICK().equals("AttendForSave")){
                	if(TapAcion.equals("ScattaFoto")){
             	   TapAcion ="VideoFoto";
             	   onSettingsOpt =true;
             	   gestisciCamera();
                	}
                }
                break;
            // Down applies the stored mode from any state. For video it closes the photo activity
            // and starts the recording one. For photo it stops, finishes and unregisters the
            // recording activity first, then starts the preview activity. Both paths return
            // TapAcion to "ScattaFoto".
            case 1:
            	Log.i("SWIPE DIRECTION : ", "DOWN");
            	cameraMode = CameraClickApplication.getSharedPref().getPreference("Camera", "foto");
        		if(cameraMode.equals("video")){
        			if(CameraClickApplication.getPrevInAction() !=null)
        				 ((CameraClickPreviewClick) CameraClickApplication.getPrevInAction()).CloseALL();

        			Intent intentVideo = new Intent(cn, CameraClickVideoRecording.class);
        			intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			cn.startActivity(intentVideo);
   	      
        			TapAcion ="ScattaFoto";
        			showImage(R.drawable.bkg_video);
        			onSettingsOpt = false;
        		}else{
        			if(recActivity!=null){
	        			recActivity.stopVideo();
	        			recActivity.finish();
	        			CameraClickApplication.setRecVideoOnTop(null);
        			}
        			
        			TapAcion ="ScattaFoto";
        			showImage(R.drawable.bkg);
        			onSettingsOpt = false;
        			Intent intentPhoto = new Intent(cn, CameraClickPreviewClick.class);
        			intentPhoto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			cn.startActivity(intentPhoto);
   	      
        		
        		}
            	break;
            // Right discards a pending photo: the flag is cleared, the file is deleted and the
            // preview activity is reset. With no pending photo it only closes the flash chooser.
            case 2:
                Log.i("SWIPE DIRECTION : ", "RIGHT");
              if( CameraClickApplication.getACTIONCAMERCLICK().equals("AttendForSave")){
            	  CameraClickApplication.WaitToSave(false);
            	  CameraClickApplication.DeletePhoto();
            	  showImage(R.drawable.bkg);
            	  this.prevInAction = CameraClickApplication.getPrevInAction();
            	  if(prevInAction!=null ){
                        ((CameraClickPreviewClick) this.prevInAction).setALL();
                        
                    }
              }else{
            	  if(TapAcion.equals("ImpostaFlash")){ 
       	      	   TapAcion ="ScattaFoto";
       	      	   onSettingsOpt =false;
       	      	   gestisciFlash("close"); 
            	  }
              }
                break;
            // Left keeps a pending photo. It is added to the library with the stored rotation, a
            // wait image is shown before the flag is cleared, and the preview activity posts a
            // notification for the path. Otherwise, from the capture state, left opens the flash
            // chooser.
            case 3:
                Log.i("SWIPE DIRECTION : ", "LEFT");
                if(CameraClickApplication.getACTIONCAMERCLICK().equals("AttendForSave")){
              	  //add to libarary
              	  UtilityBitmap utils =  new UtilityBitmap();
                  utils.AddPhotoToLibrary(cn, CameraClickApplication.getRotateImageForLibrary());
                  showUnlock(R.drawable.wait);
            	  CameraClickApplication.WaitToSave(false);
                  showImage(R.drawable.bkg);
                  Activity PrevInAction = CameraClickApplication.getPrevInAction();
                  if(PrevInAction!=null ){
                        ((CameraClickPreviewClick) PrevInAction).createNotification(CameraClickApplication.getLastPhoto());
                        ((CameraClickPreviewClick) PrevInAction).setALL();
                     }
                }
        		else{
             	   if(TapAcion.equals("ScattaFoto")){
               	      TapAcion ="ImpostaFlash";
               	      onSettingsOpt = true;
               	      gestisciFlash("open");	
             	   }
        		}
                  
            	break;
            default:
                break;
    	}
    }

/**
 * Toggles the stored mode and shows the icon of the new one. For example, stored "foto" shows the
 * video icon and stores "video".
 */
private void settaCamera(){
	cameraMode = CameraClickApplication.getSharedPref().getPreference("Camera", "foto");
	String valore = null;
	if(cameraMode.equals("video")){
		showImage(R.drawable.foto);
		valore = "foto";
	}
	if( cameraMode.equals("foto")){
		showImage(R.drawable.video);
		valore = "video";
	}
	CameraClickApplication.getSharedPref().putPreference("Camera", valore);
}


/**
 * Shows the icon of the current mode and writes the same value back, so the mode does not change.
 */
private void gestisciCamera(){
	cameraMode = CameraClickApplication.getSharedPref().getPreference("Camera", "foto");
	String valore = null;
	if(cameraMode.equals("video")){
		showImage(R.drawable.video);
		valore = "video";
	}
	
	if( cameraMode.equals("foto")){
		showImage(R.drawable.foto);
		valore = "foto";
	}
	
	CameraClickApplication.getSharedPref().putPreference("Camera", valore);
}

/**
 * Cycles auto to on to off to auto, showing the icon of the new value. For example, stored "auto"
 * shows flash_on and stores "on". Each check reads the original value, so exactly one branch
 * matches for these three values.
 */
public void SettaFlash(){
	    String OpenStateFlash = CameraClickApplication.getSharedPref().getPreference("SetFlash", "auto");
	    String valore = null;
	    if(OpenStateFlash.equals("on")){
			showImage(R.drawable.flash_off);
			valore = "off";
			
		    
		}
	    
	    if(OpenStateFlash.equals("auto")){
			showImage(R.drawable.flash_on);
			valore = "on";
		    
		}
	    
		if(OpenStateFlash.equals("off")){
			showImage(R.drawable.flash_auto);
			valore = "auto";
		   
		}
	    CameraClickApplication.getSharedPref().putPreference("SetFlash", valore);
	    
}

/**
 * "open" shows the icon for the current flash value, defaulting to auto. Any other action returns
 * to the background and clears this object's copy of the last photo path.
 */
public void gestisciFlash(String action){
	
	
	if(action.equals("open")){
	    String OpenStateFlash = CameraClickApplication.getSharedPref().getPreference("SetFlash", "auto");
	    if(OpenStateFlash.equals("auto"))
	    showImage(R.drawable.flash_auto);
	    if(OpenStateFlash.equals("on"))
	    showImage(R.drawable.flash_on);
	    if(OpenStateFlash.equals("off"))
	    showImage(R.drawable.flash_off);
	}else{
		showImage(R.drawable.bkg);
		LastPhoto = "";
	}
}
    

/**
 * Finishes the recording activity and closes the preview activity before the base teardown, so no
 * camera activity outlives the control.
 */
@Override
public void onDestroy() {
	CameraClickVideoRecording recActivity = (CameraClickVideoRecording) CameraClickApplication.getRecVideoOnTop();
	if(recActivity!=null){
    	recActivity.finish();
	}
	if(CameraClickApplication.getPrevInAction()!=null)
		((CameraClickPreviewClick) CameraClickApplication.getPrevInAction()).CloseALL();
	super.onDestroy();
}

}
