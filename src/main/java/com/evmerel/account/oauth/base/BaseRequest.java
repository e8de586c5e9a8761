/*
 * Sends one blocking HTTPS request and tells its listener only whether the server answered HTTP
 * 200. Parameters are URL-encoded into a query string. For GET the string is appended to the link,
 * and for POST it is written as the body. The response is read to its end and decoded as UTF-8.
 * Any exception is printed and leaves the response code at 0, which leads to onRequestFailed.
 * Because it blocks, it has to run off the main thread.
 */
package com.evmerel.account.oauth.base;

import android.net.Uri;

import com.vivo.utils.VALog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class BaseRequest {
	
	private static final String TAG = "BBKAccount_BaseRequest";
	
	/**
	 * Timeouts are in milliseconds: 20 s to connect and 10 s waiting for data.
	 */
	private static final int CONNECT_TIME_OUT = 20 * 1000;
	private static final int READ_TIME_OUT = 10 * 1000;
	private static final int BUFFER_SIZE = 8 * 1024;
	
	public static final int TYPE_REQ_GET 	= 1;
	public static final int TYPE_REQ_POST  	= 2;
	
	private IRequestListener mListener;
	
	public BaseRequest(IRequestListener listener){
		this.mListener = listener;
	}
	
	public void doRequest(String link, int reqType, HashMap<String, String> params){
		Uri.Builder builder = new Uri.Builder();
		// Null values are sent as empty strings. Uri.Builder percent-encodes keys and values, so
		// {"a": "x y"} gives "a=x%20y". The order of pairs follows HashMap iteration.
		for(Map.Entry<String, String> entry : params.entrySet()){
			String key = entry.getKey();
			String val = entry.getValue();
			if(val == null){
				val = "";
			}
			builder.appendQueryParameter(key, val);
		}
		String data = builder.build().getEncodedQuery();
		// With no parameters there is no query, and the data is empty.
		if(data == null){
			data = "";
		}
		if(reqType == TYPE_REQ_GET){
			if(link.contains("?")){
				link += "&"+data;
			}else{
				link += "?"+data;
			}
		}
		
		HttpsURLConnection conn = null;
		OutputStream output = null;
		InputStream input = null;
		BufferedOutputStream bos = null;
		String result = null;
		int resCode = 0;
		try {
			URL url = new URL(link);
			
			conn = this.createUrlConnection(url);
			
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			if(reqType == TYPE_REQ_POST){
				conn.setDoOutput(true);
				// The encoded query holds only ASCII, so this default-charset length equals the
				// ISO-8859-1 bytes written below.
				conn.setFixedLengthStreamingMode(data.getBytes().length);
				conn.setRequestMethod("POST");
				output = conn.getOutputStream();
				bos = new BufferedOutputStream(output);
				bos.write(data.getBytes("ISO-8859-1"));
				bos.flush();
				bos.close();
				// Nulling each stream after closing it keeps the finally block from closing it
				// again.
				bos = null;
				output.close();
				output = null;
			}else if(reqType == TYPE_REQ_GET){
				conn.setRequestMethod("GET");
			}
			
			// getInputStream throws for error statuses, so resCode stays 0 and the request counts
			// as failed.
			input = conn.getInputStream();
			resCode = conn.getResponseCode();
			result = this.inputStreamToString(input);
			VALog.i(TAG, "responseCode: " + resCode);
			
			input.close();
			input = null;
			
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(null != bos){
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(null != output){
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(null != input){
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(null != conn){
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only exactly 200 counts as success. Other 2xx codes such as 204 go to onRequestFailed.
		if(resCode == HttpsURLConnection.HTTP_OK){
			if(mListener != null){
				mListener.onRequestSuccess();
			}
		}else{
			if(mListener != null){
				mListener.onRequestFailed();
			}
		}
	}
	private HttpsURLConnection createUrlConnection(URL url) throws IOException {
		return (HttpsURLConnection) url.openConnection();
	}
	
	private String inputStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
			bos.write(data, 0, count);
		}
		bos.flush();
		return new String(bos.toByteArray(), "utf-8");
	}

}
