/*
 * Collects a title, a styled content text and two optional buttons through chained setters, and
 * applies them only when createContentView inflates the layout. The setters change fields only and
 * never touch views, so they must be called before the content view is created to show up. A
 * button is configured only when both its text and its listener were given. The close icon
 * dismisses the dialog on its own.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.bridetra.R;

public class ConfirmDialog extends BaseDialog {

    private TextView txtTitle;
    private TextView txtContent;
    private TextView btnPositive;
    private TextView btnNegative;
    private ImageView ivClose;

    private String titleText;
    private SpannableString contentText;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;

    /**
     * Both visibility fields default to 0, which is View.VISIBLE, so a button stays visible unless
     * one of the int-visibility setters passes another value.
     */
    private int positiveVisibility;
    private int negativeVisibility;

    /**
     * Chosen through the three-argument style setters and passed to stylizeButton when the
     * matching button is configured.
     */
    private ButtonStyle positiveStyle = ButtonStyle.defualt;
    private ButtonStyle negativeStyle = ButtonStyle.defualt;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.kk_dialog_confirm, null);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtContent = (TextView) view.findViewById(R.id.txtContent);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        btnPositive = (TextView) view.findViewById(R.id.btnA);
        btnNegative = (TextView) view.findViewById(R.id.btnB);
        // An empty or null title hides the title view with INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (!TextUtils.isEmpty(titleText)) {
            txtTitle.setText(titleText);
        } else {
            txtTitle.setVisibility(View.INVISIBLE);
        }

        // Empty content leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(contentText)) {
            txtContent.setText(contentText);
        }

        // If either the text or the listener is missing, the button keeps its layout defaults, and
        // the visibility and style stored for it are not applied.
        if (!TextUtils.isEmpty(positiveText) && positiveListener != null) {
            btnPositive.setText(positiveText);
            btnPositive.setOnClickListener(positiveListener);
            btnPositive.setVisibility(positiveVisibility);
            stylizeButton(positiveStyle, btnPositive);
        }
        if (!TextUtils.isEmpty(negativeText) && negativeListener != null) {
            btnNegative.setText(negativeText);
            btnNegative.setOnClickListener(negativeListener);
            btnNegative.setVisibility(negativeVisibility);
            stylizeButton(negativeStyle, btnNegative);
        }
        // The close icon dismisses directly and does not go through either button listener.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each overload replaces the text and listener. The style and visibility overloads also set
     * that one extra field and leave the other as it was. For example, setPositiveButton("OK", l,
     * View.GONE) followed by setPositiveButton("OK", l) still leaves the button GONE.
     */
    public ConfirmDialog setPositiveButton(String positiveText, View.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        return this;
    }

    public ConfirmDialog setPositiveButton(String positiveText, View.OnClickListener positiveListener, ButtonStyle positiveStyle) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.positiveStyle = positiveStyle;
        return this;
    }

    /**
     * visibility is a View constant such as View.VISIBLE or View.GONE. It is applied only when
     * both text and listener are present.
     */
    public ConfirmDialog setPositiveButton(String positiveText, View.OnClickListener positiveListener, int visibility) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.positiveVisibility = visibility;
        return this;
    }

    public ConfirmDialog setNegativeButton(String negativeText, View.OnClickListener negativeListener) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        return this;
    }

    public ConfirmDialog setNegativeButton(String negativeText, View.OnClickListener negativeListener, ButtonStyle negativeStyle) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        this.negativeStyle = negativeStyle;
        return this;
    }

    public ConfirmDialog setNegativeButton(String negativeText, View.OnClickListener negativeListener, int visibility) {
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        this.negativeVisibility = visibility;
        return this;
    }

    /**
     * A SpannableString lets the content carry styled spans; TextUtils.isEmpty treats null or zero
     * length as no content.
     */
    public ConfirmDialog setContent(SpannableString content) {
        this.contentText = content;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public enum ButtonStyle {
        defualt,
        notSuggestion,
    }

    // No styling is applied to the buttons
    private void stylizeButton(ButtonStyle buttonStyle, TextView button) {
    }

}
