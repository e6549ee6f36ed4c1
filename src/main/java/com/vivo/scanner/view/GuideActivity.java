/*
 * Shows a full-screen guide page with an agreement checkbox and a tappable terms link, and hands
 * the user's choice back to the caller as a "result" extra of "exit" or "continue", always with
 * result code 1. The checkbox enables or disables the continue button; tapping the link opens an
 * agreement dialog whose accept or reject sets the checkbox, which in turn updates the button.
 * Tapping the link also sets agreedToTerms, which adds one extra event on the next continue tap.
 * Analytics events are sent through DataCollector along the way.
 */
package com.vivo.scanner.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.AgreementDialogs;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;

public class GuideActivity extends Activity implements View.OnClickListener {
    private TextView tipsTextView;
    private TextView exitButton;
    private TextView useItNowButton;
    private CheckBox checkBox;

    /**
     * Set when the terms link is tapped and cleared once the extra event is sent on continue;
     * exiting leaves it set.
     */
    private boolean agreedToTerms = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        View decorView = window.getDecorView();
        // Content is laid out under the status and navigation bars with a transparent status bar,
        // and on Android P and later also into the display cutout's short edges.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.main_guide_layout);
        initViews();

        if (QRCodeUtils.hasAuthNetPermission()) {
            DataCollector.getInstance().traceEvent("008|001|28|039", ReportParams.fromParam());
        }
    }

    private void initViews() {
        exitButton = findViewById(R.id.exit_btn);
        tipsTextView = findViewById(R.id.tv_tips);
        useItNowButton = findViewById(R.id.use_it_now);
        checkBox = findViewById(R.id.check_box);
        exitButton.setOnClickListener(this);
        useItNowButton.setOnClickListener(this);
        // Registered before setChecked(true) so that, when the box starts unchecked, that call
        // runs the listener and the continue button starts clickable with its normal colors.
        checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (buttonView, isChecked) -> {
            // Turning off clickable stops taps from reaching onClick while the click listener
            // stays attached, so checking the box again restores it.
            useItNowButton.setClickable(isChecked);
            if (isChecked) {
                useItNowButton.setTextColor(getColorStateList(R.color.text_color_selector));
            } else {
                useItNowButton.setTextColor(getColor(R.color.gray_text_color));
            }
        });
        checkBox.setChecked(true);
        setupTermsText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_btn:
                if (QRCodeUtils.hasAuthNetPermission()) {
                    DataCollector.getInstance().traceEvent("008|003|01|039",
                            ReportParams.fromParam());
                }
                Intent exitIntent = new Intent();
                exitIntent.putExtra("result", "exit");
                // Both outcomes use result code 1, so the caller must read the "result" extra to
                // tell exit from continue.
                setResult(1, exitIntent);
                finish();
                break;
            case R.id.use_it_now:
                DataCollector.getInstance().traceEvent("008|002|01|039", ReportParams.fromParam());
                // The extra event fires at most once per link tap, because the flag is cleared
                // here.
                if (agreedToTerms) {
                    agreedToTerms = false;
                    DataCollector.getInstance().traceEvent("020|001|01|039",
                            ReportParams.fromParam());
                }
                Intent continueIntent = new Intent();
                continueIntent.putExtra("result", "continue");
                setResult(1, continueIntent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Colors and makes clickable the part of the tips text that equals the server terms string.
     * When the tips text does not contain it, the last linkedText.length() characters are used
     * instead, e.g. a 40-character tip and a 10-character link give the range 30 to 40.
     */
    private void setupTermsText() {
        SpannableString spannableString;
        String normalText = getString(R.string.network_terms_tips);
        int end;
        int start;
        String linkedText = getString(R.string.server_terms);
        if (normalText.contains(linkedText)) {
            start = normalText.indexOf(linkedText);
            end = start + linkedText.length();
        } else {
            end = normalText.length();
            start = end - linkedText.length();
        }
        spannableString = new SpannableString(normalText);
        spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.rom9_common_color)), start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Drawing is overridden only to drop the underline; the color comes from the
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                agreedToTerms = true;
                showServerTerms();
            }
        };

        spannableString.setSpan(clickableSpan, start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight hides the press background it would otherwise draw.
        tipsTextView.setHighlightColor(Color.TRANSPARENT);
        tipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsTextView.setText(spannableString);
    }

    /**
     * The dialog's answer drives the checkbox, and the checkbox listener then enables or disables
     * the continue button.
     */
    private void showServerTerms() {
        AgreementDialogs.getInstance().showAgreementDialog(this, new AgreementListener() {
            @Override
            public void onAgreed() {
                super.onAgreed();
                checkBox.setChecked(true);
            }

            @Override
            public void onRejected() {
                super.onRejected();
                checkBox.setChecked(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so back gives the
        // caller the same "exit" result as the exit button.
        Intent intent = new Intent();
        intent.putExtra("result", "exit");
        setResult(1, intent);
        super.onBackPressed();
        if (QRCodeUtils.hasAuthNetPermission()) {
            DataCollector.getInstance().traceEvent("008|003|01|039", ReportParams.fromParam());
        }
    }
}
