/*
 * Base class for HTTP calls. It sends GET and form POST requests through the Apache HttpClient
 * with 15 second connect and read timeouts, and a second POST through URLConnection with
 * URL-encoded ContentValues. It also has helpers that turn a response entity into a string or a
 * stream. Network and parsing exceptions are rethrown as the inner CallException, so subclasses
 * such as LmApi chain sendGetRequest into getStringResponse and handle one exception type.
 */
package com.torvatec.android.library.distant;

import android.content.ContentValues;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WebServiceCaller {
	
    /** The tag for the logs. */
    private static final String LOG_TAG = WebServiceCaller.class.getSimpleName();
    	
	/** Should this class write to the debug logs. */
	private static final boolean DEBUG_LOGS_ENABLED = false;

	/** Should this class write to a log file. */
	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
    /**
     * This is an inner, non-static class, so it is created inside an instance of this class, as
     * every method here does. It extends Throwable rather than Exception, so a catch of Exception
     * does not catch it.
     */
    public class CallException extends Throwable {
		private static final long serialVersionUID = -843238503872048556L;        
    }
    
    protected String getStringResponse(HttpEntity entity) throws CallException {
    	String content = "";
    	
    	try {
            // Decodes with the charset in the entity's content type, falling back to the library
            // default when none is given.
            content = EntityUtils.toString(entity);
        } catch (ParseException e)   {
        	throw new CallException();
        } catch (IOException ioe) {
        	throw new CallException();
        }
    	
        return content;
    }
    
    protected String getStringResponse(HttpEntity entity, String charset) throws CallException {
    	String content = "";
    	
    	try {
            // charset is only the fallback used when the entity declares no charset.
            content = EntityUtils.toString(entity, charset);
        } catch (ParseException e)   {
        	throw new CallException();
        } catch (IOException ioe) {
        	throw new CallException();
        }
    	
        return content;
    }
    
    protected InputStream getInputStreamResponse(HttpEntity entity) throws CallException {
    	InputStream inputStream = null;
    	
    	try {
    		// The stream is returned open; reading and closing it are left to the caller.
    		inputStream = entity.getContent();
        } catch (ParseException e)   {
        	throw new CallException();
        } catch (IOException ioe) {
        	throw new CallException();
        }
    	
        return inputStream;
    }
	
    protected HttpEntity sendGetRequest(Uri url) throws CallException {
        HttpEntity httpEntity = null;

        try {  
          HttpGet httpRequest = new HttpGet();
          // The Android Uri passes through its string form into a java.net.URI; a string that URI
          // rejects ends in CallException.
          httpRequest.setURI(new URI(url.toString()));
          HttpParams httpParameters = new BasicHttpParams();
          // Set the timeout in milliseconds until a connection is established.
          int timeoutConnection = 15000;
          HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
          // Set the default socket timeout (SO_TIMEOUT) 
          // in milliseconds which is the timeout for waiting for data.
          int timeoutSocket = 15000;      
          HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
          // A new client is built for every request, so no connection is shared between calls.
          HttpClient httpClient = new DefaultHttpClient(httpParameters);  
          HttpResponse httpResponse = httpClient.execute(httpRequest);  
          // The status code is not examined: whatever the status, the entity of the response is
          // returned.
          httpEntity = httpResponse.getEntity();
        }  
        catch(Exception e) {
        	throw new CallException();
        }
        
        return httpEntity;
    }
    
    protected HttpEntity sendPostRequest(Uri url, List<BasicNameValuePair> parametres) throws CallException {
        HttpEntity httpEntity = null;

        try {
        	HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 15000;      
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpRequest = new HttpPost(url.toString());
            // UrlEncodedFormEntity writes the pairs as name=value joined by &.
            httpRequest.setEntity(new UrlEncodedFormEntity(parametres));
                
            HttpResponse httpResponse = httpClient.execute(httpRequest);  
            httpEntity = httpResponse.getEntity();
        }  
        catch(Exception e) {
        	throw new CallException();
        }
        
        return httpEntity;
    }
    
	protected String sendPostRequest(Uri url, ContentValues datas) throws CallException {
	    URL u = null;
	    
	    // The body is built before connecting, so an empty ContentValues sends an empty body.
	    String textDatas = computePostData(datas);
	    
	    try {
		    u = new URL(url.toString());
		} catch (MalformedURLException e) {
			throw new CallException();
		}
		
	    URLConnection conn;
		try {
			conn = u.openConnection();
		    // setDoOutput lets the connection send a body; for HTTP URLs this makes the request a
		    // POST.
		    conn.setDoOutput(true);
	
		    // The writer uses the platform default charset, but the text is already
		    // percent-encoded by computePostData.
		    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		    wr.write(textDatas);
		    wr.flush();
		} catch (IOException e1) {
			throw new CallException();
		}
		
		// Second part : we read the data returned by the server
	    StringBuffer buffer = new StringBuffer();
		InputStream inputStream;
		BufferedReader br = null;
		try {
			// Asking for the input stream completes the request; for HTTP an error status surfaces
			// here as an IOException.
			inputStream = conn.getInputStream();
			
			br = new BufferedReader(new InputStreamReader(inputStream), 1024);
			String line;
			// readLine drops line terminators, so a two-line reply "a" and "b" comes back as "ab".
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			throw new CallException();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// A failure while closing also becomes CallException, and because it is thrown
					// from finally it replaces any exception already in flight.
					throw new CallException();
				}
			}
		}
		
		return buffer.toString();
	}
	
	
    /**
     * Joins key=value pairs with &, passing both sides through Uri.encode; {name="a b", id=7}
     * gives name=a%20b&id=7, with pairs in whatever order the set yields. A null value becomes the
     * text null.
     */
    private String computePostData(ContentValues datas) {
        String s = "";
        StringBuffer sb = new StringBuffer();
        for(Map.Entry<String, Object> entry : datas.valueSet()) {
            sb.append(Uri.encode(entry.getKey()) + "=");
            sb.append(Uri.encode(String.valueOf(entry.getValue())) + "&");
        }
        // Drop the trailing "&"
        if (sb.length() > 0) {
            // The length check keeps an empty set from calling substring with an end of -1, so it
            // returns "".
            s = sb.substring(0, sb.length() - 1);
        }
        
        return s;
    }
}
