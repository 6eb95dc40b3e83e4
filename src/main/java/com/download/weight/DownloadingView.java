/*
 * Shows one row of a download management list: icon, title, a progress bar, size and speed text,
 * an action button and a cancel button. setDownloadEntity looks the record up in the application's
 * DownloadService, maps the record's status to a button state and draws it. While the row is
 * attached, a MessageDispatcher delivers download, install and network broadcasts to
 * onReceiveMessage, which moves the same buttonState field and redraws. onClick reads buttonState
 * to decide whether to pause, resume, install or launch, so the label on screen and the action
 * taken come from one field. Edit mode swaps the action button for a cancel button that asks for
 * confirmation before cancelling the task.
 */
package com.download.weight;

import android.content.Context;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.DownloadService;
import com.bridetra.alone.ssp.ads.ConfirmDialog;
import com.bridetra.alone.ssp.ads.DownloadManageAdapter;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.bridetra.alone.ssp.ads.ImageLoader;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.BusMessage;
import com.bridetra.alone.ssp.ads.MessageDispatcher;
import com.bridetra.alone.ssp.ads.MessageListener;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.NetworkUtils;
import com.bridetra.alone.ssp.ads.AppInfoUtils;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;

import java.io.File;

public class DownloadingView extends LinearLayout implements View.OnClickListener, MessageListener {
	private ImageView iconView;
	private ProgressBar progressBar;
	private TextView speedText;
	private TextView progressText;
	private TextView titleText;
	private Button actionButton;
	protected File apkFile;
	private Button cancelButton;
	/**
	 * Record shown by this row. It stays null until setDownloadEntity finds one in the service,
	 * and onReceiveMessage and onClick return early while it is null. A DOWNLOAD_DOWNLOADING
	 * message for the same game replaces it with the newer record.
	 */
	private DownloadRecord downloadRecord;
	// 按钮状态：2等待 4下载中 5暂停 6错误 7下载完成 8已安装
	private int buttonState = 1;
	/**
	 * Fetched from the application on each setDownloadEntity call. If that call never ran it stays
	 * null, and clicks then do nothing.
	 */
	private DownloadService downloadService;
	/**
	 * Holds the package name of the last PACKAGE_INSTALL message received, whether or not it
	 * matched this row.
	 */
	private String packageName;
	/**
	 * A new dispatcher is created on each attach and released on detach, so broadcasts reach this
	 * row only while it is attached.
	 */
	private MessageDispatcher messageCenter;

	public DownloadingView(Context context) {
		this(context,null);
	}

	public DownloadingView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public DownloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		// The children are inflated here because setDownloadEntity and setButtonUI write to them
		// without null checks.
		initViews();
	}

	/**
	 * Binds the row to a list item. Example: a record with STATUS_RUNNING while no network is
	 * connected first becomes state 4 and then 5, so the row shows as paused and a tap resumes the
	 * task instead of pausing it.
	 */
	public void setDownloadEntity(final DownloadManageAdapter.DownloadItem entity) {
		downloadService = KanWanApplication.getInstance().getDownloadService();
		// The record is read again from the service by game id rather than taken from the entity.
		// If the service or the entity's record is missing, downloadRecord keeps whatever it held
		// before.
		if(downloadService !=null&&entity.getRecord()!=null){
			downloadRecord = downloadService.getRecordById(entity.getRecord().getGameId());
		}
		if(downloadRecord !=null){
			ImageLoader.loadImage(getContext(),downloadRecord.getIconUrl(),iconView);
			updateProgressInfo();
			titleText.setText(downloadRecord.getGameName());
			// 记录状态：0准备 1下载中 2暂停 3完成 4失败
			int status = downloadRecord.getStatus();
			if(status == DownloadRecord.STATUS_WAITING){
				buttonState = 2;
			}else if(status == DownloadRecord.STATUS_RUNNING){
				buttonState = 4;
			}else if(status == DownloadRecord.STATUS_FAILED){
				buttonState = 6;
			}else if(status == DownloadRecord.STATUS_PAUSED){
				buttonState = 5;
			}else if(status == DownloadRecord.STATUS_COMPLETED){
				// For a finished download the state comes from checkInstallState with a version of
				// 0L. setButtonUI draws only 2, 4, 5, 6, 7 and 8, so any other result is stored
				// but leaves the labels as they were.
				buttonState = AppInfoUtils.checkInstallState(getContext(),downloadRecord.getPackageName(),0L);
			}
			// A running task is shown as paused when there is no connection, which matches the
			// NET_SWITCH_NON handler that pauses running tasks.
			if(buttonState == 4&&!NetworkUtils.isNetworkConnected(getContext())){
				buttonState = 5;
			}
			setButtonUI(buttonState);
		}
		// This runs even when no record was found, so the edit-mode visibility is applied for
		// every item.
		setCancelMode(entity.isEditMode());
	}
	private void initViews(){
		// Passing this as the root attaches the layout's children directly under this
		// LinearLayout.
		LayoutInflater.from(getContext()).inflate(R.layout.download_manage_downloading_item,this);
		iconView = findViewById(R.id.ivDownloadIcon);
		progressBar = findViewById(R.id.pbProgress);
		actionButton = findViewById(R.id.btnDownload);
		cancelButton = findViewById(R.id.btnCancel);
		progressText = findViewById(R.id.tvDownProgress);
		speedText = findViewById(R.id.tvDownSpeed);
		titleText = findViewById(R.id.tvDownTitle);
		actionButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only the types added below reach onReceiveMessage, and delivery starts once register is
		// called.
		messageCenter = new MessageDispatcher();
		messageCenter.setListener(this);
		messageCenter.addType(BroadcastAction.DOWNLOAD_PAREPARE);
		messageCenter.addType(BroadcastAction.DOWNLOAD_CANCEL);
		messageCenter.addType(BroadcastAction.DOWNLOAD_DOWNLOADING);
		messageCenter.addType(BroadcastAction.DOWNLOAD_PAUSE);
		messageCenter.addType(BroadcastAction.DOWNLOAD_ERROR);
		messageCenter.addType(BroadcastAction.DOWNLOAD_COMPLETE);
		messageCenter.addType(BroadcastAction.PACKAGE_INSTALL);
		messageCenter.addType(BroadcastAction.NET_SWITCH_WIFI);
		messageCenter.addType(BroadcastAction.NET_SWITCH_NON);
		messageCenter.register();
	}
	@Override
	protected void onDetachedFromWindow() {
		// Unregistering comes before clear so that nothing more is delivered to a detached view.
		messageCenter.unregister();
		messageCenter.clear();
		super.onDetachedFromWindow();
	}
	/**
	 * The state is stored before the switch, so onClick sees it even for values that have no
	 * drawing case. State 4 redraws sizes and speed from downloadRecord, the other states set
	 * fixed labels, and only state 7 forces the bar to 100.
	 */
	private void setButtonUI(int state) {
		this.buttonState = state;
		switch (buttonState){
			case 2:
				speedText.setText("等待下载");
				actionButton.setText("等待");
				// A background id of 0 removes the background, so the waiting button has no shape,
				// and its text is smaller than in the other states.
				applyButtonStyle(actionButton,0, R.color.dk_color_wait,12);
				break;
			case 4:
				updateProgressInfo();
				actionButton.setText("暂停");
				applyButtonStyle(actionButton,R.drawable.dk_download_download_buttonshape, R.color.dk_color_download,14);
				break;
			case 5:
				speedText.setText("已暂停");
				actionButton.setText("继续");
				applyButtonStyle(actionButton,R.drawable.dk_download_download_buttonshape, R.color.dk_color_download,14);
				break;
			case 7:
				speedText.setText("已完成");
				actionButton.setText("安装");
				progressBar.setProgress(100);
				applyButtonStyle(actionButton,R.drawable.dk_download_install_buttonshape, R.color.dk_color_install,14);
				break;
			case 8:
				speedText.setText("已安装");
				actionButton.setText("打开");
				applyButtonStyle(actionButton,R.drawable.dk_download_launch_buttonshape, R.color.dk_color_launch,14);
				break;
			case 6:
				speedText.setText("错误");
				actionButton.setText("继续");
				applyButtonStyle(actionButton,R.drawable.dk_download_download_buttonshape, R.color.dk_color_download,14);
				break;
			default:
				break;
		}
	}

	/**
	 * color is a color resource id resolved through the context's resources. textSize is in scaled
	 * pixels, because setTextSize(float) uses SP.
	 */
	private void applyButtonStyle(Button button, int bgId, int color, float textSize) {
		button.setBackgroundResource(bgId);
		button.setTextColor(getContext().getResources().getColor(color));
		button.setTextSize(textSize);
	}

	@Override
	public void onReceiveMessage(BusMessage message) {
		// Messages that arrive before a record is bound are ignored.
		if(downloadRecord==null)return;
		if (message.type==BroadcastAction.OPT_TRUE){
			LogUtil.logError("optShow---->"+downloadRecord.getGameName());
		}
		// Each case checks the game id, or the package name for installs, so rows showing other
		// downloads ignore the broadcast.
		switch (message.type) {
			case DOWNLOAD_PAREPARE:
				// Prepare and pause carry the game id as a Long. Downloading, error and complete
				// carry a DownloadRecord.
				long id = (Long) message.obj;
				if(id ==downloadRecord.getGameId()){
					setButtonUI(2);
				}
				break;
			case DOWNLOAD_DOWNLOADING:
				DownloadRecord latest = (DownloadRecord) message.obj;
				if(latest.getGameId()==downloadRecord.getGameId()){
					// This is the only place the record is replaced, and it is what lets state 4
					// show the new speed and sizes.
					downloadRecord =latest;
					setButtonUI(4);
				}
				break;
			case DOWNLOAD_PAUSE:
				long pid = (Long) message.obj;
				if(pid ==downloadRecord.getGameId()){
					setButtonUI(5);
				}
				break;
			case DOWNLOAD_ERROR:
				long errorId = ((DownloadRecord) message.obj).getGameId();
				if(errorId ==downloadRecord.getGameId()){
					setButtonUI(6);
				}
				break;
			case DOWNLOAD_COMPLETE:
				DownloadRecord completed = (DownloadRecord) message.obj;
				if((completed.getGameId() == downloadRecord.getGameId())){
					setButtonUI(7);
				}
				break;
			case PACKAGE_INSTALL:
				packageName = (String) message.obj;
				if(packageName.equals(downloadRecord.getPackageName())){
					setButtonUI(8);
				}
				break;
			// The record is read again from the service rather than taken from downloadRecord, and
			// only a paused task is resumed. This handler draws nothing itself; the button changes
			// only when a later state message arrives.
			case NET_SWITCH_WIFI: {
				if(downloadService!=null){
					DownloadRecord record = downloadService.getRecordById(downloadRecord.getGameId());
					if(record!=null&&record.getStatus()==DownloadRecord.STATUS_PAUSED){
						downloadService.resumeTask(DownloadingView.this.getContext(),record);
					}
				}
				break;
			}
			case NET_SWITCH_NON: {
				if(downloadService!=null){
					DownloadRecord record = downloadService.getRecordById(downloadRecord.getGameId());
					// Running and waiting tasks are both paused when the network drops, while
					// failed or finished ones are left alone.
					if(record!=null&&(record.getStatus()==DownloadRecord.STATUS_RUNNING||record.getStatus()==DownloadRecord.STATUS_WAITING)){
						downloadService.pauseTask(downloadRecord.getGameId());
					}
				}
				break;
			}
			default:
				break;
		}
	}
	/**
	 * Exactly one of the two buttons is visible after this call.
	 */
	private void setCancelMode(boolean editMode) {
		if(editMode){
			actionButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}else {
			actionButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}
		invalidate();
	}
	/**
	 * A total size of 0 means the size is not known yet, and this check also keeps the percentage
	 * below from dividing by zero. Example: 25 MB downloaded of 100 MB gives 25*100/100 = 25,
	 * computed in long before the cast to int.
	 */
	private void updateProgressInfo() {
		if(downloadRecord.getTotalSize()==0){//预下载
			speedText.setText("等待下载");
			progressBar.setProgress(0);
			progressText.setText("");
		}else {
			int progress = (int) (downloadRecord.getDownloadedSize() * 100 / downloadRecord.getTotalSize());
			speedText.setText(Formatter.formatFileSize(getContext(), downloadRecord.getSpeed()) + "/s");
			progressBar.setProgress(progress);
			progressText.setText(Formatter.formatFileSize(getContext(), downloadRecord.getDownloadedSize()) + 
					"/" + Formatter.formatFileSize(getContext(), downloadRecord.getTotalSize()));
		}
	}

	@Override
	public void onClick(View v) {
		// Actions follow buttonState, not the record's live status. State 2 (waiting) has no case,
		// so a tap on it does nothing.
		if(downloadService == null||downloadRecord==null)return;
		switch (v.getId()) {
			case R.id.btnDownload:
				switch (buttonState) {
					case 4:
						downloadService.pauseTask(downloadRecord.getGameId());
						break;
					case 5:
						downloadService.resumeTask(DownloadingView.this.getContext(), downloadRecord);
						break;
					case 7:
						AppInfoUtils.installApk(getContext(), downloadRecord.getFilePath(), downloadRecord.getPackageName());
						break;
					case 8:
						AppInfoUtils.launchApp(getContext(), downloadRecord.getPackageName());
						break;
					case 6:
						downloadService.resumeTask(getContext(), downloadRecord);
						break;

				}
				break;
			case R.id.btnCancel:
				showCancelDialog();
				break;
			default:
				break;
		}
	}
	/**
	 * The positive button only dismisses the dialog. The negative button is the one that cancels
	 * the task by game id and then dismisses.
	 */
	private void showCancelDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(getContext());
		SpannableString content = new SpannableString("确认删除当前下载任务吗？");
		dialog.setTitle((String)null);
		dialog.setContent(content);
		dialog.setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game id is read when this button is pressed, not when the dialog opens.
				downloadService.cancelTask(downloadRecord.getGameId());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
