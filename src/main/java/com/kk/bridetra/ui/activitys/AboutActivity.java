/*
 * Shows a static about screen: it sets dark status-bar text, inflates the layout, titles the bar
 * 关于我们, makes the left title icon close the screen and fills in the version label.
 */
package com.kk.bridetra.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.ImmersiveHelper;
import com.gyf.immersionbar.ImmersionBar;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class AboutActivity extends KanWanBaseActivity {
    private View leftButton;
    private TextView centerText;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).autoDarkModeEnable(false)
                .statusBarDarkFont(true, AppConstants.statusBarAlpha).init();
        ImmersiveHelper.setStatusBarMode(true,this);
        setContentView(R.layout.activity_about);
        leftButton = findViewById(R.id.iv_left_title);
        centerText = findViewById(R.id.kk_tv_title);
        centerText.setText("关于我们");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        TextView tv = findViewById(R.id.kk_about_version);
        // The version label is built from a fixed literal, giving 版本号：V1.0.4, so it does not
        // follow the installed build.
        tv.setText("版本号：V"+"1.0.4");

    }



}
