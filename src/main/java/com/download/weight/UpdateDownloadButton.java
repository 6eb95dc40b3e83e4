/*
 * Draws an update button for one game, with a progress bar, a state label and a size label, and
 * turns taps into download-service calls. setGameInfo hides the view when a game whose source is
 * not "5" lacks a download URL, package name, size or name. Otherwise it derives a numeric state
 * from the booking state (source "5") or from the stored download record, and setButtonUI draws
 * it. While the view is attached, a MessageDispatcher feeds download, package, booking and network
 * broadcasts into onReceiveMessage, which moves the same status field, and onClick acts on that
 * field. setStatus changes the field without redrawing.
 */
package com.download.weight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.DownloadService;
import com.download.bean.GameInfo;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.BusMessage;
import com.bridetra.alone.ssp.ads.MessageDispatcher;
import com.bridetra.alone.ssp.ads.MessageListener;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.AppInfoUtils;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;

public class UpdateDownloadButton extends RelativeLayout implements View.OnClickListener, MessageListener {
	private GameInfo gameInfo;
	// 按钮状态：1、9立即更新 2等待 4下载中 5暂停 6重试 7安装
	protected int status = 1;
	private LinearLayout buttonLayout;

	protected MessageDispatcher messageCenter;
	private TextView stateText;
	private ProgressBar progressBar;
	private TextView sizeText;
	/**
	 * Taken from the application in setGameInfo. While it is null, onClick does nothing.
	 */
	private DownloadService downloadService;

	public UpdateDownloadButton(Context context) {
		this(context,null);
	}
	public UpdateDownloadButton(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public UpdateDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		initViews();
	}
	/**
	 * Moves the bar only. The status field and the labels are left unchanged.
	 */
	public void setProgress(int progress){
		if(progressBar!=null){
			progressBar.setProgress(progress);
		}
	}
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_update_btn,this);
		progressBar = findViewById(R.id.download_view_pb);
		buttonLayout = findViewById(R.id.ll_download_btn);
		sizeText = findViewById(R.id.tv_update_size);
		stateText = findViewById(R.id.tv_update_state);
		// Taps on the inner layout are handled here, and once the view is attached, taps on the
		// view itself go to the same onClick.
		buttonLayout.setOnClickListener(this);

	}

	/**
	 * Overwrites the label only. The next setButtonUI call replaces it.
	 */
	public void setText(String title){
		if(stateText!=null){
			stateText.setText(title);
		}
	}
	/**
	 * setButtonUI reads gameInfo without a null check, so a game must be bound before any state is
	 * drawn.
	 */
	public void setGameInfo(final GameInfo info){
		this.gameInfo = info;
		downloadService = KanWanApplication.getInstance().getDownloadService();
		refreshButtonState();
	}
	private void refreshButtonState(){
		if(!"5".equals(gameInfo.getGameSource())){
			if(TextUtils.isEmpty(gameInfo.getDownloadUrl())
					||TextUtils.isEmpty(gameInfo.getPackageName())
					||TextUtils.isEmpty(gameInfo.getFileSizeStr())
					||TextUtils.isEmpty(gameInfo.getGameName())){
				// INVISIBLE hides the view but keeps its space in the layout. The early return
				// also leaves status as it was.
				setVisibility(View.INVISIBLE);
				return;
			}
		}
		int state = 1;
		if("5".equals(gameInfo.getGameSource())){
			// A booking state of 1 maps to 11, and any other value maps to 10.
			state =gameInfo.getBookingState()== 1?11:10;
		}else{
			DownloadRecord record = null;
			if(downloadService != null){
				record =downloadService.getRecordById(gameInfo.getGameId());
			}
			// With no record the state stays 1, the update offer. A completed record takes its
			// state from the installed package.
			if(record!=null){
				// 记录状态：0准备 1下载中 2暂停 3完成 4失败
				int dbState = record.getStatus();
				if(dbState== DownloadRecord.STATUS_COMPLETED){
					state =AppInfoUtils.getDownloadStatus(record.getPackageName());
				}else if(dbState== DownloadRecord.STATUS_PAUSED){
					state =5;
				}else if(dbState== DownloadRecord.STATUS_FAILED){
					state =6;
				}else if(dbState== DownloadRecord.STATUS_WAITING){
					state =2;
				}else if(dbState== DownloadRecord.STATUS_RUNNING){
					state =4;
				}
			}
		}
		setButtonUI(state);
	}

	/**
	 * States 4 and 5 look the record up again through the service and draw its sizes. In state 5
	 * the continue label stays in place while the bar shows the saved percentage.
	 */
	public void setButtonUI(int buttonState) {
		LogUtil.logInfo("setButtonUI "+buttonState);
		status = buttonState;
		switch (buttonState) {
			case 1:
			case 9:
				stateText.setText("立即更新");
				sizeText.setVisibility(VISIBLE);
				sizeText.setText("("+gameInfo.getFileSizeStr()+")");
				setButtonBackground(buttonLayout, R.drawable.kk_red_button_bg);
				break;
			case 4:
				DownloadRecord record = downloadService.getRecordById(gameInfo.getGameId());
				sizeText.setVisibility(GONE);
				// A background of 0 removes the layout's background while the download runs.
				setButtonBackground(buttonLayout, 0);
				updateProgress(record,false);
				break;
			case 5:
				stateText.setText("继续");
				sizeText.setVisibility(GONE);
				updateProgress(downloadService.getRecordById(gameInfo.getGameId()),true);
				setButtonBackground(buttonLayout, R.drawable.kk_red_button_bg);
				break;
			case 7:
				stateText.setText("安装");
				sizeText.setVisibility(GONE);
				progressBar.setProgress(100);
				setButtonBackground(buttonLayout, R.drawable.kk_red_button_bg);
				break;
			case 2:
				stateText.setText("等待");
				sizeText.setVisibility(GONE);
				setButtonBackground(buttonLayout, R.drawable.kk_red_button_bg);
				break;
			case 6:
				stateText.setText("重试");
				sizeText.setVisibility(GONE);
				setButtonBackground(buttonLayout, R.drawable.kk_red_button_bg);
				break;
			default:
				break;
		}

	}

	private void setButtonBackground(LinearLayout textStateLayout, int bgId) {
		textStateLayout.setBackgroundResource(bgId);
	}
	@Override
	public void onReceiveMessage(BusMessage message) {
		LogUtil.logInfo("onReceiveMessage ："+message.type);
		if(gameInfo ==null)return;
		switch (message.type) {
			case DOWNLOAD_PAREPARE:
				long preparedId = (Long) message.obj;
				if((preparedId == gameInfo.getGameId())){
					setButtonUI(2);
				}
				break;
			// If this game is installed, the state comes from comparing the installed version with
			// gameInfo's version code, whichever game's download was cancelled. Otherwise only a
			// cancel for this game id resets the state to 1. Both paths empty the bar.
			case DOWNLOAD_CANCEL:
				DownloadRecord cancelled = (DownloadRecord) message.obj;
				if (AppInfoUtils.isInstalled(getContext(), gameInfo.getPackageName())) {
					int state = AppInfoUtils.checkInstallState(getContext(), gameInfo.getPackageName(),gameInfo.getVersionCode());
					setButtonUI(state);
					progressBar.setProgress(0);
				}else if(cancelled.getGameId() == gameInfo.getGameId()){
					setButtonUI(1);
					progressBar.setProgress(0);
				}
				break;
			case DOWNLOAD_DOWNLOADING:
				DownloadRecord record = (DownloadRecord) message.obj;
				if((record.getGameId() == gameInfo.getGameId())){
					setButtonUI(4);
				}
				break;
			case DOWNLOAD_PAUSE:
				long id = (Long) message.obj;
				if((id == gameInfo.getGameId())){
					setButtonUI(5);
				}
				break;

			case DOWNLOAD_COMPLETE:
				DownloadRecord completed = (DownloadRecord) message.obj;
				if((completed.getGameId() == gameInfo.getGameId())){
					// The state is derived from the completed record's package through
					// getDownloadStatus rather than fixed at 7.
					setButtonUI(AppInfoUtils.getDownloadStatus(completed.getPackageName()));
				}
				break;

			case DOWNLOAD_ERROR:
				DownloadRecord failed = (DownloadRecord) message.obj;
				if((failed.getGameId() == gameInfo.getGameId())){
					setButtonUI(6);
				}
				break;
			case PACKAGE_INSTALL:
				String packageName = (String) message.obj;
				// When this game is installed, any install message sets the state from
				// getDownloadStatus. Only when it is not installed does a matching package name
				// set 8.
				if (AppInfoUtils.isInstalled(getContext(), gameInfo.getPackageName())) {
					setButtonUI(AppInfoUtils.getDownloadStatus(gameInfo.getPackageName()));
				}else if(packageName.equals(gameInfo.getPackageName())){
					setButtonUI(8);
				}
				break;
			case PACKAGE_UNINSTALL:
				String name = (String) message.obj;
				if(name.equals(gameInfo.getPackageName())){
					setButtonUI(1);
				}
				break;
			case BOOK_STATE_UPDATE://预约游戏监听
				long appId = (Long) message.obj;
				// This case matches on getKkGid, not on getGameId like the download cases.
				if(appId ==gameInfo.getKkGid()){
					setButtonUI(11);
				}
				break;
			case NET_SWITCH_WIFI: {
				if(downloadService!=null){
					// The record is read again from the service, and only a paused task is
					// resumed. This handler does not redraw.
					DownloadRecord wifiRecord = downloadService.getRecordById(gameInfo.getGameId());
					if(wifiRecord!=null){
						LogUtil.logError("state---->"+wifiRecord.getStatus());
						if(wifiRecord.getStatus()==DownloadRecord.STATUS_PAUSED){
							downloadService.resumeTask(UpdateDownloadButton.this.getContext(),wifiRecord);
						}
					}
				}
				break;
			}
			case NET_SWITCH_NON: {
				if(downloadService!=null){
					DownloadRecord netRecord = downloadService.getRecordById(gameInfo.getGameId());
					// Running and waiting tasks are paused when the network drops, and no state is
					// drawn here.
					if(netRecord!=null&&(netRecord.getStatus()==DownloadRecord.STATUS_RUNNING||netRecord.getStatus()==DownloadRecord.STATUS_WAITING)){
						downloadService.pauseTask(gameInfo.getGameId());
					}
				}
				break;
			}
			default:
				break;
		}
	}
	/**
	 * With isPause true only the bar moves, so the caller's continue label stays. Example: 30 of
	 * 120 bytes gives 30*100/120 = 25, and the label shows the download text with 25%.
	 */
	private void updateProgress(DownloadRecord task,boolean isPause) {
		if(task.getTotalSize()==0){//预下载
			progressBar.setProgress(0);
			if(!isPause)
				stateText.setText("下载中 0%");
		}else {
			int percent = (int) (task.getDownloadedSize()*100/task.getTotalSize());
			String progress = "下载中 " + percent + "%";
			progressBar.setProgress(percent);
			if(!isPause)
				stateText.setText(progress);
		}
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This runs on every attach. Repeat calls just replace the same listener.
		setOnClickListener(this);
		messageCenter = new MessageDispatcher();
		messageCenter.setListener(this);
		messageCenter.addType(BroadcastAction.DOWNLOAD_PAREPARE);
		messageCenter.addType(BroadcastAction.DOWNLOAD_CANCEL);
		messageCenter.addType(BroadcastAction.DOWNLOAD_DOWNLOADING);
		messageCenter.addType(BroadcastAction.DOWNLOAD_PAUSE);
		messageCenter.addType(BroadcastAction.DOWNLOAD_COMPLETE);
		messageCenter.addType(BroadcastAction.DOWNLOAD_ERROR);
		messageCenter.addType(BroadcastAction.PACKAGE_INSTALL);
		messageCenter.addType(BroadcastAction.PACKAGE_UNINSTALL);
		messageCenter.addType(BroadcastAction.BOOK_STATE_UPDATE);
		messageCenter.addType(BroadcastAction.NET_SWITCH_WIFI);
		messageCenter.addType(BroadcastAction.NET_SWITCH_NON);
		messageCenter.register();
	}

	@Override
	protected void onDetachedFromWindow() {
		messageCenter.unregister();
		messageCenter.clear();
		super.onDetachedFromWindow();
	}

	/**
	 * States 1 and 9 use the download URL if there is one, otherwise open the official URL with
	 * ACTION_VIEW, and otherwise show a toast. State 6 restarts from gameInfo instead of resuming
	 * the record. States 2 and 4 do nothing.
	 */
	@Override
	public void onClick(View v) {
		if(downloadService == null||gameInfo==null)return;
		switch (status){
			case 1:
			case 9:
				if(!TextUtils.isEmpty(gameInfo.getDownloadUrl()))
					downloadService.startDownload(getContext(), gameInfo);
				else if(!TextUtils.isEmpty(gameInfo.getOfficalUrl())){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(gameInfo.getOfficalUrl());
					intent.setData(uri);
					UpdateDownloadButton.this.getContext().startActivity(intent);
				}else{
					ToastUtils.show(getContext(),"当前游戏不支持下载");
				}
				break;
			case 7:
				DownloadRecord record = downloadService.getRecordById(gameInfo.getGameId());
				if(record!=null){
					AppInfoUtils.installApk(getContext(),record.getFilePath(),record.getPackageName());
				}
				break;
			case 5:
				DownloadRecord recordPause = downloadService.getRecordById(gameInfo.getGameId());
				downloadService.resumeTask(getContext(),recordPause);
				break;
			case 6:
				downloadService.startDownload(getContext(),gameInfo);
				break;
			default:
				break;
		}

	}

	public int getStatus() {
		return status;
	}

	/**
	 * Changes only the field that onClick reads. Nothing is redrawn.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
