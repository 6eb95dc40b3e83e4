/*
 * Runs one HTTP POST on a worker thread and reports the outcome to a Handler as a ResponseMessage
 * carried in Message.obj. Callers configure the task through its setters, then run it. run picks
 * the path by request mode: default and text modes post the JSON body through OkHttp with the
 * user's authorization, while upload mode builds a multipart form by hand over HttpURLConnection.
 * Each posted message carries this task's hashCode as its request id, which RequestDispatcher
 * matches to find the callback. cancel only sets a flag that the send paths check at fixed points,
 * so a request already on the wire still completes.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridetra.alone.ssp.ads.ResponseMessage.ResultType;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.model.BaseModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class HttpRequestTask implements Runnable {

	private static final int BUFFER_SIZE = 1024 * 10;
	private String url;
	private String requestBody;
	/**
	 * Not read by the request paths here; RequestDispatcher passes it back to callbacks as
	 * dataType.
	 */
	private int requestType;
	/**
	 * Defaults to 0, RequestDispatcher.MODE_DEFAULT, so a task that never sets a mode takes the
	 * OkHttp path.
	 */
	private int requestMode;
	private String cookie;
	private boolean cancelled;
	/**
	 * Allows exactly one automatic retry when the status code is -1; it becomes 1 on that retry.
	 */
	private int retried;
	/**
	 * In milliseconds. Within this class only the multipart path applies it, to both the connect
	 * and the read timeout.
	 */
	private int timeout;
	private int requestFlag;
	private String refererUrl;
	private FutureTask<Object> task;
	private Handler handler;
	private File uploadFile;
	private String uploadFieldName;
	private Map<String, Object> formParams;
	private String token;
	public int getRequestMode() {
		return requestMode;
	}

	public void setRequestMode(int requestMode) {
		this.requestMode = requestMode;
	}

	public int getRequestFlag() {
		return requestFlag;
	}

	public void setRequestFlag(int requestFlag) {
		this.requestFlag = requestFlag;
	}

	// 是否账号在其他手机被登录
	private boolean accountExpiredNotified = false;
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private KkLogger logger = KkLogger.getLogger(HttpRequestTask.class
			.getName());

	public HttpRequestTask() {
		task = new FutureTask<Object>(this, null);
		cancelled = false;
		// 30 seconds unless a setter changes it. RequestDispatcher sets 30 s for JSON requests and
		// 5 s for uploads.
		timeout = 30 * 1000;
		retried = 0;
		// Starts empty, so the multipart path writes no form fields when parseFormParams gets null
		// or bad JSON.
		formParams = new HashMap<String, Object>();
	}

	public String getRefererUrl() {
		return refererUrl;
	}

	public void setRefererUrl(String refererUrl) {
		this.refererUrl = refererUrl;
	}

	/**
	 * send message to Handler
	 */
	public void sendToHandler(Message msg) {
		// Without a handler the result is dropped. A null message is replaced by a bare one with
		// what 9 and no obj.
		if (handler != null) {
			if (msg == null) {
				msg = new Message();
				msg.what = 9;
				handler.sendMessage(msg);
			} else {
				handler.sendMessage(msg);
			}
		}
	}

	private OutputStream createOutputBuffer() throws IOException {
		return new ByteArrayOutputStream();
	}

	private void dispatchByMode() {
		// A mode outside these cases runs nothing and posts no message, so no callback fires.
		switch (getRequestMode()) {
		case RequestDispatcher.MODE_DEFAULT:
		case RequestDispatcher.MODE_TEXT:
			sendOkHttpRequest();
			break;
		case RequestDispatcher.MODE_UPLOAD:
			sendMultipartRequest();
			break;
		}
	}

	private void sendFailure(String msg, int code) {
		ResponseMessage respMsg = new ResponseMessage();
		respMsg.setResultType(ResultType.NetFailure);
		respMsg.setErrorCode(code);
		respMsg.setMessage(msg);
		// The hash code is the id RequestDispatcher returned to the caller and uses to look up the
		// callback.
		respMsg.setRequestId(hashCode());
		Message toHandler = new Message();
		toHandler.obj = respMsg;
		sendToHandler(toHandler);
	}

	private void handleResponse(byte[] buffer) {
		// handle respnose
		ResponseMessage respMsg = new ResponseMessage();
		respMsg.setResultType(ResultType.NetSuccess);
		String dataStr = null;
		// Both branches decode the body as UTF-8, but only default and text modes inspect the
		// server's code field.
		switch (getRequestMode()) {
		case RequestDispatcher.MODE_DEFAULT:
		case RequestDispatcher.MODE_TEXT:
			try {
				dataStr = new String(buffer, "UTF-8");
				logger.verbose("response data is " + getUrl() + "\n" + dataStr);
				BaseModel model = ModelParser.fromJson(dataStr, BaseModel.class);
			// A code of 10001 broadcasts a maintenance notice with the server message and returns
			// before any ResponseMessage is posted. The request's callback is therefore not
			// invoked and its map entry stays.
			if (model.getCode().equals("10001") && !accountExpiredNotified) {
						 Intent intent = new Intent("server.maintenance.action");
						 intent.putExtra("msg", model.getMessage());
						 LocalBroadcastManager.getInstance(KanWanApplication.getInstance().getBaseContext()).sendBroadcast(intent);
						return;
				// 加载过程中，强制下线
				} else if (model.getCode().equals("30003") && !accountExpiredNotified) {
					// A 30003 code broadcasts account expiry and posts a logout to the message
					// pump, again without notifying the callback. The flag is per instance, so it
					// starts false for every new task; a 30003 sets it and any other code clears
					// it.
					accountExpiredNotified = true;
					Intent intent = new Intent("account.expired.action");
					LocalBroadcastManager.getInstance(KanWanApplication.getInstance().getBaseContext()).sendBroadcast(intent);
					KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.LOGOUT_ACTION);
					return;
				}
				// Any other code counts as success, and the raw JSON text, not the parsed model,
				// is passed on.
				accountExpiredNotified = false;
				respMsg.setData(dataStr);
			} catch (Exception e) {
				// Any decode or parse failure, such as a missing code, leaves data null while the
				// type stays NetSuccess. RequestDispatcher then calls onFailure with error code
				// 1000.
				respMsg.setErrorCode(1000);
				respMsg.setMessage("receive data error");
			}
			break;
		case RequestDispatcher.MODE_UPLOAD:
			try {
				dataStr = new String(buffer, "UTF-8");

				logger.verbose("response data is" + dataStr);
				respMsg.setData(dataStr);
			} catch (Exception e) {
				respMsg.setErrorCode(1000);
				respMsg.setMessage("receive data error");
			}
			break;
		}
		// set respnose param
		respMsg.setRequestId(hashCode());
		// put the message into the queue
		Message toHandler = new Message();
		toHandler.obj = respMsg;
		sendToHandler(toHandler);
	}
	private void sendCancel(String msg) {
		KkLogger.getLogger(getClass().getName()).verbose(msg);
		ResponseMessage respMsg = new ResponseMessage();
		respMsg.setResultType(ResultType.NetCancel);
		respMsg.setRequestId(hashCode());
		Message toHandler = new Message();
		toHandler.obj = respMsg;
		sendToHandler(toHandler);
	}

	@Override
	public void run() {
		dispatchByMode();
	}

	private void sendOkHttpRequest(){
		// With no active or available network the request fails fast with code 1002, before
		// anything is built.
		if (!isNetworkAvailable(KanWanApplication.getInstance().getBaseContext())) {
			sendFailure("网络异常，请检查网络状态后重试！", 1002);
			return;
		}
		try {
			logger.debug("Request sent by okHttp");

			MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(jsonType, requestBody);
			UserManager userManager = UserManager.getInstance();
			String auth = userManager.getAuthorization();
			Request request = HttpClientHelper.buildAuthPostRequest(url, body, auth);
			// First cancel check, made before the call. A cancel after this point still waits for
			// the response.
			if (cancelled) {
				task.cancel(true);
				sendCancel("cancel before write data to pipe");
				return;
			}
			Response response;
			try {
				logger.debug("发起请求");
				response = HttpClientHelper.execute(request);
				logger.debug("得到响应");
			} catch (Exception e) {
				// Transport errors from execute report 1001; other exceptions in this method fall
				// through to the outer catch.
				sendFailure("网络异常，请检查网络状态后重试！", 1001);
				return;
			}

			if (cancelled) {
				task.cancel(true);
				sendCancel("cancel after read data from pipe");
			} else {
				int statusCode = response.code();
				//判断接口是否走通
				switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
					// 206 is handled the same as 200, and the whole body is read into memory.
					case HttpStatus.PARTIAL_CONTENT:
						handleResponse(response.body().bytes());
						break;
					case HttpURLConnection.HTTP_MOVED_PERM:
					case HttpURLConnection.HTTP_MOVED_TEMP:
						// A 301 or 302 with a location header re-sends the same POST body to the
						// new URL on this thread. Without that header nothing is posted, so the
						// caller gets no callback.
						String redirectUrl = response.header("location");
						if (redirectUrl != null && redirectUrl.length() > 0) {
							setUrl(redirectUrl);
							dispatchByMode();
						}
						break;
					case HttpStatus.GATEWAY_TIMEOUT:
						sendFailure("connect time out", HttpStatus.GATEWAY_TIMEOUT);
						break;
					default:
						// A status of -1 gets one retry. On the first pass retried is 0, so it
						// becomes 1 and the request runs again; a second -1 ends as failure 1001.
						if (statusCode==-1&&retried==0) {
							retried = 1;
							dispatchByMode();
						}else {

							String netErrorCode = String.format("Net Error Code: %d", statusCode);
							String netErrorMsg = String.format("Net Error Msg: %s", response.message());
							KkLogger.getLogger(getClass().getName())
									.verbose(netErrorCode);
							KkLogger.getLogger(getClass().getName())
									.verbose(netErrorMsg);
							sendFailure("网络异常，请检查网络状态后重试！", 1001);
						}

						break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			KkLogger.getLogger(getClass().getName()).verbose(e.toString());
			// Anything thrown while building the request or reading the body ends as failure 1001.
			sendFailure("exception happen", 1001);
		}
	}
	
	public void setUpload(String fileFormName, File uploadFile) {
		
		this.uploadFile = uploadFile;
		this.uploadFieldName = fileFormName;
		
	}
	/**
	 * Parses a JSON string into the form field map through ClickFilter. On a JSONException the
	 * previous map is kept, which is empty by default.
	 */
	public void parseFormParams(String params) {
		if (params != null) {
			try {
				formParams = ClickFilter.parseMap(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void sendMultipartRequest() {
		
		final String boundary  = UUID.randomUUID().toString();  //边界标识，UUID生成
	    try {
			URL url = new URL(this.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Authorization", UserManager.getInstance().getAuthorization());
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
			conn.setDoInput(true);//允许输入流
			conn.setDoOutput(true);//允许输出流
			conn.setUseCaches(false);//不允许使用缓存
			conn.setRequestMethod("POST");//请求方式
			conn.setRequestProperty("Charset", "UTF-8");//设置编码
			conn.setRequestProperty("connection", "keep-alive");  
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			 
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		      // 写入要上传的参数
			if (formParams != null && formParams.size()>0 ) {
					Iterator<String> formParamKeys = formParams.keySet().iterator();
					while (formParamKeys.hasNext()) {
						StringBuffer strBuf = new StringBuffer();
						String key = formParamKeys.next();
						// Each form value must be a String. Any other type throws
						// ClassCastException, which the outer catch reports as failure 1001.
						String value = (String) formParams.get(key);
						// Each field is its own part: a boundary line, a disposition line with the
						// field name, a blank line, then the value.
						strBuf.append("--").append(boundary).append("\r\n");
						strBuf.append("Content-Disposition: form-data; name=\"")
								.append(key).append("\"").append("\r\n").append("\r\n")
								.append(value).append("\r\n");
						dos.write(strBuf.toString().getBytes());
					}				
			} 
			// 读取文件
	        StringBuffer filePart = new StringBuffer();
	        filePart.append("--"+boundary+"\r\n");
	        // uploadFile and uploadFieldName must be set through setUpload first; a null file
	        // throws here and is reported as failure 1001. The part type is fixed as image/pjpeg
	        // whatever the file holds.
	        filePart.append("Content-Disposition:form-data; name=\""+uploadFieldName+"\"; filename=\""+uploadFile.getName()+"\"\r\n");
	        filePart.append("Content-Type:image/pjpeg" + "\r\n");
	        filePart.append("\r\n");
	        dos.write(filePart.toString().getBytes());

	        try (InputStream is = new FileInputStream(uploadFile)) {
	            byte[] bytes = new byte[1024];
	            int len = 0;
	            while((len=is.read(bytes))!=-1)
	            {
	                dos.write(bytes, 0, len);
	            }
	        }
	        // The CRLF ends the file part, and the boundary followed by two dashes closes the
	        // form.
	        dos.write("\r\n".getBytes());
	        byte[] endData = ("--" + boundary + "--\r\n").getBytes();
	        dos.write(endData);
	        dos.flush();
			//得到响应码
			int res = conn.getResponseCode();
			
			// Only a 200 is read; any other status becomes failure 1001.
			if(res==HttpURLConnection.HTTP_OK){
				InputStream in = conn.getInputStream();
				OutputStream os = createOutputBuffer();
				byte buf[] = new byte[BUFFER_SIZE];
				int size = 0;
				while ((size = in.read(buf)) != -1) {
					if (cancelled) {
						task.cancel(true);
						break;
					}
					os.write(buf, 0, size);
				}
				byte[] arrays = ((ByteArrayOutputStream) os).toByteArray();
				handleResponse(arrays);
			}else {
				sendFailure("网络异常，请检查网络状态后重试！", 1001);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendFailure("网络异常，请检查网络状态后重试！", 1001);
		}
	}



	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			// Requires only isAvailable on the active network, not isConnected as
			// NetworkUtils.isNetworkConnected does.
			return activeInfo != null && activeInfo.isAvailable();
		}
	}



}
