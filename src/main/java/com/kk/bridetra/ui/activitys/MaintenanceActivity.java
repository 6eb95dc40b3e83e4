/*
 * Shows a maintenance notice whose body text comes from the launching intent's "msg" extra, with
 * an exit view that finishes the activity. Views are bound right after the layout is set. tv_title
 * is bound but never changed here.
 */
package com.kk.bridetra.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kk.bridetra.R;
import com.kk.bridetra.ui.KanWanBaseActivity;

public class MaintenanceActivity extends KanWanBaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_content)
    TextView tv_content;

    @BindView(R.id.tv_exit)
    TextView tv_exit;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maintenance);

        ButterKnife.bind(this);

        tv_exit.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives null, and TextView.setText(null) shows empty text.
            String msg = intent.getStringExtra("msg");
            tv_content.setText(msg);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // tv_exit is the only view given this listener, so this is the only case handled.
            case R.id.tv_exit:
                finish();
                break;
        }

    }
}
