package com.torvatec.android.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvatec.android.library.R;
import com.torvatec.android.library.distant.LmApi;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;

/**
 * Asks the licence server whether the application named in the intent is disabled and stores the
 * answer in the library preferences.
 */
public class LmIntentService extends IntentService {
	
	private static final String LOG_TAG = LmIntentService.class.getSimpleName();
	
	
	public LmIntentService() {
		super(LOG_TAG);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String result = null;
		
        // Access stays enabled unless the server explicitly answers "true", so no network or a
        // failed call never disables the application.
        boolean enableAccess = true;
		
		String lmName =  intent.getStringExtra("com.torvatec.library.lm_name");
		
		if (lmName != null) {
			try {
				// Si on a le réseau.
				if (Helpers.isNetworkAvailable(this)) {
					result = LmApi.getInstance(this).requestLicence(lmName);
				}
			} catch (WebServiceCaller.CallException e) {
				// Nothing
			}
	
			// Le serveur a répondu "true" : l'application est désactivée.
			if (result != null && result.equalsIgnoreCase("true")) {
				// Only a case-insensitive "true" disables; any other answer, including null, keeps
				// access enabled.
				enableAccess = false;
			}
			
	        // On mémorise le resultat dans les préférences
	        SharedPreferences prefs = getSharedPreferences("com.torvatec.library.preferences", MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        
	        // On mémorise l'information.
	        if (!enableAccess) {
	        	// On récupère les informations concernant l'applicatif.
	        	result = getString(R.string.lm_application_disable);
	        	try {
	        		if (Helpers.isNetworkAvailable(this)) {
	        			// The message is requested only once access is disabled; if the network is
	        			// gone here, the default message is kept.
	        			result = LmApi.getInstance(this).requestLicenceMessage(lmName);
	        		}
	        	} catch (WebServiceCaller.CallException e) {
	        		// Par défaut
	        		result = getString(R.string.lm_application_disable);
				}
	        	
	        	editor.putBoolean("com.torvatec.library.preferences.application.enabled", false);
	        	editor.putString("com.torvatec.library.preferences.application.enabled.message", result);
	        } else {
	        	editor.putBoolean("com.torvatec.library.preferences.application.enabled", true);
	        }
	        
	        // commit() writes synchronously, which is acceptable on this worker thread.
	        editor.commit();
		}
	}
}
