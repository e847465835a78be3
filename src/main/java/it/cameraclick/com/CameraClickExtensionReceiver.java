/*
 * Reacts to smartwatch control broadcasts: every intent is first forwarded to
 * CameraClickExtensionService. START then unlocks and wakes the screen and opens the photo or
 * video activity chosen in preferences. STOP closes the preview and undoes the unlock and the wake
 * lock, and RESUME shows the current capture state as a toast.
 */
package it.cameraclick.com;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.Toast;

/**
 * Manager for receiving and detecting extension.
 */
public class CameraClickExtensionReceiver extends BroadcastReceiver {
	
	 /**
	  * Static because the system creates a new receiver object for each broadcast, so the lock
	  * taken on START must outlive that object to be released on STOP.
	  */
	 private static PowerManager.WakeLock wakeLock;
	 private static KeyguardManager.KeyguardLock kl;

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Redirects the same intent, action and extras included, to the service before the action
    	// checks below.
    	intent.setClass(context, CameraClickExtensionService.class);
		context.startService(intent);
    	 String action = intent.getAction();
    	 
    	           
         
         if (action.equals("com.sonyericsson.extras.aef.control.STOP")){
            // quando si preme lo stop sullo smartwatch
        	 if(CameraClickApplication.isPreviewOnTop()){
        	 Activity PrevInAction = CameraClickApplication.getPrevInAction();
        	 ((CameraClickPreviewClick) PrevInAction).CloseALL();
        	 }
        	 // The null checks let STOP arrive without a prior START, and clearing the field keeps
        	 // a second STOP from releasing again.
        	 if(wakeLock!=null)     	 wakeLock.release();
        	 wakeLock = null;
        	 if(kl!=null) kl.reenableKeyguard();
         }

         
         if (action.equals("com.sonyericsson.extras.aef.control.START")){
        	 KeyguardManager km =
        	            (KeyguardManager)context.
        	                getSystemService(
        	                    Context.KEYGUARD_SERVICE);
        	        kl = km.newKeyguardLock("CamerClick");
        	        kl.disableKeyguard();
        	        
        	        PowerManager pm =
        	                (PowerManager)context.
        	                getSystemService(
        	                    Context.POWER_SERVICE);
        
        	        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at once and
        	        // keeps it bright until STOP releases it.
        	        wakeLock = pm.newWakeLock(
        	              PowerManager.FULL_WAKE_LOCK |
        	              PowerManager.ACQUIRE_CAUSES_WAKEUP, "CamerClick_wakelook");
        	        wakeLock.acquire();
        	 
             
            SharedPreferences prefs = context.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);
           // Any value other than "foto", "video" included, opens the video activity; a missing
           // key opens the photo preview.
           String WhatToStart = prefs.getString("Camera", "foto");
            if(WhatToStart.equals("foto")){
             Intent intentphoto = new Intent(context, CameraClickPreviewClick.class);
             intentphoto.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
             context.startActivity(intentphoto);
            } else {
            	Intent intentVideo = new Intent(context, CameraClickVideoRecording.class);
            	intentVideo.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentVideo);
                }
             
         }
         

         if (action.equals("com.sonyericsson.extras.aef.control.RESUME")){
             if(CameraClickApplication.isPreviewOnTop()){
            
             Toast.makeText(context, CameraClickApplication.getACTIONCAMERCLICK(),
                     Toast.LENGTH_SHORT).show();
             }
         }
         
         
        
    }

   
}
