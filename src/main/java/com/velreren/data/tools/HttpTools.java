/*
 * Wraps the Apache HttpClient to send GET or POST requests to the server endpoints held as
 * constants here. Every public reader goes through getEntity, which builds a new client for each
 * call and applies one timeout to both connecting and reading. It returns the response entity only
 * for status 200. Callers turn that entity into a stream, bytes or a string, and pass on null when
 * there is none. A failed GET leaves its full URL in a static field that getUrl reports.
 */
package com.velreren.data.tools;

import android.util.Log;

import com.velreren.utils.Const;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpTools {
	private static final String TAG = "URL";
	/**
	 * Selectors for getEntity's switch: GET puts the pairs into the query string, and POST sends
	 * them as a form body.
	 */
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;
	/**
	 * Server roots and endpoint addresses. Entries ending in '=' or '?' are prefixes that callers
	 * complete by appending a value or a query.
	 */
	public static final String URL = "http://portal.example";
	public static final String B2B_URL="http://b2b.portal.example:828";
	public static final String B2C_URL="http://www.store.example";
	public static final String BASE_URL = "http://portal.example/JSON/index.aspx";
	public static final String REG_DEMO_URL = "http://portal.example/JSON/userinfor.aspx";
	public static final String REG_PROFILE_URL = "http://portal.example/JSON/getusers.aspx";
	public static final String GET_CHECK_CODE = "http://portal.example/JSON/sendmassege.aspx?number=";
	public static final String LOG_REG_URL = "http://portal.example/JSON/userlogin_and_regester.aspx";
	public static final String GET_INFO_URL = "http://portal.example/JSON/getuserinfor.aspx";
	public static final String GET_AGENT_URL = "http://portal.example/JSON/getusers.aspx?aim=agents";
	public static final String GET_CHECK_CODE_BY_EMAIL = "http://portal.example/JSON/userlogin_and_regester.aspx?action=email&em=";
	public static final String CHECK_PROFILE_CODE_URL = "http://portal.example/JSON/getusers.aspx?aim=checkcode";
	public static final String CHECK_PAY_CODE_URL = "http://portal.example/JSON/preferentialcart.aspx?aim=check&code=";
	public static final String ALIGN_AGENT_STAFF = "http://portal.example/JSON/preferentialcart.aspx?";
	public static final String CHECK_PROFILE_PAY_CODE_URL = "http://portal.example/JSON/paycode.aspx?aim=check";
	public static final String BANDING_URL = "http://portal.example/JSON/equipt.aspx";
	public static final String INNER_NEWS_URL = "http://portal.example/json/getusers.aspx?aim=getinnernews&loginid=";
	public static final String GET_EBANK_INFO = "http://portal.example/JSON/userinfor.aspx";
	public static final String POST_EBANK_INFO = "http://portal.example/json/bankandalipay.aspx";
	public static final String DOWNLOAD_URL = "http://portal.example";
	public static final String GET_INST_URL = "http://portal.example/JSON/getusers.aspx?aim=agency";
	public static final String POST_INFO_URL = "http://portal.example/JSON/userinfor.aspx";
	public static final String POST_IMG_URL = "http://portal.example/JSON/userfile_addimg.aspx";
	public static final String TN_URL="http://portal.example/beautywaypayonline/purchase.aspx?";
	public static final String INDEX_NEW_URL="http://portal.example/JSON/new/index.aspx";
	public static final String BEAUTYGOODS_URL="http://www.store.example/JSON/getproduct.aspx";
	public static final String BEAUTYGOODS_INDEX_URL="http://www.store.example/json/index.aspx";
	public static final String BEAUTYGOODS_PURCHASE_URL="http://www.store.example/json/indexpay/purchase.aspx";
	public static final String BEAUTYGOODS_DESC_URL = "http://www.store.example/json/productdesc.aspx?id=";
	public static final String BEAUTYGOODS_REVIEW_URL = "http://www.store.example/json/productreview.aspx";
	public static final String BEAUTYGOODS_LINK_URL = "http://www.store.example/appproductDetail.aspx?id=";
	public static final String BEAUTYGOODS_CLICKRATE_URL = "http://www.store.example/JSON/hitadd.aspx?hit=1&pid=";
	//新的商城首页上数据
	public static final String GET_SHOP_URL="http://portal.example/JSON/new/index.aspx?aim=getshoopbyparentidorkey";
	public static final String BOXAD_URL="http://portal.example/json/advert.aspx?aim=get&position=";
	public static final String BOXAD_URL_TW="http://portal.example/json/advert.aspx?aim=get&hzType=tw&position=";
	public static final String BEAUTYGOODS_EXPRESS_URL="http://www.store.example/json/index.aspx?aim=getpostinfor";
	public static final String BOXAD_CLICKRATE_URL="http://portal.example/json/advert.aspx?aim=updatecount&click=1&id=";
	public static final String TAOBAOAD_URL="http://portal.example/JSON/taobaoad.aspx";
	public static final String TAOBAOAD_CLICKRATE_URL="http://portal.example/JSON/taobaoad.aspx?aid=";
	public static final String AGENTMALL_INDEX_URL="http://b2b.portal.example:828/json/index.aspx";
	public static final String AGENTMALL_DESC_URL="http://b2b.portal.example:828/json/productdesc.aspx?id=";
	public static final String AGENTMALL_GETPRODUCT_URL="http://b2b.portal.example:828/json/getproduct.aspx";
	public static final String AGENTMALL_PURCHASE_URL="http://b2b.portal.example:828/json/purchase.aspx";
	public static final String AGENTMALL_PROMOTION_DESC_URL="http://b2b.portal.example:828/json/promotiondesc.aspx?id=";
	public static final String AGENTMALL_YUEJIE_URL="http://b2b.portal.example:828/json/YueJie.aspx";

	/**
	 * 提交个人信息中添加服务人员
	 */
	public static final String POST_SERVICE_URL="http://portal.example/json/productservice.aspx";
	

	/**
	 * 连接超时时间
	 */
	private static final int CONN_TIMEOUT = 30 * 1000;

	/**
	 * Returns the live content stream of a 200 response, or null otherwise, with the 30-second
	 * default timeout. The stream reads from the open connection, so the caller must consume it
	 * and close it.
	 */
	public static InputStream getStream(String url,
			ArrayList<BasicNameValuePair> list, int method)
			throws ClientProtocolException, IOException {
		InputStream input = null;
		HttpEntity entity = getEntity(url, list, method, CONN_TIMEOUT);

		if (entity != null) {
			input = entity.getContent();
		}

		return input;
	}

	/**
	 * Reads the whole body into memory. Null means a non-200 status or a response without an
	 * entity.
	 */
	public static byte[] getBytes(String url,
			ArrayList<BasicNameValuePair> list, int method)
			throws ClientProtocolException, IOException {
		byte[] bs = null;
		HttpEntity entity = getEntity(url, list, method, CONN_TIMEOUT);

		if (entity != null) {
			bs = EntityUtils.toByteArray(entity);
		}

		return bs;
	}

	/**
	 * Works like the three-argument version but takes a timeout in milliseconds, which applies to
	 * both connecting and socket reads.
	 */
	public static String toString(String url,
			ArrayList<BasicNameValuePair> list, int method, int timeOut)
			throws ClientProtocolException, IOException {
		String result = null;
		HttpEntity entity = getEntity(url, list, method, timeOut);

		if (entity != null) {
			result = EntityUtils.toString(entity);
		}

		return result;
	}

	/**
	 * EntityUtils decodes the body using the charset from the entity's content type when one is
	 * given.
	 */
	public static String toString(String url,
			ArrayList<BasicNameValuePair> list, int method)
			throws ClientProtocolException, IOException {
		String result = null;
		HttpEntity entity = getEntity(url, list, method, CONN_TIMEOUT);

		if (entity != null) {
			result = EntityUtils.toString(entity);
		}

		return result;
	}

	/**
	 * Holds the full URL of the last GET that returned no entity. It is static, shared by all
	 * calls and threads, and never cleared after a later success.
	 */
	private static String url;
	
	public static String getUrl() {
		// Returns the text "null" rather than a null reference when no GET has failed yet, so the
		// result can be logged or concatenated directly.
		return (url == null) ? "null" : url;
	}
	
	public static HttpEntity getEntity(String url,
			ArrayList<BasicNameValuePair> list, int method, int timeOut)
			throws ClientProtocolException, IOException {
		HttpEntity resultEntity = null; // 作为返回值
		// Creating a new client for each call means no connections or cookies are shared between
		// requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// Both values are in milliseconds: the first limits connection setup, the second limits
		// each wait for data on the socket.
		httpClient.getParams().setParameter("http.connection.timeout", timeOut);
		httpClient.getParams().setParameter("http.socket.timeout", timeOut);

		HttpUriRequest hur = null;
		StringBuilder logUrl = null;

		switch (method) {
		case METHOD_GET:
			// logUrl is built only for GET, so a failed POST is never recorded in the url field.
			logUrl = new StringBuilder(url);
			if (list != null && !list.isEmpty()) {
				logUrl.append('?');
				// 参数值由调用方先做 URL 编码（见 AsyncTask.encode）
				for (BasicNameValuePair pair : list) {
					// For pairs a=1 and b=2 the loop yields base?a=1&b=2&, and the next step drops
					// the trailing '&'.
					logUrl.append(pair.getName()).append('=')
							.append(pair.getValue()).append('&');
				}
				logUrl.deleteCharAt(logUrl.length() - 1);
			}

			hur = new HttpGet(logUrl.toString());
			// The full query is logged only in developer mode, which keeps parameter values out of
			// release logs.
			if (Const.DEVELOPER_MODE) {
				Log.i(TAG, logUrl.toString());
			}
			break;
		case METHOD_POST:
			hur = new HttpPost(url);
			if (list != null && !list.isEmpty()) {
				// Unlike the GET branch, UrlEncodedFormEntity encodes the pairs itself and sends
				// them as an application/x-www-form-urlencoded body. With no pairs, the POST has
				// no body.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
				((HttpPost) hur).setEntity(entity);
				if (Const.DEVELOPER_MODE) {
					Log.i(TAG,
							hur.getURI().toString() + " with params " + list);
				}
			}
			break;
		}

		
		// Timeouts and network errors reach the caller as IOException, because nothing here
		// catches them.
		final HttpResponse execute = httpClient.execute(hur);

		// Any other status, even 201 or 204, makes the method return null.
		if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultEntity = execute.getEntity();
		}

		// The GET URL is saved when the status was not 200 or the response had no entity. The
		// parameter url shadows the field, hence the class-qualified name.
		if (resultEntity == null && logUrl != null) {
			HttpTools.url = logUrl.toString();
		}

		return resultEntity;
	}

	public static long getLength(HttpEntity entity) {
		// Passes through getContentLength, which is itself negative when the length is unknown,
		// and uses -1 for a missing entity.
		return (entity != null) ? entity.getContentLength() : -1;
	}

	public static InputStream getStream(HttpEntity entity)
			throws IllegalStateException, IOException {
		return (entity != null) ? entity.getContent() : null;
	}

}
