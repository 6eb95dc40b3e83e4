/*
 * Gives screens a shared base that ties each instance's lifetime to a static set of live screens
 * and to its own local-broadcast receiver: both are set up in onCreate and undone in onDestroy.
 * Through that receiver, an account-expiry broadcast clears the session and brings up
 * MainActivity, and a maintenance broadcast finishes every tracked screen and opens
 * MaintenanceActivity. Permission requests store a caller's listener, pass the platform result
 * back to PermissionHelper with this screen as the callbacks target, and run the listener from the
 * grant or deny callback. Touch dispatch drops fast repeated presses, and finish adds a slide
 * transition.
 */
package com.kk.bridetra.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridetra.alone.ssp.ads.ClickFilter;
import com.bridetra.alone.ssp.ads.ConfirmDialog;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.LoadingDialog;
import com.bridetra.alone.ssp.ads.LoginCallback;
import com.bridetra.alone.ssp.ads.PermissionHelper;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.UserManager;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.activitys.MainActivity;
import com.kk.bridetra.ui.activitys.MaintenanceActivity;

import java.util.HashSet;
import java.util.List;

/**
 * Base screen that tracks every live instance in a static set, listens for account-expiry and
 * maintenance broadcasts, and routes runtime-permission results to one shared listener.
 */
public class KanWanBaseActivity extends FragmentActivity implements PermissionHelper.PermissionCallbacks {
    /**
     * Built in onCreate, so it is null until then; the logout dialog shows it before the async
     * logout and hides it in the callback.
     */
    public LoadingDialog loadingDialog;

    /**
     * One listener shared by every request method. A non-null argument replaces it and a null
     * argument keeps the previous one. It is never cleared, so a later grant or denial calls it
     * again.
     */
    PermissionListener mlistener;

    /**
     * Called once a request ends, whether permissions were granted or denied; it gets no request
     * code or permission list.
     */
    public interface PermissionListener {
        void onFinished();
    }

    public interface ResultCallback {
        void onResult(int errorCode);
    }

    /**
     * Inner, not static, so it can use KanWanBaseActivity.this and the static set of live screens.
     */
    final class EventReceiver extends BroadcastReceiver {
        private EventReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These action strings must match the ones added to the filter in
            // registerExpiredReceiver, or the branch never runs.
            if (action.equals("account.expired.action")) {
                // The toast appears only while a user is still signed in, but the session is
                // cleared and MainActivity is started either way.
                if (null != UserManager.getInstance().getSignedInUserId()) {
                    ToastUtils.show(KanWanBaseActivity.this, getString(R.string.kk_string_account_expired));
                }
                UserManager.getInstance().clearSession();

                Intent startActivityIntent = new Intent(KanWanBaseActivity.this,
                        MainActivity.class);
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The start goes through the context handed to onReceive, which need not be an
                // Activity, so NEW_TASK is added.
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityIntent.putExtra("account_expired", 1);
                context.startActivity(startActivityIntent);
            } else if (action.equals("server.maintenance.action")) {
                try {
                    // Each live instance registered its own receiver, so one maintenance broadcast
                    // runs this branch once per instance. The try block keeps a failure in the
                    // loop from stopping the maintenance screen from opening.
                    for (Activity a : liveActivities) {
                        if (a != null) {
                            a.finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null when the broadcast carries no "msg" extra; it is forwarded unchanged.
                String s = intent.getStringExtra("msg");
                Intent startActivityIntent = new Intent(KanWanBaseActivity.this, MaintenanceActivity.class);
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityIntent.putExtra("msg", s);
                context.startActivity(startActivityIntent);
            }
        }
    }

    /**
     * The same object is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced in between.
     */
    private EventReceiver mReceiver = new EventReceiver();
    /**
     * Static, so it holds instances across all subclasses. It is filled in onCreate and emptied in
     * onDestroy.
     */
    private static HashSet<Activity> liveActivities = new HashSet<Activity>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);

        // Registration happens on every create, so each screen in the set also receives both
        // broadcasts.
        registerExpiredReceiver();
        try {
            liveActivities.add(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerExpiredReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("account.expired.action");
        filter.addAction("server.maintenance.action");
        localBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        liveActivities.remove(this);
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Resources getResources() {
        // The default configuration has a font scale of 1. Applying it on every lookup keeps text
        // sizes from following the system font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    /**
     * The positive button is labelled cancel and only dismisses. The negative button, labelled OK,
     * logs out. On success the dialog closes and this screen finishes. On failure the dialog stays
     * open and the reason is toasted. The loading view is hidden in both cases.
     */
    private void showLogoutDialog() {

        final ConfirmDialog dialog = new ConfirmDialog(this);
        // Captured so that code inside the anonymous LoginCallback refers to the screen rather
        // than the callback.
        final KanWanBaseActivity activity = this;
        String logoutHint = getString(R.string.kk_string_sure_logout);
        SpannableString spannableString = new SpannableString(logoutHint);
        dialog.setTitle((String) null);
        dialog.setContent(spannableString);
        dialog.setPositiveButton(getString(R.string.kk_string_cancel), v -> dialog.dismiss());
        dialog.setNegativeButton(getString(R.string.kk_string_ok), v -> {
            loadingDialog.showLoading(null);
            UserManager.getInstance().logout(activity, new LoginCallback() {

                @Override
                public void onCallback(int resultCode, String reason, Object data) {
                    if (resultCode == 0) {
                        ToastUtils.show(activity, getString(R.string.kk_string_logout_sucess));
                        dialog.dismiss();
                        activity.finish();
                    } else {
                        ToastUtils.show(activity, reason);
                    }
                    loadingDialog.hideLoading();
                }
            });
        });

        dialog.show();
    }

    //设置状态栏颜色
    protected void setStatusBar() {
        ImmersiveHelper.setStatusBarColor(this, getResources().getColor(R.color.kk_color_000000));
    }

    public boolean hasCameraPermission() {
        // Before API 23 (M), permissions are granted at install time, so each has* method reports
        // true there without asking PermissionHelper.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA});
        } else {
            return true;
        }
    }

    public boolean hasPhoneStatePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE});
        } else {
            return true;
        }
    }

    public boolean hasStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            return true;
        }
    }

    /**
     * The callbacks only log request codes; the listener is called the same way for each, so these
     * codes do not change behaviour.
     */
    public static final int REQUESTCODE_CAMERA = 0x3E9;
    public static final int REQUESTCODE_PHONESTATE = 0x3EA;
    public static final int REQUESTCODE_STORAGE = 0x3EB;

    /**
     * Unlike the has* checks, the request methods have no SDK check; the string resource is the
     * rationale passed to PermissionHelper.
     */
    public void requestCameraPermission(PermissionListener mlistener) {
        if (null != mlistener) {
            this.mlistener = mlistener;
        }
        String[] perms = new String[]{Manifest.permission.CAMERA,};
        PermissionHelper.requestPermissions(this, getString(R.string.kk_string_permiss_camera_ask),
                REQUESTCODE_CAMERA, perms);
    }

    public void requestPhoneStatePermission(PermissionListener mlistener) {
        if (null != mlistener) {
            this.mlistener = mlistener;
        }
        String[] perms = new String[]{Manifest.permission.READ_PHONE_STATE,};
        PermissionHelper.requestPermissions(this, getString(R.string.kk_string_permiss_phone_state_ask),
                REQUESTCODE_PHONESTATE, perms);
    }

    public void requestStoragePermission(PermissionListener mlistener) {
        if (null != mlistener) {
            this.mlistener = mlistener;
        }
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,};
        PermissionHelper.requestPermissions(this, getString(R.string.kk_string_permiss_storage_ask),
                REQUESTCODE_STORAGE, perms);
    }

    /**
     * Also used by requestAllPermission, so results from the combined request and the
     * all-permissions request carry the same code.
     */
    public static final int REQUESTCODE_STORAGEANDCAMERA = 0x3E8;
    private final String[] storageAndCameraPermission = new String[]{

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public boolean hasStorageAndCameraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PermissionHelper.hasPermissions(this, storageAndCameraPermission);
        } else {
            return true;
        }
    }

    public void requestStorageAndCameraPermission(PermissionListener mlistener) {
        if (null != mlistener) {
            this.mlistener = mlistener;
        }

        PermissionHelper.requestPermissions(this, getString(R.string.kk_string_permiss_request), REQUESTCODE_STORAGEANDCAMERA, storageAndCameraPermission);

    }

    private final String[] allPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public boolean hasAllPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PermissionHelper.hasPermissions(this, allPermissions);
        } else {
            return true;
        }
    }

    /**
     * Does not touch mlistener, so whatever listener an earlier request stored is what runs when
     * this request ends.
     */
    public void requestAllPermission() {
        if (PermissionHelper.hasPermissions(this, allPermissions)) {
            // Already have permission, do the thing
            Toast.makeText(this, "TODO: Location and Contacts things", Toast.LENGTH_LONG).show();
        } else {
            // Do not have permissions, request them now
            PermissionHelper.requestPermissions(this, getString(R.string.kk_string_permiss_request),
                    REQUESTCODE_STORAGEANDCAMERA, allPermissions);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the raw result arrays to PermissionHelper with this screen as the callbacks
        // target; the grant and deny methods below are reached from there.
        PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // perms.size() is the number of permissions in this outcome, logged with the request code.
        Log.i("Res====", "onPermissionsGranted:" + requestCode + ":" + perms.size());

        if (null != mlistener) {
            mlistener.onFinished();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i("Res====", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // If any permission was permanently denied, send the user to the app's settings screen
        if (PermissionHelper.hasPermanentlyDenied(this, perms)) {
            Toast.makeText(this, "\u5e94\u7528\u7f3a\u5c11\u5fc5\u8981\u7684\u6743\u9650\uff01\u8bf7\u70b9\u51fb\"\u6743\u9650\"\uff0c\u6253\u5f00\u6240\u9700\u8981\u7684\u6743\u9650\u3002", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }

        if (null != mlistener) {
            mlistener.onFinished();
        }

    }

    /**
     * 防止快速重复点击
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is filtered. Returning true swallows the press before any view sees it,
        // so a too-fast second tap never begins a click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ClickFilter.isFastClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so the slide-out animation applies to this exit. This includes
        // screens finished by the maintenance broadcast.
        overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_right_out);
    }

}
