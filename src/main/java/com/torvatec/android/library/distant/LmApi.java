/*
 * Singleton client for a licence server whose host[:port] comes from a constants resource. Each
 * method fills one fixed GET URL template, sends it with sendGetRequest and returns the body read
 * by getStringResponse. The four calls hit the unavailable, message, add and signature endpoints.
 */
package com.torvatec.android.library.distant;

import android.content.Context;
import android.net.Uri;

import com.torvatec.android.library.R;

public class LmApi extends WebServiceCaller {

	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile LmApi instance = null;

	/** The url for applications authority */
	private static final String LM_URL_API_UNAVAILABLE_PREFIX  = "http://%s/api/application/unavailable?name=%s";
	private static final String LM_URL_API_MESSAGE_PREFIX      = "http://%s/api/application/message?name=%s";
	private static final String LM_URL_API_ADD_APPLICATION_PREFIX  = "http://%s/api/application/add?name=%s&signature=%s";
	private static final String LM_URL_API_SIGNATURE_PREFIX    = "http://%s/api/application/signature?name=%s";
	
	/** The licence server, host[:port], from the lm_server setting */
	private final String mServer;
	
	private LmApi(Context context) {
		// The context is read only for this setting and is not kept.
		mServer = context.getString(R.constants.lm_server);
	}
	
	public static LmApi getInstance(Context context) {
		// Only the first caller's context is used; later calls get the same instance whatever
		// context they pass.
		if(instance == null) {
			synchronized (LmApi.class) {
				if(instance == null) {
					instance = new LmApi(context);
				}
			}
		}
		return instance;
	}
	
    public String requestLicence(String name) throws CallException {
        String XmlRequestLicence = "";
        
        // The %s slots take the server, then the name, in that order.
        Uri uri = Uri.parse(String.format(LM_URL_API_UNAVAILABLE_PREFIX, mServer, name));
        try {
        	XmlRequestLicence = getStringResponse(sendGetRequest(uri));
        } catch (CallException e) {
            // The caught exception is replaced by a new CallException, so callers see that the
            // call failed but not the original exception.
            throw new CallException();
        }
        
        return XmlRequestLicence;
    }
    
    public String requestLicenceMessage(String name) throws CallException {
        String message = "";
        
        Uri uri = Uri.parse(String.format(LM_URL_API_MESSAGE_PREFIX, mServer, name));
        try {
        	message = getStringResponse(sendGetRequest(uri));
        } catch (CallException e) {
            throw new CallException();
        }
        
        return message;
    }
    
    public String addApplication(String name, String signature) throws CallException {
        String message = "";
        
        // The signature fills the third slot, after server and name.
        Uri uri = Uri.parse(String.format(LM_URL_API_ADD_APPLICATION_PREFIX, mServer, name, signature));
        try {
        	message = getStringResponse(sendGetRequest(uri));
        } catch (CallException e) {
            throw new CallException();
        }
        
        return message;
    }
    
    public String requestSignature(String name) throws CallException {
        String signature = "";
        
        Uri uri = Uri.parse(String.format(LM_URL_API_SIGNATURE_PREFIX, mServer, name));
        try {
        	signature = getStringResponse(sendGetRequest(uri));
        } catch (CallException e) {
            throw new CallException();
        }
        
        return signature;
    }
}
