/*
 * Makes a payment in two steps through NumilogApi on a background thread: an authorization, then a
 * capture that uses the authorization's identifiers. Card data comes from the execute arguments;
 * with none, the card-less request variants are used. The affiliation id is read from the
 * "book_details" preferences. onStopRequest receives null if either step produces nothing, the
 * authorization response itself if its code is not "OK", or otherwise a new PaymentAuthorization
 * built from the capture response.
 */
package com.torvatec.android.numilog.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.PaymentAuthorization;
import com.torvatec.android.numilog.models.UrlResponse;

public class DownloadFileTask extends AsyncTask<String, String, PaymentAuthorization> {
	
	private static final String LOG_TAG = DownloadFileTask.class.getSimpleName();

	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	private DownloadFileTaskListener mDownloadFileTaskListener;
	
	private Context mContext;
	
	private String mEbsid;
	private int mId;
	private String mPassword;
		
	public DownloadFileTask(Context context, final String ebsid, final int id, final String password) {
		super();
		
		mContext = context;
		// The context must implement DownloadFileTaskListener; otherwise construction fails with
		// ClassCastException.
		mDownloadFileTaskListener = (DownloadFileTaskListener) context;
		
		mEbsid = ebsid;
		mId = id;
		mPassword = password;
		  
	}
	
	@Override
	protected void onPreExecute() {
		mDownloadFileTaskListener.onStartRequest();		
	
	}
	


	@Override
	protected PaymentAuthorization doInBackground(String... p) {
		
		String strCardNum = null; 
		String strExpDate = null; 
		String strCVV = null; 
		String strCardOwner = null;

		SharedPreferences myPreferences = mContext.getSharedPreferences("book_details", Context.MODE_PRIVATE);


		// Null when nothing has been stored, and passed as is to both requests.
		String strAffiliationId = myPreferences.getString("affiliation_id", null);
				
		PaymentAuthorization paymentAuthorizationResponse = null;
		
		try {
			// Either no arguments, meaning no card data is sent, or at least four: card number,
			// expiry, CVV, card owner.
			if (p.length != 0) {
				
				strCardNum = p[0];
				strExpDate = p[1];
				strCVV = p[2];
				strCardOwner = p[3];
				
			 	paymentAuthorizationResponse = NumilogApi.getInstance(mContext).requestPaymentAuthorization(mEbsid, mId, strCardNum, strExpDate, strCVV, strCardOwner, strAffiliationId);
			} else {
				paymentAuthorizationResponse = NumilogApi.getInstance(mContext).requestPaymentAuthorization(mEbsid, mId, strAffiliationId);
			}
		} catch (RuntimeException e) {
			/*NOP*/
		}


		// A RuntimeException from either authorization call leaves the response null, so it also
		// ends here with a null result.
		if ((paymentAuthorizationResponse == null) || (paymentAuthorizationResponse.getCode() == null)) {
			//TODO AFFICHER UNE DIALOGUE pour dire que la requête a pas aboutie.
			Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
			return null;
		}
		
		// Any code other than "OK" is returned unchanged, so the listener sees the refusal and no
		// capture is attempted.
		if (!paymentAuthorizationResponse.getCode().equals("OK")) {
			return paymentAuthorizationResponse;
		}
		
		// These three authorization values identify the authorized payment to the capture request.
		String strPaymentAuthorizationReq = paymentAuthorizationResponse.getNumAppel();
		String strNumTrans = paymentAuthorizationResponse.getNumTrans();
		String strPaymentAuthorizationRef = paymentAuthorizationResponse.getReference();
			
		UrlResponse responseCapture = null;
		
		try {
			if (p.length != 0) {
				// The card variant sends the id as text with the number, expiry and CVV. The
				// card-less variant sends no id.
				responseCapture = NumilogApi.getInstance(mContext).requestPaymentCapture(mEbsid, String.valueOf(mId), mPassword, strPaymentAuthorizationReq, strNumTrans, strPaymentAuthorizationRef, strCardNum, strExpDate, strCVV, strAffiliationId);
			} else {
				responseCapture = NumilogApi.getInstance(mContext).requestPaymentCapture(mEbsid, mPassword, strPaymentAuthorizationReq, strNumTrans, strPaymentAuthorizationRef, strAffiliationId);
			}

		} catch (RuntimeException e) {
			/*NOP*/
		}


		if (responseCapture != null) {

			// The result carries the capture's code, error, request name and URL, while the
			// transaction number is copied from the authorization.
			paymentAuthorizationResponse = new PaymentAuthorization();

			paymentAuthorizationResponse.setCode(responseCapture.getCode());
			paymentAuthorizationResponse.setError(responseCapture.getError());
			paymentAuthorizationResponse.setRequestName(responseCapture.getRequestName());
			paymentAuthorizationResponse.setUrlString(responseCapture.getUrlString());
			paymentAuthorizationResponse.setNumTrans(strNumTrans);
			
			return paymentAuthorizationResponse;
		} 

		//TODO AFFICHER UNE DIALOGUE pour dire que la requête a pas aboutie.
		Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
		// A failed capture, whether a null response or an exception, returns null just like a
		// failed authorization.
		return null;
	}

	@Override
	protected void onPostExecute(PaymentAuthorization result) {
		
		// This is called on every completion that is not cancelled, so the listener must accept
		// null.
		mDownloadFileTaskListener.onStopRequest(result);
		
	}
	
	public interface DownloadFileTaskListener {
		public void onStartRequest();
		public void onStopRequest(PaymentAuthorization response);
	}
}
