package com.torvatec.android.library.distant;

import android.net.Uri;

public class LmApi extends WebServiceCaller {

	private static volatile LmApi instance = null;

	/** The url for applications authority */
	private static final String LM_URL_API_UNAVAILABLE_PREFIX  = "http://licences.example/api/application/unavailable?name=%s";
	private static final String LM_URL_API_MESSAGE_PREFIX      = "http://licences.example/api/application/message?name=%s";
	private static final String LM_URL_API_ADD_APPLICATION_PREFIX  = "http://licences.example/api/application/add?name=%s&signature=%s";
	private static final String LM_URL_API_SIGNATURE_PREFIX    = "http://licences.example/api/application/signature?name=%s";
	
	private LmApi() {
	}
	
	public static LmApi getInstance() {
		if(instance == null) {
			synchronized (LmApi.class) {
				if(instance == null) {
					instance = new LmApi();
				}
			}
		}
		return instance;
	}
	
    public String requestLicence(String name) throws CallException {
        String XmlRequestLicence = "";
        
        Uri uri = Uri.parse(String.format(LM_URL_API_UNAVAILABLE_PREFIX, name));
        try {
        	XmlRequestLicence = getStringResponse(sendGetRequest(uri));
        } catch (CallException e) {
            throw new CallException();
        }
        
        return XmlRequestLicence;
    }
    
    public String requestLicenceMessage(String name) throws CallException {
        String message = "";
        
        Uri uri = Uri.parse(String.format(LM_URL_API_MESSAGE_PREFIX, name));
        try {
        	message = getStringResponse(sendGetRequest(uri));
        } catch (CallException e) {
            throw new CallException();
        }
        
        return message;
    }
    
    public String addApplication(String name, String signature) throws CallException {
        String message = "";
        
        Uri uri = Uri.parse(String.format(LM_URL_API_ADD_APPLICATION_PREFIX, name, signature));
        try {
        	message = getStringResponse(sendGetRequest(uri));
        } catch (CallException e) {
            throw new CallException();
        }
        
        return message;
    }
    
    public String requestSignature(String name) throws CallException {
        String signature = "";
        
        Uri uri = Uri.parse(String.format(LM_URL_API_SIGNATURE_PREFIX, name));
        try {
        	signature = getStringResponse(sendGetRequest(uri));
        } catch (CallException e) {
            throw new CallException();
        }
        
        return signature;
    }
}
