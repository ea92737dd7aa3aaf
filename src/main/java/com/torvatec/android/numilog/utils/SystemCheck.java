/*
 * Reports whether the device has a connected network, returning false both when there is no active
 * network and when one exists but is not yet connected.
 */
package com.torvatec.android.numilog.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemCheck
{
	// Is the connection available here ?
    public static boolean checkConnection(Context cx){
    	
    	ConnectivityManager conManager = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
    	NetworkInfo nwinfo = conManager.getActiveNetworkInfo();

		if ((nwinfo == null) || (!nwinfo.isConnected())){
			return false;
		}else{	
			return true;	
		}
    }     
}
