/*
 * Uploads a list of files plus a fixed set of text fields as one multipart POST while showing a
 * horizontal progress dialog. onPreExecute shows the dialog on the UI thread. doInBackground
 * builds the multipart entity and wraps it in ProgressOutHttpEntity, whose callback publishes
 * percentages. uploadFile sends the request and judges success by the JSON result code.
 * onPostExecute shows the returned message, closes the UploadActivity on success and dismisses the
 * dialog, so the constructor's context must be that activity for the success path to work.
 */
package com.garrofen.acscan.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.garrofen.acscan.activity.UploadActivity;
import com.garrofen.acscan.entity.LoginAction;
import com.garrofen.acscan.util.JsonUtils;
import com.garrofen.acscan.util.LoginStatus;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * The String arguments passed to execute are ignored. Progress is an integer percentage, and the
 * result is the message shown to the user.
 */
public class UploadUtilsAsync extends AsyncTask<String, Integer, String> {

	private Context context;
	private String url;
	private ArrayList<File> files;
	private Map<String, String> paramMap;
	private boolean result = false;
	/**
	 * Written in doInBackground before the upload starts and read by the progress listener while
	 * bytes are written.
	 */
	private long totalSize;
	private ProgressDialog progressDialog;

	public UploadUtilsAsync(Context context, String url,
			Map<String, String> paramMap, ArrayList<File> files) {
		this.context = context;
		this.url = url;
		this.paramMap = paramMap;
		this.files = files;
	}

	@Override
	protected void onPreExecute() {
		// The dialog must exist before any progress update or onPostExecute touches it. It cannot
		// be cancelled, so it stays up until the upload finishes.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("请稍等...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);  
        progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		multipartEntity.setCharset(Charset.forName("UTF-8"));
		multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		// File parts are named file0, file1 and so on in list order; three files give file0, file1
		// and file2.
		int counter = 0;
		for (File file : files) {
			multipartEntity.addBinaryBody("file" + counter, file);
			counter++;
		}

		// Every form field is sent as UTF-8 text/plain. Each value is read from paramMap by a
		// fixed key, so the caller must supply every one of them.
		ContentType contentType = ContentType.create("text/plain",
				"UTF-8");
		// Form names match the map keys, except "position", which is sent as "uposition".
		StringBody role = new StringBody(paramMap.get("role"),
				contentType);
		multipartEntity.addPart("role", role);
		
		StringBody commet = new StringBody(paramMap.get("commet"),
				contentType);
		multipartEntity.addPart("commet", commet);
		
		StringBody ccode = new StringBody(paramMap.get("ccode"),
				contentType);
		multipartEntity.addPart("ccode", ccode);
		
		StringBody userid = new StringBody(paramMap.get("userid"),
				contentType);
		multipartEntity.addPart("userid", userid);
		
		StringBody username = new StringBody(paramMap.get("username"),
				contentType);
		multipartEntity.addPart("username", username);
		
		StringBody longitude = new StringBody(paramMap.get("longitude"),
				contentType);
		multipartEntity.addPart("longitude", longitude);
		
		StringBody latitude = new StringBody(paramMap.get("latitude"),
				contentType);
		multipartEntity.addPart("latitude", latitude);
		
		StringBody uposition = new StringBody(paramMap.get("position"),
				contentType);
		multipartEntity.addPart("uposition", uposition);
		
		StringBody provienceid = new StringBody(paramMap.get("provienceid"),
				contentType);
		multipartEntity.addPart("provienceid", provienceid);
		
		StringBody authid = new StringBody(paramMap.get("authid"),
				contentType);
		multipartEntity.addPart("authid", authid);
		
		StringBody vendorid = new StringBody(paramMap.get("vendorid"),
				contentType);
		multipartEntity.addPart("vendorid", vendorid);
		
		StringBody typeid = new StringBody(paramMap.get("typeid"),
				contentType);
		multipartEntity.addPart("typeid", typeid);
		
		StringBody productid = new StringBody(paramMap.get("productid"),
				contentType);
		multipartEntity.addPart("productid", productid);
		
		StringBody productname = new StringBody(paramMap.get("productname"),
				contentType);
		multipartEntity.addPart("productname", productname);
		
		StringBody labelproof = new StringBody(paramMap.get("labelproof"),
				contentType);
		multipartEntity.addPart("labelproof", labelproof);
		
		StringBody multilabelproof = new StringBody(paramMap.get("multilabelproof"),
				contentType);
		multipartEntity.addPart("multilabelproof", multilabelproof);
		
		StringBody statusdesc = new StringBody(paramMap.get("statusdesc"),
				contentType);
		multipartEntity.addPart("statusdesc", statusdesc);
		
		StringBody count = new StringBody(paramMap.get("count"),
				contentType);
		multipartEntity.addPart("count", count);
		
		StringBody orgname = new StringBody(paramMap.get("orgname"),
				contentType);
		multipartEntity.addPart("orgname", orgname);
		
		StringBody tagposition = new StringBody(paramMap.get("tagposition"),
				contentType);
		multipartEntity.addPart("tagposition", tagposition);
		
		StringBody inspectid = new StringBody(paramMap.get("inspectid"),
				contentType);
		multipartEntity.addPart("inspectid", inspectid);
		
		StringBody inspectcode = new StringBody(paramMap.get("inspectcode"),
				contentType);
		multipartEntity.addPart("inspectcode", inspectcode);
		
		StringBody mcode = new StringBody(paramMap.get("mcode"),
				contentType);
		multipartEntity.addPart("mcode", mcode);

		HttpEntity entity = multipartEntity.build();
		// The progress denominator; num*100 is computed in long before the int cast.
		totalSize = entity.getContentLength();
		ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(
				entity, new ProgressOutHttpEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						// Runs as bytes are written. For example, num=500000 with
						// totalSize=2000000 gives 25.
						publishProgress((int) (num*100 / totalSize));
					}

				});

		// uploadFile blocks this background thread until the server replies or a failure occurs.
		// Its boolean is turned into one of two messages here.
		result = uploadFile(url, progressHttpEntity);
		return result ? "信息提交成功" : "信息提交失败 ,请稍候再试";

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.i("info","values:"+values[0]);
		// Runs on the UI thread, so the dialog can be updated here.
		progressDialog.setProgress(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("info", result);
		Toast.makeText(context, result, Toast.LENGTH_LONG).show();
		// Only the success message contains this marker, so the activity is finished only after a
		// successful upload.
		if(result.indexOf("成功")>=0){
			((UploadActivity) context).finish();
		}
		// The dialog is dismissed on both outcomes, after the Toast has been queued.
		progressDialog.dismiss();
		super.onPostExecute(result);
	}

	/**
	 * A new client is created for each call, using HTTP/1.1 with a 5 s connect timeout. The result
	 * is true only when the status is 200 and the body parses to a LoginAction whose result is 0.
	 * Any other status or any exception returns false.
	 */
	public boolean uploadFile(String url, ProgressOutHttpEntity entity) {
		boolean flag = false;
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		HttpPost httpPost = new HttpPost(url);
		// The CA-Token header is added only when the stored token is not the empty string;
		// Client-Flag is always sent.
		if (!"".equals(LoginStatus.token)) {
			httpPost.addHeader("CA-Token", LoginStatus.token);
		}
		httpPost.addHeader("Client-Flag", "0");
		httpPost.setEntity(entity);
		HttpResponse response;
		try {
			response = httpclient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseTxt = EntityUtils
						.toString(response.getEntity());
				// The reply is read as a LoginAction, and only its result code is used.
				LoginAction loginAction = JsonUtils.fromJson(responseTxt, LoginAction.class);
				if (loginAction.getResult() == 0) {
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every outcome, shutting down this call's connection manager so no
			// connections are left open.
			if (httpclient != null && httpclient.getConnectionManager() != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return flag;
	}

}
