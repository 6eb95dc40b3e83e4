/*
 * Sends analytics events to the state-log endpoint. One shared reporter builds a request body
 * through AdParamFactory, either from an event name and parameters or from a download record's
 * package details. It then passes the body to reportBi, which queues it on the shared
 * RequestService. The server's answer or error is only logged and never returned to the caller.
 */
package com.bridetra.alone.ssp.ads;

import com.download.bean.GameInfo;
import com.google.gson.JsonObject;
import com.kk.bridetra.KanWanApplication;

public class BiReporter {

	/**
	 * The instance of log report.
	 */
	private static BiReporter instance = new BiReporter();

	public void onGameInfo(GameInfo game) {

	}

	public void onInstallEvent(DownloadRecord task, String event) {

	}


	/**
	 * Get the default instance of log report.
	 * 
	 * @return the default instance of log report.
	 */
	public static BiReporter getInstance() {
		if (null == instance) {
			instance = new BiReporter();
		}
		return instance;
	}

	private BiReporter() {
	}

	/**
	 * post a BI message to server
	 * 
	 * @param params
	 */
	public void reportBi(String params) {
		RequestService requestManager = RequestFacade
				.getRequestManager();
		// 27 is passed as the request type, and RequestDispatcher hands it back as dataType in the
		// callbacks. Both callbacks run on the dispatcher's handler thread and only write to the
		// log.
		requestManager.sendRequest(AppConstants.stateLogUrl, 27, params,
				new RequestCallback() {
					@Override
					public void onSuccess(int dataType, String response,
							int methodID) {
						LogUtil.logError("bi_sucess " + response);
					}

					@Override
					public void onFailure(int dataType, int methodID,
							int errorCode, final String errorMsg) {
						LogUtil.logError("bi_err " + errorCode + "_"
								+ errorMsg);
					}
				});

	}
	
	/**
	 * 上报事件
	 * @param params
	 */
	public void reportEvent(String event, String params) {
		JsonObject jPkgInfo = new JsonObject();
		// The caller's params string is replaced by the full body, built from the application
		// context, the event name, the raw params and an empty JSON object.
		params = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), event, params, jPkgInfo);
		BiReporter.getInstance().reportBi(params);
	}
	
	/**
	 * 上报开始安装
	 * @param task
	 */
	public void reportInstallStart(DownloadRecord task) {
		if (task != null) {
			LogUtil.logDebug("开始安装===" + task.getGameName() + task.getSavePath());
			String gameName = task.getGameName();
			String packageName = task.getPackageName();
			// The record's save path is also sent as the download id.
			String downloadId = task.getSavePath();
			long appId = task.getGameId();
			String applink = task.getDownloadUrl();
			JsonObject jPkgInfo = new JsonObject();
			try {
				jPkgInfo.addProperty("appid", appId);
				jPkgInfo.addProperty("pkgname", packageName);
				jPkgInfo.addProperty("gamename", gameName);
				jPkgInfo.addProperty("downloadurl", applink);
				jPkgInfo.addProperty("downloadid",downloadId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String event = "game_install_start";
			String params = "";
			String requestBody = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), event, params, jPkgInfo);
			BiReporter.getInstance().reportBi(requestBody);
		}
		
	}


}
