/*
 * Opens one fixed-name SharedPreferences store with the caller's mode flags and reads or writes
 * string values in it, logging every access.
 */
package it.cameraclick.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Gestisce l'accesso alle SharedPreferences in lettura/scrittura.
 * 
 */
public class SharedPreferences_Manager {
	
	private String name = "SharedPreferences_Manager";
	static final int PUT_PREFERENCE = 1;
	static final int GET_PREFERENCE = 2;
	
	private SharedPreferences pref;
	private Context context;
		
	/** Costruttore */
	public SharedPreferences_Manager(Context context, int ActionMode) {
		
		this.context = context;					
		// ActionMode is passed straight through as the store's mode flags, and the file name is
		// fixed, so every instance reads and writes the same store.
		pref = this.context.getSharedPreferences("PREF_NAME", ActionMode);
		
		Log.d(name, "INIT");

	}
	
	/** Salva il valore di una preferenza */
	public String putPreference(String Prop, String Valore) {
		// commit() writes synchronously and its boolean result is discarded, so the method returns
		// "SAVED" whatever the outcome.
		pref.edit().putString(Prop, Valore).commit();
		pref.edit().commit();		
		
		Log.d(name, "putPreference - Prop:"+Prop+",Value:"+Valore);
		
		return "SAVED";
    }
	
	/** Reperisce il valore di una preferenza */
	public String getPreference(String Prop, String defValue) {
		
		Log.d(name, "getPreference - Prop:"+Prop+",Value:"+pref.getString(Prop, defValue)+",defValue:"+defValue);
		
		// Returns defValue when Prop has no entry; a non-string value stored under Prop makes
		// getString throw ClassCastException.
		return pref.getString(Prop, defValue);
    }

}
