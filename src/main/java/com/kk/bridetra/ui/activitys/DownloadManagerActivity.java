/*
 * Lists download records with an edit mode. Each onResume builds a fresh DownloadManageAdapter,
 * fills it from the download service's task query and switches between the list and a no-data
 * view. The right title text doubles as the edit-mode state: "编辑" means normal mode and "取消" means
 * editing, and each toggle posts OPT_TRUE or OPT_FALSE on the application's message pump. The back
 * button and the system back key both leave edit mode first and exit only from normal mode. A
 * MessageDispatcher registered in onResume and unregistered in onDestroy delivers bus messages to
 * onReceiveMessage.
 */
package com.kk.bridetra.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BroadcastAction;
import com.bridetra.alone.ssp.ads.DownloadManageAdapter;
import com.bridetra.alone.ssp.ads.DownloadTaskFilter;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.LogUtil;
import com.bridetra.alone.ssp.ads.BusMessage;
import com.bridetra.alone.ssp.ads.MessageDispatcher;
import com.bridetra.alone.ssp.ads.MessageListener;
import com.gyf.immersionbar.ImmersionBar;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;

public class DownloadManagerActivity extends Activity implements MessageListener {
    private ListView listView;
    private TextView rightTitleView;
    /**
     * Null until the first onResume, which is why updateEmptyView checks for null; it is replaced
     * by a new instance on every resume.
     */
    private DownloadManageAdapter adapter;
    private View noDataView;
    private RelativeLayout titleRightLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//no title
        ImmersionBar.with(this)
                .fullScreen(false)
                .statusBarDarkFont(true, AppConstants.statusBarAlpha)
                .init();
        ImmersiveHelper.setStatusBarMode(false, this);
        setContentView(R.layout.activity_downloadmanager);
        initViews();
    }

    /**
     * 注册下载订阅者
     */
    private MessageDispatcher downloadController;

    /**
     * addType subscribes this dispatcher to DOWNLOAD_CANCEL messages and sets this activity as
     * their listener.
     */
    private void registerDownloadListener() {
        downloadController = new MessageDispatcher();
        downloadController.setListener(this);
        //监控下载取消
        downloadController.addType(BroadcastAction.DOWNLOAD_CANCEL);
        //注册
        downloadController.register();
    }


    /**
     * 解除下载事件订阅
     */
    private void unregisterDownloadListener() {
        // Unregisters first so no message arrives while the type list is being cleared.
        downloadController.unregister();
        downloadController.clear();
    }

    /**
     * init views
     */
    private void initViews() {
        titleRightLayout = findViewById(R.id.tv_right_title_rl);
        // The container and the text both call toggleEditMode, so a tap anywhere in the right
        // title area flips the mode.
        titleRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        rightTitleView = findViewById(R.id.tv_right_title);
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        findViewById(R.id.kk_ll_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode, performClick runs the text view's listener and therefore
                // toggleEditMode, so the first press only leaves edit mode.
                if (rightTitleView.getText().toString().equals("取消")) {
                    rightTitleView.performClick();
                } else {
                    // Result code 6 is set only on this button's exit path; onBackPressed finishes
                    // without setting a result.
                    setResult(6);
                    finish();
                }
            }
        });
        noDataView = findViewById(R.id.ll_nodata);//加载默认视图
        listView = findViewById(R.id.manager_activity_download_list);
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        if (rightTitleView == null) {
            return;
        }
        // The displayed text is the only record of the mode; text other than the two known labels
        // leaves everything unchanged.
        final String buttonText = rightTitleView.getText().toString();
        //切换状态
        if (buttonText.equals("取消")) {//非编辑状态
            rightTitleView.setText("编辑");
            //取消选中状态
            KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.OPT_FALSE, null, 3);
        } else if (buttonText.equals("编辑")) {
            //进入编辑状态
            rightTitleView.setText("取消");
            // The message is posted with a null object and the number 3, the same form used for
            // OPT_FALSE in the branch above.
            KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.OPT_TRUE, null, 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDownloadListener();
        //将按钮置为编辑
        rightTitleView.setText("编辑");
        // The label is reset before the adapter is rebuilt, so every resume starts in normal mode
        // with a new, empty adapter that fetchDownloadList then fills.
        adapter = new DownloadManageAdapter(this);
        listView.setAdapter(adapter);
        fetchDownloadList();
        updateEmptyView();
    }


    /**
     * 更新空视图状态
     */
    public void updateEmptyView() {
        if (adapter == null) {
            return;
        }
        // Example: after the last record is cancelled the count is 0, so the no-data view replaces
        // the list and, if editing, edit mode is ended with a single-argument OPT_FALSE post.
        if (adapter.getCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            //显示为编辑状态
            if (rightTitleView.getText().toString().equals("取消")) {
                rightTitleView.setText("编辑");
                KanWanApplication.getInstance().getMessagePump().post(BroadcastAction.OPT_FALSE);
            }
        } else {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        //处于编辑状态时，返回结束编辑状态
        if (rightTitleView.getText().toString().equals("取消")) {
            // Same behaviour as the on-screen back button: a press while editing only ends edit
            // mode.
            rightTitleView.performClick();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onResume, so the dispatcher stops calling
        // onReceiveMessage on this destroyed activity.
        unregisterDownloadListener();
    }

    /**
     * fetch the download records
     */
    private void fetchDownloadList() {
        //获取下载列表
        KanWanApplication.getInstance().getDownloadService().queryTasks(new DownloadTaskFilter() {
            @Override
            public void accept(DownloadRecord task) {
                LogUtil.logInfo(" fetch ：：：：" + task.toString());
                // Each record reported by the query is appended to the current adapter in the
                // order it is delivered.
                adapter.add(task);
            }
        });
    }

    @Override
    public void onReceiveMessage(BusMessage message) {
        switch (message.type) {
            case DOWNLOAD_CANCEL:
                // For DOWNLOAD_CANCEL, obj must be a DownloadRecord. The row is removed by game id, and
                // the empty view is then rechecked.
                DownloadRecord record = (DownloadRecord) message.obj;
                adapter.remove(record.getGameId());
                updateEmptyView();
                break;
            case PACKAGE_UNINSTALL:
                // An uninstall notice rereads the task list into the current adapter and then
                // rechecks whether the empty view is needed.
                fetchDownloadList();
                updateEmptyView();
                break;
            default:
                break;
        }
    }
}
