/*
 * Shows a fixed-width dialog that cannot be dismissed by touching outside. It shows a permission
 * hint in which two fixed character ranges link to the service agreement and privacy policy pages.
 * Tapping the button asks the host for all permissions if any are missing, then notifies the
 * listener and dismisses. Building the dialog also stores kk_start_flag as true in shared
 * preferences. The host must be MainActivity, because the button handler casts to it.
 */
package com.kk.bridetra.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.bridetra.alone.ssp.ads.AppConstants;
import com.bridetra.alone.ssp.ads.BaseDialogFragment;
import com.bridetra.alone.ssp.ads.IntentLauncher;
import com.bridetra.alone.ssp.ads.SharedPrefs;
import com.kk.bridetra.R;
import com.kk.bridetra.ui.activitys.MainActivity;

public class PermissDialogFragment extends BaseDialogFragment {

    @BindView(R.id.btn_know)
    RelativeLayout btn_know;

    @BindView(R.id.tv_agreement)
    TextView tv_agreement;

    private AgreementListener listener;

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isFixedWidth() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_permiss;
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    public void setupDialog(Bundle savedInstanceState, AlertDialog.Builder builder) {

        SpannableStringBuilder spannableStringBuilder = buildHint(getString(R.string.kk_string_permiss_hint));
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the links
        // would render but not respond.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agreement.setText(spannableStringBuilder);

        btn_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ClassCastException if the dialog is hosted by any other activity.
                MainActivity activity = (MainActivity) getActivity();
                if (!activity.hasAllPermissions()) {
                    activity.requestAllPermission();
                }

                // The permission request is asynchronous, so onAgree runs before the user answers
                // it.
                if (null != listener) {
                    listener.onAgree();
                }
                dismiss();
            }
        });

        // Written during setup, before the button is tapped, so the flag is set as soon as the
        // dialog is built.
        SharedPrefs.getInstance(getActivity()).putBoolean("kk_start_flag", true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment stops referencing the caller once destroyed.
        listener = null;
    }

    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            IntentLauncher.openWeb(getActivity(), AppConstants.privacyPolicyUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4a90e2"));
            ds.setUnderlineText(false);    //去除超链接的下划线
        }
    };

    ClickableSpan agreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            IntentLauncher.openWeb(getActivity(), AppConstants.serviceAgreementUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4a90e2"));
            ds.setUnderlineText(false);    //去除超链接的下划线
        }
    };


    /**
     * Offsets are fixed end-exclusive ranges: 25–29 for the agreement and 30–34 for privacy, four
     * characters each, so they depend on the string resource's exact text. If the hint has 28
     * characters, the first setSpan throws and neither link is added. At 32 characters only the
     * agreement link is added. The catch returns the text either way.
     */
    public SpannableStringBuilder buildHint(String initString) {
        SpannableStringBuilder hint = new SpannableStringBuilder(initString);
        try {
            hint.setSpan(agreementSpan, 25, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint.setSpan(privacySpan, 30, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hint;
    }

    public void showOnce(FragmentManager manager) {
        // Returns early if the fragment is already attached, so a second call does not show it
        // twice. The tag is the class's simple name.
        if (isAdded()) {
            return;
        }
        show(manager, getClass().getSimpleName());
        setDismissPending(false);
    }

    public interface AgreementListener {
        void onAgree();

    }
}
