/*
 * Builds its content from a layout with two text options and colours each one by whether it
 * matches the sex passed in. Clicks on both options are bound through bindClickListeners and reach
 * onClick, which reports the choice through the optional listener.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kk.bridetra.R;

/**
 * Lets the user pick male (1) or female (2); the current choice is highlighted. The listener gets
 * the picked value and decides when to dismiss.
 */
public class SexSelectDialog extends BaseDialog {

    public interface OnSexSelectListener {
        void onSexSelected(int sex);
    }

    private final int currentSex;
    private OnSexSelectListener listener;

    public SexSelectDialog(Context context, int currentSex) {
        super(context);
        this.currentSex = currentSex;
    }

    public void setOnSexSelectListener(OnSexSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.kk_dialog_sex_select, null);
        // Only the values 1 and 2 highlight an option; any other current value, such as 0, leaves
        // both in the plain colour.
        highlight((TextView) view.findViewById(R.id.tv_sex_male), currentSex == 1);
        highlight((TextView) view.findViewById(R.id.tv_sex_female), currentSex == 2);
        bindClickListeners(view, R.id.tv_sex_male, R.id.tv_sex_female);
        return view;
    }

    private void highlight(TextView option, boolean selected) {
        option.setTextColor(context.getResources().getColor(selected ? R.color.kk_color_ff4b83 : R.color.kk_color_000000));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any clicked id other than the male option's answers 2, so only the two bound options
            // should route clicks here.
            listener.onSexSelected(v.getId() == R.id.tv_sex_male ? 1 : 2);
        }
    }
}
