/*
 * Hosts the app's main screen: three bottom tabs that swap DiscountHomeFragment,
 * TaskCenterFragment and MyselfFragment in one container by hiding and showing them. onCreate sets
 * up the status bar and loads the layout, then calls initView, which does one-time app setup,
 * binds the views, opens the first tab, follows a launch link and checks for updates. onCreate
 * then removes a leftover self-update package, resumes downloads and asks for the phone-state
 * permission before Umeng starts. On each resume, after a one-second delay, a saved goods code is
 * looked up and its detail is shown in a CopyUrlDialog. Back returns to the game tab first, and
 * exiting takes a second press within two seconds.
 */
package com.kk.bridetra.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.download.DownloadService;
import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.ChannelHelper;
import com.bridetra.alone.ssp.ads.ClickFilter;
import com.bridetra.alone.ssp.ads.ConfigManager;
import com.bridetra.alone.ssp.ads.CopyUrlDialog;
import com.bridetra.alone.ssp.ads.DiscountHomeFragment;
import com.bridetra.alone.ssp.ads.DownloadRecord;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.LoginCallback;
import com.bridetra.alone.ssp.ads.MyselfFragment;
import com.bridetra.alone.ssp.ads.PackageUtils;
import com.bridetra.alone.ssp.ads.PrefsUtil;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.SharedPrefs;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.TaskCenterFragment;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.UpdateDialog;
import com.bridetra.alone.ssp.ads.UserManager;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.ConfigModel;
import com.kk.bridetra.model.GoodDetailModel;
import com.kk.bridetra.model.JdGoodsVOModel;
import com.kk.bridetra.model.UpdateModel;
import com.kk.bridetra.ui.KanWanBaseActivity;
import com.kk.bridetra.ui.PermissDialogFragment;
import com.kk.bridetra.ui.view.RewardFloatView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, so one onClick handles all three tab layouts.
 * bindClickListeners must run after ButterKnife.bind, or the layouts are still null.
 */
public class MainActivity extends KanWanBaseActivity implements View.OnClickListener {

    /**
     * switchTab adds every tab fragment into this container's id.
     */
    @BindView(R.id.kk_tab_fragment_container)
    FrameLayout content;

    /**
     * Each tab fragment is created the first time its tab is selected and then kept. It stays null
     * until then, which is why the getters and hideAllFragments check for null.
     */
    private TaskCenterFragment taskFragment;
    private DiscountHomeFragment gameFragment;
    private MyselfFragment mineFragment;
    /**
     * Comes from the application in onCreate and may be null. When it is null, both resuming
     * downloads and the stale-package check are skipped.
     */
    private DownloadService downloadService;
    /**
     * Created lazily in initView or onResume. In this class it is used only to delay the
     * goods-detail fetch.
     */
    private Handler handler;

    @BindView(R.id.reward_floatview)
    RewardFloatView reward_floatview;
    @BindView(R.id.ll_game)
    LinearLayout llGame;
    @BindView(R.id.ll_task)
    LinearLayout llTask;
    @BindView(R.id.ll_mine)
    LinearLayout llMine;
    @BindView(R.id.kk_tab_bottom_splite)
    View kk_tab_bottom_splite;
    @BindView(R.id.rl_coin_available)
    View rl_coin_available;
    @BindView(R.id.tv_coin)
    TextView tv_coin;

    /**
     * Set by a successful fetchGoodDetail and read by showGoodDetailDialog when it builds the
     * dialog.
     */
    private JdGoodsVOModel goodDetail;
    private CopyUrlDialog goodDetailDialog;

    /**
     * Static, so the two-second exit window is shared by every instance of this activity.
     */
    private static long lastBackPressTime;

    /**
     * Holds the kk_permissflag preference. That flag is written true as soon as the phone-state
     * request is first made, so the request is made at most once.
     */
    private boolean permissionFlag = false;

    /**
     * Stays true through the first performClick in initView, so onClick skips cancelCountDown for
     * the initial tab.
     */
    private boolean isFirstLaunch = true;// 当前tab是否第一次加载

    protected Bundle savedBundle = null;

    /**
     * Has no body. The status bar is set up in onCreate and again on each tab through
     * ImmersiveHelper.
     */
    @Override
    public void setStatusBar() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is drawn under the status bar with no system-window fitting, and the status bar
        // uses dark icons with AppConstants.statusBarAlpha.
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true, AppConstants.statusBarAlpha).init();
        ImmersiveHelper.setStatusBarMode(false, this);

        setContentView(R.layout.activity_main_layout);

        KanWanApplication.activityMap.put("MainActivity", this);
        // Must be read before checkInvalidApk, which returns early when this is null.
        downloadService = KanWanApplication.getInstance().getDownloadService();
        // Runs before anything else that touches the bound view fields, because initView is where
        // ButterKnife binds them.
        initView();

        // 删除无效的无用的安装包
        checkInvalidApk();
        // Runs after checkInvalidApk, which may already have cancelled this app's own update task
        // and reloaded the records.
        if (downloadService != null) {
            downloadService.resumeTasks(this);
        }
        // First run: the agreement dialog, which saves kk_start_flag when it is built.
        if (!SharedPrefs.getInstance(this).getBoolean("kk_start_flag")) {
            new PermissDialogFragment().showOnce(getSupportFragmentManager());
        }
        permissionFlag = SharedPrefs.getInstance(this).getBoolean("kk_permissflag");
        // The request is made only when it was never asked before and the permission is missing.
        // Umeng then starts in the listener once the request finishes; otherwise the else branch
        // starts it immediately.
        if (!permissionFlag && !hasPhoneStatePermission()) {
            requestPhoneStatePermission(new PermissionListener() {
                @Override
                public void onFinished() {
                    initUmeng();
                }
            });
            SharedPrefs.getInstance(this).putBoolean("kk_permissflag", true);// 记录弹窗标志位
            // An app_revert event is reported at the moment the permission request is first made.
            String biParams = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(), "app_revert", null,
                    null);
            BiReporter.getInstance().reportBi(biParams);
        } else {
            initUmeng();
        }

    }

    /**
     * The order of steps matters: initAppOnce, then view binding, then listeners. Next comes the
     * initial tab click while isFirstLaunch is still true, then the launch link, the channel
     * refresh and the update check.
     */
    private void initView() {
        initAppOnce();
        ButterKnife.bind(this);

        bindClickListeners();

        // 判断是否登录过
        boolean loggedOut = UserManager.getInstance().isLoggedOut();
        if (loggedOut) {
            // 没登录显示首页
            llGame.performClick();
        } else {
            // 登录显首页
            llTask.performClick();
        }

        // Cleared only after the initial tab is selected, so every later tab click cancels the
        // reward countdown.
        isFirstLaunch = false;

        // A launch URI whose query contains kkurl=abc passes abc to IntentLauncher.openWeb.
        // onNewIntent handles the same parameter for later launches.
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String kkUrl = uri.getQueryParameter("kkurl");
                if (!TextUtils.isEmpty(kkUrl)) {

                    IntentLauncher.openWeb(this, kkUrl);

                }
            }
        }

        ChannelHelper.initMainChannel();
        ChannelHelper.refreshInstalledPackages();

        // A Handler built here with no Looper attaches to the main thread, so the delayed fetch
        // runs on the UI thread.
        if (handler == null) {
            handler = new Handler();
        }
        checkUpdate();// 检查更新

    }

    // 管理下载的文件夹
    private void createDownloadDir() {
        String path = Environment.getExternalStorageDirectory() + "/bridetra/discount/download/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 接收其他app拉起app时传过来的数据
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent stores the new intent, so getIntent returns it both here and later.
        setIntent(intent);
        Intent current = getIntent();
        if (current != null) {
            // An account_expired value of 1 starts login. While an update dialog is showing, the
            // whole method returns early, so the URI parameters below are ignored as well.
            if (current.getIntExtra("account_expired", 0) == 1) {
                // 重新登录
                if (updateDialog != null && updateDialog.isShowing()) {
                    // 如果存在重要更新弹框时，先拦截不响应
                    return;
                }
                UserManager.getInstance().startLogin(this, null);
            }

            // The same kkurl handling as in initView, plus two more parameters: taskId and
            // tabview.
            Uri uri = current.getData();
            if (uri != null) {
                String kkUrl = uri.getQueryParameter("kkurl");

                Log.i("kkurl=======", "====" + kkUrl);
                if (!TextUtils.isEmpty(kkUrl)) {
                    IntentLauncher.openWeb(this, kkUrl);
                }

                String taskId = uri.getQueryParameter("taskId");
                if (!TextUtils.isEmpty(taskId)) {
                    // A taskId in the link is stored in prefs as an int under the key "taskId".
                    SharedPrefs.getInstance(this).putInt("taskId", Integer.parseInt(taskId));
                }

                String tabview = uri.getQueryParameter("tabview");
                // Only the exact value "1" switches to the game tab. Any other value, or none,
                // keeps the current tab.
                if (!TextUtils.isEmpty(tabview) && tabview.equals("1")) {
                    selectGameTab();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler == null) {
            handler = new Handler();
        }
        // Each resume posts a fetch one second later. goodDetailLoading stops a new fetch from
        // starting while one is still waiting for its reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (goodDetailLoading == false) {
                    fetchGoodDetail();
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the game and mine fragments, if they have been created. A
        // resultCode of 6 then also switches to the task tab.
        DiscountHomeFragment fragment = getGameFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        MyselfFragment myselfFragment = getMineFragment();
        if (myselfFragment != null) {
            myselfFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == 6) {
            selectTaskTab();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ImmersionBar 3 releases the bar with the activity's lifecycle.
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // If the game tab was never created or is hidden, back switches to it and returns
                // false without calling super.
                DiscountHomeFragment fragment = getGameFragment();
                if (fragment == null || (fragment != null && fragment.isHidden())) {
                    selectGameTab();
                    return false;
                }
                // System.currentTimeMillis()无论何时调用，肯定大于2000
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.show(this, getString(R.string.kk_string_exit));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    KanWanApplication.resetState();
                    ConfigManager.getInstance(MainActivity.this).reset();
                    finish();
                }

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each getter returns the fragment, or null if its tab has never been opened, so callers must
     * check for null.
     */
    public DiscountHomeFragment getGameFragment() {
        if (gameFragment != null)
            return gameFragment;
        return null;
    }

    public TaskCenterFragment getTaskFragment() {
        if (taskFragment != null)
            return taskFragment;
        return null;
    }

    public MyselfFragment getMineFragment() {
        if (mineFragment != null)
            return mineFragment;
        return null;
    }

    /**
     * Uses performClick so the full onClick path runs: status bar, fragment switch, selection
     * state and BI event. The null check covers calls made before the views are bound.
     */
    public void selectGameTab() {
        if (llGame != null) {
            llGame.performClick();
        }
    }

    public void selectTaskTab() {
        if (llTask != null) {
            llTask.performClick();
        }
    }

    protected void bindClickListeners() {
        llGame.setOnClickListener(this);
        llTask.setOnClickListener(this);
        llMine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_game:
                // Game and task clicks both cancel the countdown, set the status-bar mode (false
                // for game, true for task), switch the fragment, mark the tab and report a click
                // event.
                if (!isFirstLaunch) {
                    reward_floatview.cancelCountDown();// 取消计时任务
                }

                ImmersiveHelper.setStatusBarMode(false, this);
                switchTab(0);
                setSelectedTab(llGame);

                String mainClickParams = AdParamFactory.getInstance().buildEventParams(this, "main_click", null, null);
                BiReporter.getInstance().reportBi(mainClickParams);
                break;
            case R.id.ll_task:
                if (!isFirstLaunch) {
                    reward_floatview.cancelCountDown();// 取消计时任务
                }
                ImmersiveHelper.setStatusBarMode(true, this);
                switchTab(1);
                setSelectedTab(llTask);

                String taskClickParams = AdParamFactory.getInstance().buildEventParams(this, "task_click", null, null);
                BiReporter.getInstance().reportBi(taskClickParams);
                break;
            case R.id.ll_mine:// 我的
                // 判断登录
                boolean loggedOut = UserManager.getInstance().isLoggedOut();
                // A logged-out user is sent to login, and the mine tab opens only if onLoginResult
                // receives code 0. A logged-in user switches at once, with the float view hidden
                // and the divider shown.
                if (loggedOut) {

                    UserManager.getInstance().startLogin(this, new LoginCallback() {

                        @Override
                        public void onCallback(int code, String msg, Object data) {
                            onLoginResult(code, msg, data);
                        }
                    });
                } else {
                    reward_floatview.setVisibility(View.GONE);
                    ImmersiveHelper.setStatusBarMode(true, this);
                    kk_tab_bottom_splite.setVisibility(View.VISIBLE);
                    switchTab(2);
                    setSelectedTab(llMine);

                    String userCenterClickParams = AdParamFactory.getInstance().buildEventParams(this, "user_center_click", null, null);
                    BiReporter.getInstance().reportBi(userCenterClickParams);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only code 0 is handled. It repeats the mine-tab switch from onClick without the BI event;
     * any other code leaves the current tab unchanged.
     */
    private void onLoginResult(int code, String msg, Object data) {
        switch (code) {
            case 0:
                reward_floatview.setVisibility(View.GONE);
                ImmersiveHelper.setStatusBarMode(true, this);
                kk_tab_bottom_splite.setVisibility(View.VISIBLE);
                switchTab(2);
                setSelectedTab(llMine);
                break;
        }
    }

    /**
     * One transaction hides every created fragment, then either adds the chosen one on first use
     * or shows it: 0 is game, 1 is task, 2 is mine, and any other value only hides.
     * commitAllowingStateLoss lets the commit go through even after state is saved, such as from a
     * login callback, but the change can then be lost if the activity is recreated.
     */
    private void switchTab(int pos) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragments(ft);
        switch (pos) {
            case 0:
                if (gameFragment == null) {
                    gameFragment = new DiscountHomeFragment();
                    ft.add(R.id.kk_tab_fragment_container, gameFragment);
                } else {
                    ft.show(gameFragment);
                }
                break;
            case 1:
                if (taskFragment == null) {
                    taskFragment = new TaskCenterFragment();
                    ft.add(R.id.kk_tab_fragment_container, taskFragment);
                } else {
                    ft.show(taskFragment);
                }
                break;
            case 2:
                if (mineFragment == null) {
                    mineFragment = new MyselfFragment();
                    ft.add(R.id.kk_tab_fragment_container, mineFragment);
                } else {
                    ft.show(mineFragment);
                }
                break;
            default:
                break;
        }
        ft.commitAllowingStateLoss();
    }

    private void hideAllFragments(FragmentTransaction ft) {
        if (gameFragment != null) {
            ft.hide(gameFragment);
        }
        if (taskFragment != null) {
            ft.hide(taskFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
    }

    /**
     * Clears all three tabs before selecting one, so exactly one tab is marked as selected.
     */
    private void setSelectedTab(LinearLayout tab) {
        llGame.setSelected(false);
        llTask.setSelected(false);
        llMine.setSelected(false);
        tab.setSelected(true);
    }

    protected void checkUpdate() {
        // On success, updateFlag decides what happens. A flag of 1 shows the dialog only while
        // KanWanApplication.isUpdateOffered is false; a flag of 2 shows it every time. A failure
        // is only logged and leaves updateFlag and updateModel unchanged.
        RequestFacade.getRequestManager().sendRequest(AppConstants.APP_UPDATE_URL, 0x21, AdParamFactory.getInstance().buildParams(this), new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String result, int methodID) {
                Log.i("Res=======", "====" + result);
                // Stored in a field because showUpdateDialog builds the dialog from it. A null
                // parse or a null result leaves updateFlag as it was.
                updateModel = ModelParser.fromJson(result, UpdateModel.class);
                if (updateModel != null) {
                    if (updateModel.getResult() != null) {
                        // 0：无需更新；1：新增非强制更新；2：新增强制更新；
                        updateFlag = updateModel.getResult().getUpdateFlag();
                        if (updateFlag == 0) {
                            // 无需更新
                            onNoUpdate();
                        } else if (updateFlag == 1) {
                            // 新增非强制更新
                            if (!KanWanApplication.isUpdateOffered) {
                                showUpdateDialog(MainActivity.this);
                                KanWanApplication.isUpdateOffered = true;
                            }
                        } else if (updateFlag == 2) {
                            // 新增强制更新
                            showUpdateDialog(MainActivity.this);

                        }

                    }

                }

            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String message) {
                Log.i("error", "message:" + errorCode + "-" + message);
            }

        });
    }

    protected int updateFlag = 0; // 0：无需更新；1：新增非强制更新；2：新增强制更新；
    private boolean resumeChecked = false;

    /**
     * Called when no update is needed and when an optional update dialog is dismissed. It has no
     * body.
     */
    private void onNoUpdate() {

    }

    /**
     * Also read by onNewIntent, which holds back re-login while this dialog is showing.
     */
    protected UpdateDialog updateDialog;
    protected UpdateModel updateModel;
    protected String pendingUrl;

    /**
     * Always builds a fresh dialog from the current updateModel, first dismissing one that is
     * showing, so repeated checks never stack two dialogs.
     */
    protected void showUpdateDialog(Activity activity) {
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(activity, updateModel);

        } else {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
            updateDialog = new UpdateDialog(activity, updateModel);
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCallback(new UpdateDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                // updateFlag is read when the dialog is dismissed, not when it was built. A forced
                // update, flag 2, resets app state and closes this activity.
                if (updateFlag == 2) {
                    KanWanApplication.resetState();
                    activity.finish();
                } else {
                    onNoUpdate();
                }
                updateDialog.dismiss();
            }
        });
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    private void initAppOnce() {
        // 一个生命周期只执行一次(如果app被回收了 重新打开 这个就要能执行)
        if (KanWanApplication.isReady == false) {
            initUmeng();
            // fetchConfig only sends a request. isReady becomes true before its reply arrives, so
            // isReady does not mean the config has loaded.
            fetchConfig();
            KanWanApplication.isReady = true;
        }
    }

    private void fetchConfig() {
        RequestFacade.getRequestManager().sendRequest(AppConstants.CONFIG_LIST_URL, 0x36, AdParamFactory.getInstance().buildParams(this), new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String result, int methodID) {
                Log.i("Res=======", "====" + result);

                ConfigModel config = ModelParser.fromJson(result, ConfigModel.class);
                if (config != null) {
                    ConfigModel.ResultBean rest = config.getResult();
                    // Only a code of the string "200" with a non-null result updates
                    // ConfigManager. Any other reply, or a failure, keeps the previous task page
                    // URL and exchange rate.
                    if (TextUtils.equals(config.getCode(), "200") && rest != null) {
                        ConfigManager.getInstance(MainActivity.this).setTaskPageUrl(rest.getTaskPageUrl());

                        ConfigManager.getInstance(MainActivity.this).setExchangeRate(rest.getExchangeRate());
                    }

                }

            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String message) {
                Log.i("Res=======", "====" + message + "errorCode....." + errorCode);
            }

        });
    }

    /**
     * True from the start of fetchGoodDetail until one of its callbacks runs. onResume skips the
     * fetch while it is set.
     */
    private boolean goodDetailLoading = false;

    private void fetchGoodDetail() {
        // If there is no saved code, the flag is cleared at once and nothing is sent.
        final String jdCode = ClickFilter.getSavedCode(this);
        goodDetailLoading = true;
        if (!TextUtils.isEmpty(jdCode)) {
            RequestFacade.getRequestManager().sendRequest(AppConstants.SAVE_MONEY_DETAIL_URL, 54, AdParamFactory.getInstance().buildGoodDetailParams(this, jdCode, "", -1), new RequestCallback() {
                @Override
                public void onSuccess(int dataType, String result, int methodID) {
                    GoodDetailModel model = ModelParser.fromJson(result, GoodDetailModel.class);
                    // Only a "200" reply shows the dialog. Both callbacks clear the loading flag
                    // afterwards.
                    if (model != null && model.getCode().equals("200")) {
                        goodDetail = model.getResult();
                        showGoodDetailDialog();

                    }
                    goodDetailLoading = false;
                }

                @Override
                public void onFailure(int dataType, int methodID, int errorCode, String message) {
                    goodDetailLoading = false;
                }

            });
            // The saved code is cleared right after the request is sent, before the reply arrives.
            // A later resume therefore never asks for it again, even if this request fails.
            ClickFilter.clearSavedCode(this);
        } else {
            goodDetailLoading = false;
        }
    }

    /**
     * Replaces any dialog that is showing with a new one for the current goodDetail. The dismiss
     * callback nulls the field, so the next call starts fresh.
     */
    protected void showGoodDetailDialog() {
        if (goodDetailDialog != null && goodDetailDialog.isShowing()) {
            goodDetailDialog.dismiss();
            goodDetailDialog = null;
        }

        goodDetailDialog = new CopyUrlDialog(this, goodDetail);
        goodDetailDialog.setCanceledOnTouchOutside(false);
        goodDetailDialog.setCallback(new CopyUrlDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                if (goodDetailDialog != null) {
                    goodDetailDialog.dismiss();
                    goodDetailDialog = null;
                }

            }
        });

        if (goodDetailDialog != null && !goodDetailDialog.isShowing()) {
            goodDetailDialog.show();
        }

    }

    private void initUmeng() {
        // The channel string joins AppConstants.defaultChannel, an underscore and the channel
        // model's from value; for example, "a" and "b" give "a_b".
        UMConfigure.init(
                this,
                "UMENG_APP_KEY_PLACEHOLDER",
                AppConstants.defaultChannel + "_" + KanWanApplication.channelModel.getFrom(),
                UMConfigure.DEVICE_TYPE_PHONE, null);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        Map<String, String> para = new HashMap<String, String>();
        para.put("userid", PrefsUtil.getUserId(this));
        // The __register event carries the user id read from PrefsUtil.
        MobclickAgent.onEvent(this, "__register", para);

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation from every finish, including the back-press exit
        // and the close after a forced update.
        overridePendingTransition(0, 0);
    }

    /**
     * Checks the completed download record for this app's own package. The file is deleted when
     * the installed version code is at least the downloaded APK's. For example, installed 12 with
     * APK 12 deletes it, while installed 11 with APK 12 keeps it.
     */
    private void checkInvalidApk() {
        long versionCode = PackageUtils.getAppVersionCode(this);
        if (downloadService == null) {
            return;
        }
        final DownloadRecord record = downloadService.getRecordByPackage(getPackageName());
        Log.e("discount", "checkInvalidApk--->" + (record != null && record.getStatus() == DownloadRecord.STATUS_COMPLETED));
        if (record != null && record.getStatus() == DownloadRecord.STATUS_COMPLETED) {
            long startVersion = record.getVersionCode();
            boolean delete = false;
            if (versionCode >= PackageUtils.getApkVersionCode(this, record.getFilePath())) {
                File file = new File(record.getFilePath());
                if (file.exists()) {
                    delete = file.delete();
                }
            }
            // The task is cancelled and the records reloaded only if the file was actually deleted
            // and the installed version is also at least the version stored on the record.
            if (versionCode >= startVersion && delete) {
                downloadService.cancelTaskByPackage(getPackageName());
                downloadService.loadAllRecords();
            }
        }
    }

}
