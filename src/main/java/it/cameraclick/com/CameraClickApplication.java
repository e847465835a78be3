/*
 * Keeps process-wide static state that the watch control extension and the camera activities
 * share, since they don't hold references to each other. It holds the last photo and video paths,
 * the pending-save flag, the registered preview and recording activities and the preference
 * manager. onCreate stores the application context and builds the preference manager, so neither
 * exists before the application is created. The extension reads this state on every resume, touch
 * and swipe, and it registers itself here so other code can reach it through getIobtn.
 */
package it.cameraclick.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import it.cameraclick.utility.SharedPreferences_Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraClickApplication extends Application {
    
    /**
     * Assigned in onCreate. Both getAppconn and getApplication return null until then.
     */
    private static Context appconn;
	private static String LastPhoto = "";
	private static Camera GenerCameraclick;
	public static boolean operationDo = false;
	public static Activity PrevInAction = null;
	private static CameraClickButton iobtn = null;
	/**
	 * Empty at start. WaitToSave sets it to "AttendForSave" while a taken photo awaits keep or
	 * discard, and to "CanDoNewPicture" afterwards. Other code compares it by string.
	 */
	private static String ACTIONCAMERCLICK = "";
	public static Activity SettinfAction = null;
	public static boolean PreviewOnTop = false;
	public static  List<String> ListLastPohoto = new ArrayList<String>();
	//Se non si è disponibili all'azione in corso
	public static boolean WaitToSave(boolean todo){
		// Maps true to "AttendForSave" and false to "CanDoNewPicture", then returns the argument
		// unchanged so a call can sit inside a condition.
		if(todo)
			ACTIONCAMERCLICK= "AttendForSave";
		else
			ACTIONCAMERCLICK= "CanDoNewPicture";
		return todo;
	}
	/**
	 * Rotation applied to the pending photo, both when its watch preview is decoded and when it is
	 * added to the library.
	 */
	private static int rotateImageForLibrary;
	
	public static int getRotateImageForLibrary() {
		return rotateImageForLibrary;
	}
	public static void setRotateImageForLibrary(int rotateImageForLibraryOut) {
		rotateImageForLibrary = rotateImageForLibraryOut;
	}
	public static String AfterPhotoOrientation= null;
	
	public static String getAfterPhotoOrientation() {
		return AfterPhotoOrientation;
	}

	public static void setAfterPhotoOrientation(String afterPhotoOrientation) {
		AfterPhotoOrientation = afterPhotoOrientation;
	}
	
	public static List<String> getListLastPohoto() {
		return ListLastPohoto;
	}

	public static void setListLastPohoto(List<String> listLastPohoto) {
		ListLastPohoto = listLastPohoto;
	}

	public static boolean isPreviewOnTop() {
		return PreviewOnTop;
	}

	public static void setPreviewOnTop(boolean previewOnTop) {
		PreviewOnTop = previewOnTop;
	}
	private static String LastImageUri = null;
	
	public static String getLastImageUri() {
		return LastImageUri;
	}

	public static void setLastImageUri(String lastImageUri) {
		LastImageUri = lastImageUri;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		appconn=this;
		// Every preference read in the extension ("Camera", "SetFlash") goes through this manager,
		// so getSharedPref returns null until this line has run.
		sharedPref = new SharedPreferences_Manager(this, MODE_PRIVATE);
	}
	
	public static Activity getSettinfAction() {
		return SettinfAction;
	}
	public static void setSettinfAction(Activity settinfAction) {
		SettinfAction = settinfAction;
	}
	
	public static void DeletePhoto(){
		// Creates the CameraClick folder under external storage if it is absent, then deletes the
		// file at the LastPhoto path if it exists. LastPhoto and the action flag are left as they
		// are, so the caller resets the flag.
		File SDCardRoot = Environment.getExternalStorageDirectory();
		File presetDirectory = new File(SDCardRoot + "/CameraClick/");
		if (!presetDirectory.exists()) {
			presetDirectory.mkdirs();
		}
		File FileTemp = new File(CameraClickApplication.getLastPhoto());
		if(FileTemp.exists())
			FileTemp.delete();
	}
	
	public static String getACTIONCAMERCLICK() {
		return ACTIONCAMERCLICK;
	}

	public static void setACTIONCAMERCLICK(String aCTIONCAMERCLICK) {
		ACTIONCAMERCLICK = aCTIONCAMERCLICK;
	}

	public static CameraClickButton getIobtn() {
		return iobtn;
	}

	public static void setIobtn(CameraClickButton iobtn) {
		CameraClickApplication.iobtn = iobtn;
	}

	public static Activity getPrevInAction() {
		return PrevInAction;
	}

	public static void setPrevInAction(Activity prevInAction) {
		PrevInAction = prevInAction;
	}

	public static boolean isOperationDo() {
		return operationDo;
	}

	public static void setOperationDo(boolean operationDo) {
		CameraClickApplication.operationDo = operationDo;
	}

	public static Context getAppconn() {
		return appconn;
	}

	public static void setAppconn(Context appconn) {
		CameraClickApplication.appconn = appconn;
	}
	@Override
	public void onTerminate() {
	}
	
	
	
	public static Context getApplication() {
		return appconn;
	}



	/**
	 * These are instance accessors over a static field, so every instance reads and writes the
	 * same Camera.
	 */
	public Camera getGenerCameraclick() {
		return GenerCameraclick;
	}



	public void setGenerCameraclick(Camera generCameraclick) {
		GenerCameraclick = generCameraclick;
	}



	public static String getLastPhoto() {
		return LastPhoto;
	}
	public static void setLastPhoto(String lastPhoto) {
		LastPhoto = lastPhoto;
	}
	
	public static boolean isRecording() {
		return recording;
	}
	public static void setRecording(boolean recording) {
		CameraClickApplication.recording = recording;
	}
	public static Activity getRecVideoOnTop() {
		return RecVideoOnTop;
	}

	public static void setRecVideoOnTop(Activity recVideoOnTop) {
		RecVideoOnTop = recVideoOnTop;
	}

	/**
	 * Video state kept beside the photo state. RecVideoOnTop is the registered recording activity,
	 * which the extension casts and drives.
	 */
	public static boolean recording = false;
	public static Activity RecVideoOnTop = null;
	private static SharedPreferences_Manager sharedPref;
	public static SharedPreferences_Manager getSharedPref() {
		return sharedPref;
	}
	public static void setSharedPref(SharedPreferences_Manager sharedPref) {
		CameraClickApplication.sharedPref = sharedPref;
	}

	private static String lastVideo;

	public static String getLastVideo() {
		return lastVideo;
	}

	public static void setLastVideo(String lastVideo) {
		CameraClickApplication.lastVideo = lastVideo;
	}

	
	
	
	
}
