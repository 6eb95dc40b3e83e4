/*
 * Lets the signed-in user edit their profile (name, intro, sex, birthday and avatar) and also log
 * out. Starting values come from the launch intent's extras and fill the form. Save reads the form
 * back, posts an update and, on success, reloads the profile from the server. An avatar tap checks
 * permissions and then sends a broadcast to this activity's own receiver, which offers camera or
 * gallery; the chosen image goes through a crop screen and is then uploaded. The shared
 * infoChanged flag decides whether leaving returns RESULT_OK with the launch intent; the receiver
 * is registered in init and unregistered in onDestroy.
 */
package com.kk.bridetra.ui.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.bridetra.alone.ssp.ads.CategoryPagerAdapter;
import com.bridetra.alone.ssp.ads.ModelParser;
import com.bridetra.alone.ssp.ads.AdParamFactory;
import com.gyf.immersionbar.ImmersionBar;
import com.bridetra.alone.ssp.ads.BiReporter;
import com.bridetra.alone.ssp.ads.RequestCallback;
import com.bridetra.alone.ssp.ads.RequestFacade;
import com.bridetra.alone.ssp.ads.ConfirmDialog;
import com.bridetra.alone.ssp.ads.LoadingDialog;
import com.bridetra.alone.ssp.ads.SexSelectDialog;
import com.bridetra.alone.ssp.ads.LoginCallback;
import com.bridetra.alone.ssp.ads.UserManager;
import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.CacheStorage;
import com.bridetra.alone.ssp.ads.ImageLoader;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.bridetra.alone.ssp.ads.ToastUtils;
import com.bridetra.alone.ssp.ads.ClickFilter;
import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;
import com.kk.bridetra.model.BaseModel;
import com.kk.bridetra.model.UserUpdateJson;
import com.kk.bridetra.model.UserInfoModel;
import com.kk.bridetra.ui.KanWanBaseActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen that holds the form state in fields and routes every camera, gallery and crop result back
 * through onActivityResult.
 */
public class ModifyUserInfoActivity extends KanWanBaseActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera, gallery and crop
     * results apart by these three values.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CROP = 2;

    /**
     * One action string serves both as the receiver's filter in registerUploadReceiver and as the
     * action of every broadcast sent from the avatar click, so the two must stay equal.
     */
    private static String uploadAction = "com.kk.uploadimg";
    private UploadBroadcastReceiver uploadReceiver;

    /**
     * Built once per process from the external storage root; openCamera creates it with mkdir,
     * which adds only the last directory level.
     */
    private static final File uploadDir =
            new File(Environment.getExternalStorageDirectory() + "/com/kk/upload/");

    private ViewPager viewPager;
    private List<String> tabTitles = new ArrayList<String>();
    private List<Integer> tabIcons = new ArrayList<Integer>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LayoutInflater inflater;
    private View titleBar;

    View backButton;
    private TextView titleView;

    private RoundedImageView avatarView;
    private EditText profileNameEdit, profileIntroEdit;
    private Button saveButton;

    private LoadingDialog loadingDialog;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * First the camera output file, then replaced in the crop branch by the cropped image's file;
     * uploadAvatar sends whatever it points to at that moment.
     */
    private File tempFile;
    private Bitmap avatarBitmap;
    private Intent launchIntent;
    /**
     * Filled from the launch extras in init; the save click overwrites them with the current text
     * of the views.
     */
    private String username, userIntro, sexText, birthday;
    private EditText usernameEdit, introEdit;
    private TextView sexView, birthdayView;
    private String headUrl;
    /**
     * Set true after a successful profile update, or after a successful avatar upload when headUrl
     * is non-empty; both exit paths read it to choose the result code.
     */
    private boolean infoChanged = false;
    private XTabLayout tabLayout;
    private View lineUsername, lineUserIntro, lineUserSex, lineUserBirthday;
    /**
     * Sex code: 1 shows the male label, 2 the female label, any other value the "not selected"
     * label; saveUserInfo sends this int, not the displayed text.
     */
    private int sex;
    /**
     * Written only by the date picker callback and used only to build the birthday text.
     */
    private int birthYear, birthMonth, birthDay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_modify_user_info);
        // Status bar styling is applied after setContentView and before init wires up the views.
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true, AppConstants.statusBarAlpha).init();
        ImmersiveHelper.setStatusBarMode(true, this);
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(this);
        loadingDialog = new LoadingDialog(this);
        launchIntent = getIntent();
        // The activity must be started with extras; with none, getExtras returns null and the next
        // line throws.
        Bundle bundle = launchIntent.getExtras();
        username = bundle.getString("username");
        userIntro = bundle.getString("userintro");
        sexText = bundle.getString("sex");
        birthday = bundle.getString("birthday");
        headUrl = bundle.getString("head_url");

        titleBar = findViewById(R.id.kk_title_bar);
        titleView = titleBar.findViewById(R.id.kk_tv_title);
        titleView.setText("修改资料");
        backButton = titleBar.findViewById(R.id.iv_left_title);

        TextView rightButton = findViewById(R.id.tv_right_title);
        rightButton.setText("退出登录");
        // The right-hand title button is used as the logout entry, filtered against fast clicks in
        // onLogoutClick.
        rightButton.setOnClickListener(v -> onLogoutClick(v));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先隐藏键盘
                try {
                    // A failure while hiding the keyboard is swallowed so that the back button
                    // still finishes the screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                } catch (Exception e) {
                }
                // Returns RESULT_OK with the original launch intent only when something was saved;
                // otherwise it finishes without setting a result.
                if (launchIntent != null && infoChanged) {
                    setResult(RESULT_OK, launchIntent);
                    ModifyUserInfoActivity.this.finish();
                } else {
                    ModifyUserInfoActivity.this.finish();
                }
            }
        });

        avatarView = findViewById(R.id.iv_myphoto);
        profileNameEdit = findViewById(R.id.edt_username);
        profileIntroEdit = findViewById(R.id.edt_user_intro);
        saveButton = findViewById(R.id.btn_save);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps so that only one permission request or chooser is started.
                if (ClickFilter.isFastClick(v)) {
                    return;
                }
                // Storage permission is asked first and camera second; the broadcast that opens
                // the chooser goes out only when both are held after the requests, so a denial
                // ends the flow silently.
                if (!hasStoragePermission()) {
                    // 请求读写SD卡的动态权限
                    requestStoragePermission(new PermissionListener() {
                        @Override
                        public void onFinished() {
                            if (hasStoragePermission()) {
                                if (!hasCameraPermission()) {
                                    // 请求相机的动态权限
                                    requestCameraPermission(new PermissionListener() {
                                        @Override
                                        public void onFinished() {
                                            if (hasCameraPermission()) {
                                                Intent intent = new Intent();
                                                // The broadcast reaches UploadBroadcastReceiver in
                                                // this activity, which shows the camera or gallery
                                                // chooser.
                                                intent.setAction(uploadAction);
                                                intent.putExtra("upload_url", AppConstants.UPLOAD_PICTURE_URL);
                                                sendBroadcast(intent);
                                            }
                                        }
                                    });
                                } else {
                                    // Same broadcast as the other branches, built in one
                                    // expression, for when storage was granted and camera was
                                    // already held.
                                    sendBroadcast(new Intent(uploadAction).putExtra("upload_url", AppConstants.UPLOAD_PICTURE_URL));
                                }
                            }
                        }
                    });
                } else if (!hasCameraPermission()) {
                    // 请求相机的动态权限
                    requestCameraPermission(new PermissionListener() {
                        @Override
                        public void onFinished() {
                            if (hasCameraPermission()) {
                                Intent intent = new Intent();
                                intent.setAction(uploadAction);
                                intent.putExtra("upload_url", AppConstants.UPLOAD_PICTURE_URL);
                                sendBroadcast(intent);
                            }
                        }
                    });
                } else {
                    // Both permissions are already held, so the chooser broadcast is sent at once.
                    Intent intent = new Intent();
                    intent.setAction(uploadAction);
                    intent.putExtra("upload_url", AppConstants.UPLOAD_PICTURE_URL);
                    sendBroadcast(intent);
                }
            }
        });

        // These resolve the same ids as profileNameEdit and profileIntroEdit, so the text that
        // loadUserInfo writes there is what the save click reads here.
        usernameEdit = findViewById(R.id.edt_username);
        introEdit = findViewById(R.id.edt_user_intro);
        sexView = findViewById(R.id.tv_user_sex);
        birthdayView = findViewById(R.id.tv_user_birthday);
        final View sexLayout = findViewById(R.id.ll_user_sex);
        final View birthdayLayout = findViewById(R.id.ll_user_birthday);

        lineUsername = findViewById(R.id.line_username);
        lineUserIntro = findViewById(R.id.line_user_intro);
        lineUserSex = findViewById(R.id.line_user_sex);
        lineUserBirthday = findViewById(R.id.line_user_birthday);

        // The underline under the focused field turns highlighted and the sex and birthday
        // underlines reset; losing focus resets only this field's own line.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lineUserSex.setBackgroundResource(R.color.kk_color_dddddd);
                    lineUserBirthday.setBackgroundResource(R.color.kk_color_dddddd);
                    lineUsername.setBackgroundResource(R.color.kk_color_ff4b83);
                } else {
                    lineUsername.setBackgroundResource(R.color.kk_color_dddddd);
                }
            }
        });

        introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lineUserSex.setBackgroundResource(R.color.kk_color_dddddd);
                    lineUserBirthday.setBackgroundResource(R.color.kk_color_dddddd);
                    lineUserIntro.setBackgroundResource(R.color.kk_color_ff4b83);
                } else {
                    lineUserIntro.setBackgroundResource(R.color.kk_color_dddddd);
                }
            }
        });
        // Empty extras leave whatever text the layout gives the fields.
        if (!TextUtils.isEmpty(username)) {
            usernameEdit.setText(username);
        }
        if (!TextUtils.isEmpty(userIntro)) {
            introEdit.setText(userIntro);
        }
        if (!TextUtils.isEmpty(sexText)) {
            // The sex extra must be an integer string, or parseInt throws; when the extra is
            // empty, sex stays 0 and the label keeps its layout text.
            sex = Integer.parseInt(sexText);
            if (sex == 1) {
                sexView.setText(R.string.kk_string_male);
                sexView.setTextColor(getResources().getColor(R.color.kk_color_000000));
            } else if (sex == 2) {
                sexView.setText(R.string.kk_string_fmale);
                sexView.setTextColor(getResources().getColor(R.color.kk_color_000000));
            } else {
                sexView.setText(R.string.kk_string_no_select);
                sexView.setTextColor(getResources().getColor(R.color.kk_color_666666));
            }
        }

        if (!TextUtils.isEmpty(birthday)) {
            birthdayView.setText(birthday);
            // A stored birthday equal to the "not selected" label is shown grey like an unset
            // value, so both cases look the same.
            if (TextUtils.equals(getResources().getString(R.string.kk_string_no_select), birthday)) {
                birthdayView.setTextColor(getResources().getColor(R.color.kk_color_666666));
            } else {
                birthdayView.setTextColor(getResources().getColor(R.color.kk_color_000000));
            }
        } else {
            birthdayView.setText(R.string.kk_string_no_select);
            birthdayView.setTextColor(getResources().getColor(R.color.kk_color_666666));
        }

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v)) {
                    return;
                }
                // Highlights the birthday underline and clears both edit fields' focus, which
                // resets their underlines through the focus listeners.
                showBirthdayPicker(ModifyUserInfoActivity.this);
                lineUserBirthday.setBackgroundResource(R.color.kk_color_ff4b83);
                lineUserSex.setBackgroundResource(R.color.kk_color_dddddd);
                introEdit.clearFocus();
                usernameEdit.clearFocus();
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v)) {
                    return;
                }
                // Same highlight pattern as the birthday row, this time with the sex underline
                // highlighted.
                showSexPicker();
                lineUserSex.setBackgroundResource(R.color.kk_color_ff4b83);
                lineUserBirthday.setBackgroundResource(R.color.kk_color_dddddd);
                introEdit.clearFocus();
                usernameEdit.clearFocus();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v)) {
                    return;
                }
                // Values are read from the views at click time; the birthday is sent exactly as
                // displayed, which can be the "not selected" label.
                username = usernameEdit.getText().toString();
                userIntro = introEdit.getText().toString();
                sexText = sexView.getText().toString();
                birthday = birthdayView.getText().toString();
                saveUserInfo(username, userIntro, sex, birthday);
                // The analytics event is reported on every accepted click, even when saveUserInfo
                // rejects an empty name, and before the request result is known.
                String biParams = AdParamFactory.getInstance().buildEventParams(KanWanApplication.getInstance(),
                        "myinfo_save", null, null);
                BiReporter.getInstance().reportBi(biParams);
            }
        });

        loadAvatar();
        registerUploadReceiver();
    }

    private void onLogoutClick(View view) {
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        showLogoutDialog();
    }

    /**
     * The positive button carries the cancel label and only dismisses, while the negative button
     * carries the OK label and performs the logout.
     */
    private void showLogoutDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        SpannableString content = new SpannableString(getString(R.string.kk_string_sure_logout));
        dialog.setTitle((String) null);
        dialog.setContent(content);
        dialog.setPositiveButton(getString(R.string.kk_string_cancel), view -> dismissDialog(dialog, view));
        dialog.setNegativeButton(getString(R.string.kk_string_ok), view -> doLogout(dialog, view));
        dialog.show();
    }

    private static void dismissDialog(final ConfirmDialog dialog, View view) {
        dialog.dismiss();
    }

    private void doLogout(final ConfirmDialog dialog, View view) {
        // The loading dialog is hidden whatever the result; a code of 0 finishes the screen, and
        // any other code shows the server message and leaves the confirm dialog open.
        loadingDialog.showLoading(null);
        UserManager.getInstance().logout(ModifyUserInfoActivity.this, new LoginCallback() {
            @Override
            public void onCallback(int code, String message, Object data) {
                if (code == 0) {
                    ToastUtils.show(ModifyUserInfoActivity.this, getString(R.string.kk_string_logout_sucess));
                    dialog.dismiss();
                    ModifyUserInfoActivity.this.finish();
                } else {
                    ToastUtils.show(ModifyUserInfoActivity.this, message);
                }
                loadingDialog.hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in init so the receiver does not outlive the activity.
        unregisterUploadReceiver();
    }


    /**
     * Uses the launch-time headUrl only; a successful upload does not change it.
     */
    private void loadAvatar() {
        if (!TextUtils.isEmpty(headUrl)) {
            ImageLoader.loadImage(this, headUrl, avatarView);
        }
    }

    // 加载用户信息
    public void loadUserInfo() {
        // Fetches the profile and refills the avatar, name and intro; an empty description is
        // replaced by the default intro text.
        String param = AdParamFactory.getInstance().buildParams(ModifyUserInfoActivity.this);
        RequestFacade.getRequestManager().sendRequest(AppConstants.USER_INFO_URL,
                13, param, new RequestCallback() {
                    @Override
                    public void onSuccess(int dataType, String data, int methodID) {
                        Log.i("Res=======", "====" + data);

                        // When parsing gives null or no result, the form is left as it is.
                        UserInfoModel userInfoModel = ModelParser.fromJson(data,
                                UserInfoModel.class);
                        if (userInfoModel != null) {
                            if (userInfoModel.getResult() != null) {
                                String headPicUrl = userInfoModel.getResult().getUserPicUrl();
                                if (!TextUtils.isEmpty(headPicUrl)) {
                                    ImageLoader.loadImage(ModifyUserInfoActivity.this,
                                            headPicUrl, avatarView);
                                }
                                // 用户昵称
                                profileNameEdit.setText(userInfoModel.getResult().getAuthor());
                                // 用户简介
                                if (!TextUtils.isEmpty(userInfoModel.getResult().getDescription())) {
                                    profileIntroEdit.setText(userInfoModel.getResult().getDescription());
                                } else {
                                    profileIntroEdit.setText(getString(R.string.kk_string_intro_default));
                                }
                                // Also requests the launch-time headUrl image for the same view,
                                // after the server's picture URL was requested.
                                loadAvatar();
                            }
                            return;
                        }
                    }

                    // A failed reload is ignored, and the form keeps the values the user just
                    // saved.
                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {

                    }
                });
    }

    /**
     * 注册上传图片的广播
     */
    private void registerUploadReceiver() {
        // The receiver is an inner class, so its chooser dialog is built on this activity.
        uploadReceiver = new UploadBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(uploadAction);
        // From API 33 a receiver registered at run time must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, filter);
        }
    }

    /**
     * 取消注册上传图片的广播
     */
    private void unregisterUploadReceiver() {
        // Guarded so that a missing registration does not reach unregisterReceiver.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
    }

    /**
     * 开启照相机
     */
    private void openCamera() {
        uploadDir.mkdir();

        // The capture file is named from the current time in milliseconds, inside an image folder
        // under the external storage root passed through CacheStorage.makeDir.
        tempFile = new File(CacheStorage.makeDir(Environment
                .getExternalStorageDirectory().getPath()
                + "/image/"), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // From API 24 a file URI handed to another app throws FileUriExposedException, so a
        // FileProvider content URI with write permission is used; its authority is the package
        // name plus ".provider", and the manifest must declare a provider with that authority.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAMERA);
        // The slide animation applies to the camera screen that was just started.
        overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_right_out);
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        try {
            // Any failure to start the picker is swallowed, so the tap then does nothing.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PICK);
            overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_right_out);
        } catch (Exception e) {
        }
    }

    /**
     * Produces names such as tmp_yyyyMMdd_HHmmss.jpg; the quotes keep "tmp" as literal text rather
     * than pattern letters.
     */
    private String createImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'tmp'_yyyyMMdd_HHmmss");
        String fileName = format.format(date) + ".jpg";
        return fileName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // Cancelled or failed results are ignored, so tempFile and the avatar stay as they were.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera writes to the EXTRA_OUTPUT file and may return no data, so the result
                // is read back from tempFile.
                if (tempFile != null) {
                    uri = Uri.fromFile(tempFile);
                    handleImageUri(uri);
                }
                break;
            case REQUEST_PICK:
                // The gallery returns the chosen image's URI in the result data.
                uri = data.getData();
                if (uri != null) {
                    handleImageUri(uri);
                }
                break;
            case REQUEST_CROP:
                uri = data.getData();
                if (uri == null)
                    break;
                // 全路径名
                String path = CacheStorage.getPathFromUri(getApplicationContext(), uri);
                Bitmap bmp = BitmapFactory.decodeFile(path);
                avatarView.setImageBitmap(bmp);
                // Pointing tempFile at the cropped file is what makes uploadAvatar send the
                // cropped image rather than the raw photo.
                tempFile = new File(path);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(tempFile);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception ex) {
                }
                uploadAvatar();
                break;
        }
    }

    private void handleImageUri(Uri uri) {
        // Every picked or captured image goes through cropping before it is uploaded.
        cropHeaderImage(uri);
    }

    /**
     * 图片剪切
     */
    public void cropHeaderImage(Uri uri) {
        if (uri == null) {
            return;
        }

        // The crop screen is opened with a fixed "type" extra and the source URI as data; its
        // result comes back under REQUEST_CROP.
        Intent intent = new Intent();
        intent.setClass(this, ClipHeaderImageActivity.class);
        intent.putExtra("type", 2);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP);
        overridePendingTransition(R.animator.kk_push_right_in, R.animator.kk_push_right_out);
    }

    /**
     * Each broadcast with uploadAction shows a new chooser dialog; the receiver is registered as
     * not exported from API 33.
     */
    public class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = new AlertDialog.Builder(ModifyUserInfoActivity.this)
                    .setTitle(getString(R.string.kk_upload_select_image))
                    .setItems(
                            new String[]{getString(R.string.kk_upload_from_camera),
                                    getString(R.string.kk_upload_from_photo)},
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    // The index follows the item order: 0 is camera, 1 is gallery,
                                    // and the cancel button does nothing.
                                    switch (which) {
                                        case 0:
                                            openCamera();
                                            break;
                                        case 1:
                                            openGallery();
                                            break;
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.kk_string_cancel), null)
                    .show();
        }

    }

    /**
     * Sends tempFile to the upload URL with a fixed field name; success is a parsed body with code
     * "200", and even then infoChanged is set only when a launch-time headUrl exists.
     */
    private void uploadAvatar() {
        String fileName = "fileName";

        RequestFacade.getRequestManager().sendUpload(AppConstants.UPLOAD_PICTURE_URL,
                31,
                "null", fileName,
                tempFile, new RequestCallback() {

                    @Override
                    public void onSuccess(int dataType, String data, int methodID) {
                        Log.i("Res=======", "====" + data);
                        BaseModel baseModel = ModelParser.fromJson(data, BaseModel.class);
                        if (baseModel != null && baseModel.getCode().equals("200")) {
                            if (!TextUtils.isEmpty(headUrl)) {
                                infoChanged = true;
                            }
                        }
                    }

                    // Upload failures are ignored, and the avatar view keeps the cropped bitmap.
                    @Override
                    public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * An empty name is rejected before the loading dialog appears.
     */
    private void saveUserInfo(String username, String userIntro, int sex, String birthday) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, getString(R.string.kk_string_username_not_null));
            return;
        }
        // The loading dialog is shown only after the name check and is hidden in both callbacks; a
        // body that cannot be parsed hides it and shows nothing else.
        loadingDialog.showLoading(null);
        String param = AdParamFactory.getInstance().buildUpdateUserInfoParams(ModifyUserInfoActivity.this,
                username, userIntro, sex, birthday);
        RequestFacade.getRequestManager().sendRequest(AppConstants.USER_UPDATE_URL, 32, param, new RequestCallback() {
            @Override
            public void onSuccess(int dataType, String data, int methodID) {

                Log.i("Res=======", "====" + data);
                loadingDialog.hideLoading();
                UserUpdateJson resultJson = ModelParser.fromJson(data, UserUpdateJson.class);
                if (resultJson == null) {
                    return;
                }

                // Code "200" marks the screen as changed and reloads the profile so the fields
                // show the server's stored values.
                if (resultJson.getCode().equals("200")) {
                    infoChanged = true;
                    loadUserInfo();
                    ToastUtils.show(ModifyUserInfoActivity.this, getString(R.string.kk_string_update_sucess));
                } else {
                    ToastUtils.show(ModifyUserInfoActivity.this, resultJson.getMessage());
                }
            }

            @Override
            public void onFailure(int dataType, int methodID, int errorCode, String errorMsg) {
                ToastUtils.show(ModifyUserInfoActivity.this, errorMsg);
                loadingDialog.hideLoading();
            }
        });
    }

    private void showBirthdayPicker(Context context) {

        // The same current-time Calendar gives the initial date and the maximum date, so future
        // birthdays cannot be picked.
        final Calendar c = Calendar.getInstance();
        // 弹出日期选择对话框
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                birthYear = year;
                birthMonth = month;
                birthDay = dayOfMonth;

                // DatePicker months start at 0, so one is added and single digits are zero-padded:
                // year 1990, month 2, day 5 gives "1990-03-05", and month 11, day 12 gives
                // "1990-12-12".
                String birthdayText = birthYear + "-"
                        + ((birthMonth + 1) < 10 ? "0" + (birthMonth + 1) : (birthMonth + 1)) + "-"
                        + (birthDay < 10 ? "0" + birthDay : birthDay);
                birthdayView.setText(birthdayText);
                birthdayView.setTextColor(getResources().getColor(R.color.kk_color_000000));
            }

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        //最大是系统当前时间
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    private void showSexPicker() {

        // The current code is passed as the dialog's starting selection.
        final SexSelectDialog dialog = new SexSelectDialog(this, sex);
        dialog.setOnSexSelectListener(new SexSelectDialog.OnSexSelectListener() {
            @Override
            public void onSexSelected(int select) {
                sex = select;
                // Any selection is stored in sex, but only 1 and 2 change the label; other values
                // leave the previous text shown.
                if (sex == 1) {
                    sexView.setText(R.string.kk_string_male);
                    sexView.setTextColor(getResources().getColor(R.color.kk_color_000000));
                } else if (sex == 2) {
                    sexView.setText(R.string.kk_string_fmale);
                    sexView.setTextColor(getResources().getColor(R.color.kk_color_000000));
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Follows the back button's result logic without hiding the keyboard, and finishes the
        // screen itself instead of calling super.
        if (launchIntent != null && infoChanged) {
            setResult(RESULT_OK, launchIntent);
            ModifyUserInfoActivity.this.finish();
        } else {
            ModifyUserInfoActivity.this.finish();
        }
    }

}
