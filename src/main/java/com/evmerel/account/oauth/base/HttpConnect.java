/*
 * Sends one HTTPS request per connect call and reports the outcome through an HttpResponed
 * callback. connect first checks for an active network. It then stores the URL, parameters,
 * headers and callback in fields, optionally adds common fields to the parameter map, and
 * dispatches on the connect type to a GET, a multipart POST or a form-encoded POST routine. Each
 * routine decodes the body through GzipUtils on HTTP 200 and turns any other status or exception
 * into an error code. Callbacks are skipped once cancelConnect has set the canceled flag.
 */
package com.evmerel.account.oauth.base;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.md5.Wave;
import com.vivo.utils.GzipUtils;
import com.vivo.utils.SystemUtils;
import com.vivo.utils.VALog;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * 一个新的HttpClient，用以从服务器获取信息
 *
 */
public class HttpConnect {
	private static final String TAG = "HttpConnect";
	private Context mContext = null;
	/**
	 * Passed back unchanged in every callback so that one callback object can tell several
	 * requests apart.
	 */
	private Object mConnectionId = null;// 本次连接的标志
	private HttpResponed mResponedCallback = null;
	private String mUrlAddress = null;
	private HashMap<String, String> mRequestParams = null;
	private HashMap<String, String> mHeaderParams = null;
	/**
	 * Stays -1 until connect assigns it, and connect does so before appendGreneralInfomation runs,
	 * because that method reads it to decide whether to add the s value.
	 */
	private int mConnectType = -1;
	/**
	 * Only checked right before each callback, so cancelling does not stop a request already in
	 * flight; it only suppresses the result.
	 */
	private boolean canceled = false;
	/**
	 * Set only at the end of connect and never reset, and not set on the no-network early return.
	 */
	private boolean mFinished;
	private Configuration mConfig = null;

	public static final int CONNECT_TYPE_HTTPCONNECTION_GET = 2;
	public static final int CONNECT_TYPE_HTTPCONNECTION_POST = 3;
	public static final int CONNECT_TYPE_HTTPCONNECTION_POST_PARAM = 4;
	
	/**
	 * When true, connect adds the common fields to the caller's parameter map before sending.
	 */
	private boolean appendGreneralInfomation = true;
	public static final int RESULT_TYPE_STRING = 0;

	/**
	 * Reads the resource configuration once; its locale is later sent as the locale parameter.
	 */
	public HttpConnect(Context context, String name, String pass) {

		mContext = context;
		mConfig = mContext.getResources().getConfiguration();
	}

	/**
	 * 取消本次网络连接
	 */
	public void cancelConnect() {
		VALog.d(TAG, "Cancel Connect");
		canceled = true;
	}

	/**
	 * 判断是否被取消
	 *
	 * @return 是否被取消
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * @return 本次连接是否已执行完毕
	 */
	public boolean isFinished() {
		return mFinished;
	}

	/**
	 * 按连接方式（GET、POST表单或POST参数）请求URL地址，结果通过回调返回。
	 * 无网络时直接回调网络错误。
	 */
	public void connect(String urlAddress, HashMap<String, String> headerParams,
			HashMap<String, String> requestParams, int connectType, int resultType, Object connectionId,
			HttpResponed responedCallback) {
		// With no active network the callback gets CONNECT_FAILED_NETWORK_ERROR and nothing else
		// runs: the URL and parameter fields stay unset and mFinished stays false.
		ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = connManager.getActiveNetworkInfo();
    	if(netInfo == null){
    		mResponedCallback = responedCallback;
    		if(mResponedCallback != null && !canceled){
    			mResponedCallback.respond(this, connectionId, HttpResponed.CONNECT_FAILED_NETWORK_ERROR, (String) null);
    		}
    		return;
    	}
		mResponedCallback = responedCallback;
		mConnectionId = connectionId;
		mUrlAddress = urlAddress;
		// A null map is replaced with an empty one so that appendGreneralInfomation and the GET
		// routine can iterate it safely.
		if (requestParams == null) {
			requestParams = new HashMap<String, String>();
		}
		mRequestParams = requestParams;
		mHeaderParams = headerParams;
		mConnectType = connectType;
		// Runs after mConnectType is assigned, because for the multipart POST type it adds an s
		// value computed from the other parameters.
		if(appendGreneralInfomation){
			appendGreneralInfomation(mRequestParams);
		}
		switch (mConnectType) {
		case CONNECT_TYPE_HTTPCONNECTION_GET:
			doHttpConnectionGet(mUrlAddress, connectType);
			break;
		case CONNECT_TYPE_HTTPCONNECTION_POST:
			doHttpConnectionPost(mUrlAddress, connectType);
			break;
		case CONNECT_TYPE_HTTPCONNECTION_POST_PARAM:
			doHttpConnectionPost_PARAM(mUrlAddress, connectType);
			break;
		// An unknown type only logs an error: no callback is sent, yet mFinished is still set.
		default:
			VALog.e(TAG, "connect, unsupport connect type: " + mConnectType);
			break;
		}

		mFinished = true;

	}

	/**
	 * 空实现，不做任何操作
	 */
	public void disconnect() {
		
	}

	/**
	 * 是否添加公共信息决定,默认添加；
	 */

	public void setappendGreneralInfomation(boolean isappend) {
		appendGreneralInfomation = isappend;
	}
	
	/**
	 * Writes into the caller's own map and overwrites entries with the same keys; for example,
	 * from becomes the package name followed by _SysOauthSdk.
	 */
	private void appendGreneralInfomation(HashMap<String, String> map) {
		if (null == map) {
			return;
		}
		map.put("model", SystemUtils.getProductName());
		map.put("from", getPackageName() + "_" +"SysOauthSdk");
		map.put("locale", mConfig.locale.toString());
		map.put("verCode", "SysOauthSdk_2.0.1.3");
		map.put("cs", String.valueOf(0));
		// Only for the multipart POST type: the values of all entries put so far are passed to
		// Wave.getM2ForPost, and its URL-decoded result is stored under s. Any exception is
		// swallowed, so s is then simply absent.
		if (mConnectType == CONNECT_TYPE_HTTPCONNECTION_POST) {
			try {
				String sign = Wave.getM2ForPost(mContext,getParamsList(map));
				map.put("s", URLDecoder.decode(sign,"utf-8"));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Collects only the values, in the map's iteration order, which HashMap does not define; keys
	 * are dropped and null values become empty strings.
	 */
	public static ArrayList<String> getParamsList(HashMap<String, String> params){
		ArrayList<String> paramValueList = new ArrayList<String>();
		Set<Entry<String, String>> entrys = params.entrySet();
		for (Entry<String, String> entry : entrys) {
			String value = entry.getValue();
			if (value == null){
				value = "";
			}
			paramValueList.add(value);
		}
		return paramValueList;
	}
	/**
	 * Used as both the connect and the read timeout on every request, 20 000 ms.
	 */
	private static int TIMEOUT_IN_MILLIS = 20 * 1000;

	private void doHttpConnectionGet(String urlAddress, int connectType) {

		VALog.d(TAG, "------------doHttpConnectionGet------------");

		HttpsURLConnection urlConnection = null;
		String response = "";
		String strParaTemp = "";

		// Builds pairs each prefixed with an ampersand, e.g. {a=1, b=x y} gives &a=1&b=x+y, and
		// then the first ampersand becomes a question mark. A null value makes URLEncoder throw,
		// which ends in CONNECT_FAILED_CLIENT_ERROR.
		Set<Entry<String, String>> entrys = mRequestParams.entrySet();
		try {
			for (Entry<String, String> item : entrys) {

				String key = URLEncoder.encode(item.getKey(), "UTF-8");
				String value = URLEncoder.encode(item.getValue(),
						"UTF-8");
				strParaTemp = strParaTemp + "&" + key + "=" + value;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId,
						HttpResponed.CONNECT_FAILED_CLIENT_ERROR, (String) null);
			}
			return;
		}

		if (!strParaTemp.equals("")) {
			strParaTemp = strParaTemp.replaceFirst("&", "?");
			urlAddress += strParaTemp;
		}
		
		urlAddress = urlAddress + (strParaTemp.equals("") ? "?s=" : "&s=") + Wave.getM2(mContext, urlAddress);

		try {
			URL url = new URL(urlAddress);
			// The cast requires an https URL; for another scheme a ClassCastException is thrown,
			// caught below and reported as CONNECT_FAILED_WRONG_STATUS_CODE.
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setReadTimeout(TIMEOUT_IN_MILLIS);
			urlConnection.setConnectTimeout(TIMEOUT_IN_MILLIS);
			urlConnection.setRequestMethod("GET");
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("accept", "text/html");
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setRequestProperty("accept-charset", "UTF-8");
			urlConnection.setRequestProperty("connection", "Keep-Alive");
			urlConnection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");

			// This static setter changes the redirect default for every HttpURLConnection created
			// afterwards in the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);

			int responseCode = urlConnection.getResponseCode();

			// Only status 200 counts as success; the stream is read as gzip by GzipUtils and
			// handed to the callback as a string.
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream in = urlConnection.getInputStream();
				response = GzipUtils.getJsonStringFromGZIPInputStream(in);

				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId,
							HttpResponed.CONNECT_SUCCESS, response);
				}

			} else {
				VALog.e(TAG, "doHttpClientConnect, status code error, status code is " + responseCode);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId,
							HttpResponed.CONNECT_FAILED_WRONG_STATUS_CODE,
							(String) null);
				}
			}

		} catch (Exception e) {
			// Any exception here, including timeouts and decoding failures, is reported as
			// CONNECT_FAILED_WRONG_STATUS_CODE rather than as a client or network error.
			e.printStackTrace();
			VALog.d(TAG, "error happens, url=" + urlAddress);
			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId,
						HttpResponed.CONNECT_FAILED_WRONG_STATUS_CODE,
						(String) null);
			}
		} finally {
			try {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception e) {

			}
		}

	}


	/**
	 * These frame the multipart parts: each part starts with two dashes, the boundary and CRLF,
	 * and the body ends with the boundary wrapped in two dashes on each side.
	 */
	private static final String PREFIX = "--";
	private static final String LINEND = "\r\n";

	private void doHttpConnectionPost(String urlAddress, int connectType) {

		VALog.d(TAG, "----------doHttpConnectionPost--------------");

		OutputStream out = null;
		HttpsURLConnection urlConnection = null;
		String response = "";
		HashMap<String, String> requestParams = mRequestParams;
		if (requestParams == null) {
			requestParams = new HashMap<String, String>();
		}

		// Entries with an empty key or value are dropped, and the rest are URL-encoded before
		// being written as multipart names and values, so the server receives the encoded forms. A
		// failure in the encoder reports CONNECT_FAILED_CLIENT_ERROR before any connection is
		// opened.
		HashMap<String, String> map = new HashMap<String, String>();
		Set<Entry<String, String>> entrys = requestParams.entrySet();
		for (Entry<String, String> item : entrys) {
			String key = item.getKey();
			String value = item.getValue();
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			} else {
				try {
					key = URLEncoder.encode(key, "UTF-8");
					value = URLEncoder.encode(value, "UTF-8");
					map.put(key, value);
				} catch (Exception e) {
					e.printStackTrace();
					if (mResponedCallback != null && !canceled) {
						mResponedCallback
								.respond(
										this,
										mConnectionId,
										HttpResponed.CONNECT_FAILED_CLIENT_ERROR,
										(String) null);
					}
					return;
				}
			}

		}

		try {
			// A fresh random boundary for each request, declared in the Content-Type header and
			// repeated in every part delimiter.
			String boundary = UUID.randomUUID().toString(); // 边界标识
																													// 随机生成
			URL url = new URL(urlAddress);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(TIMEOUT_IN_MILLIS);
			urlConnection.setReadTimeout(TIMEOUT_IN_MILLIS);
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("accept", "text/html");
			urlConnection.setRequestProperty("accept-charset", "UTF-8");
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			out = new DataOutputStream(urlConnection.getOutputStream());

			// The closing delimiter, e.g. --b--\r\n for boundary b. It is written even when no
			// fields remain, giving a body made of this line alone.
			byte[] endData = (PREFIX + boundary + PREFIX + LINEND)
					.getBytes();

			StringBuilder sb;

			if (map != null && !map.isEmpty()) {
				Set<Entry<String, String>> set = map.entrySet();
				Iterator<Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					sb = new StringBuilder();
					sb.append(PREFIX);
					sb.append(boundary);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"");
					sb.append(LINEND);
					sb.append("Content-Type: text/plain; charset=UTF-8");
					sb.append(LINEND);
					sb.append("Content-Transfer-Encoding: 8bit");
					sb.append(LINEND);
					sb.append(LINEND);
					sb.append(entry.getValue());
					sb.append(LINEND);

					out.write(sb.toString().getBytes());
				}
			}

			out.write(endData);
			out.flush();
			out.close();

			// The response is requested only after the output stream is flushed and closed, so
			// that the full body has been sent first.
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream in = urlConnection.getInputStream();
				// 读取GZIP格式的JSON数据
				response = GzipUtils.getJsonStringFromGZIPInputStream(in);

				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId,
							HttpResponed.CONNECT_SUCCESS, response);
				}

			} else {
				VALog.e(TAG, "doHttpClientConnect, status code error, status code is " + responseCode);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId,
							HttpResponed.CONNECT_FAILED_WRONG_STATUS_CODE,
							(String) null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId,
						HttpResponed.CONNECT_FAILED_WRONG_STATUS_CODE,
						(String) null);
			}
		} finally {
			try {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception e) {

			}
		}
	}



	private void doHttpConnectionPost_PARAM(String urlAddress, int connectType) {

		VALog.d(TAG, "--------------doHttpConnectionPost_PARAM-----------");

		OutputStream out = null;
		HttpsURLConnection urlConnection = null;
		String response = "";
		HashMap<String, String> requestParams = mRequestParams;
		if (requestParams == null) {
			requestParams = new HashMap<String, String>();
		}
		// The builder produces the form body from the raw pairs. The separately encoded map serves
		// only to record whether any pair survived the empty-key and empty-value filter.
		Uri.Builder builder = new Uri.Builder();
		HashMap<String, String> map = new HashMap<String, String>();
		Set<Entry<String, String>> entrys = requestParams.entrySet();
		for (Entry<String, String> item : entrys) {
			String key = item.getKey();
			String value = item.getValue();
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			} else {
				try {
					// The builder encodes the raw pair itself.
					builder.appendQueryParameter(key, value);
					key = URLEncoder.encode(key, "UTF-8");
					value = URLEncoder.encode(value, "UTF-8");
					map.put(key, value);
				} catch (Exception e) {
					e.printStackTrace();
					if (mResponedCallback != null && !canceled) {
						mResponedCallback
								.respond(
										this,
										mConnectionId,
										HttpResponed.CONNECT_FAILED_CLIENT_ERROR,
										(String) null);
					}
					return;
				}
			}

		}

		Uri uri = builder.build();
		// Gives text such as a=1&b=x%20y, or null when no pair was appended.
		String query = uri.getEncodedQuery();

		try {
			URL url = new URL(urlAddress);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(TIMEOUT_IN_MILLIS);
			urlConnection.setReadTimeout(TIMEOUT_IN_MILLIS);
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("accept-charset", "UTF-8");
			urlConnection.setRequestProperty("connection", "Keep-Alive");
			urlConnection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
			
			Iterator<Entry<String, String>> it = null;
			
			// Caller headers are applied after the defaults, so one with the same name, such as
			// User-Agent, replaces the default; pairs with an empty key or value are skipped.
			if (mHeaderParams != null) {
				it = mHeaderParams.entrySet().iterator();
			}
			
			while(it != null && it.hasNext()){
				Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
					continue;
				}else{
					urlConnection.setRequestProperty(key, value);
				}
			}

			out = new DataOutputStream(urlConnection.getOutputStream());

			// The body is written only when some pair survived filtering, which also keeps query
			// from being null here; otherwise an empty body is sent.
			if (map != null && !map.isEmpty()) {

				out.write(query.getBytes(Charset.forName("UTF-8")));

			}

			out.flush();
			out.close();

			int responseCode = urlConnection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream in = urlConnection.getInputStream();
				response = GzipUtils.getJsonStringFromGZIPInputStream(in);

				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId,
							HttpResponed.CONNECT_SUCCESS, response);
				}

			} else {
				VALog.e(TAG, "doHttpClientConnect, status code error, status code is " + responseCode);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId,
							HttpResponed.CONNECT_FAILED_WRONG_STATUS_CODE,
							(String) null);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();

			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId,
						HttpResponed.CONNECT_FAILED_WRONG_STATUS_CODE,
						(String) null);
			}
		} finally {
			try {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Supplies the package name that appendGreneralInfomation puts into the from parameter.
	 */
	private String getPackageName() {
		String packageName = mContext.getPackageName();

		VALog.d(TAG, "packageNames=" + packageName);
		return packageName;
	}
}
