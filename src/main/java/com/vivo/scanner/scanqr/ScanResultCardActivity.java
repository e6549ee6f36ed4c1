/*
 * Card-style result page that closes when its scroll layout reaches the bottom, when click_view is
 * tapped, or from the no-product button. Each of these closes reports an event first. RESULT_TO 10
 * or -1 shows the trimmed SCAN_RESULT with an open-in-browser or copy action, and any other value
 * shows an error card. finish is overridden so that every exit plays the slide animation.
 * fromAlbum only feeds the reporting parameters.
 */
package com.vivo.scanner.scanqr;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.widget.OverScrollLayout;

public class ScanResultCardActivity extends Activity {
    private OverScrollLayout scrollLayout;
    private ViewGroup contentContainer;
    /**
     * Read once in onCreate and passed to ReportParams.typeParam when a click is reported.
     */
    private boolean fromAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromAlbum = getIntent().getBooleanExtra("fromAlbum", false);
        setupViews();
        showResult();
    }

    private void setupViews() {
        setContentView(R.layout.activity_scan_result_card);
        scrollLayout = findViewById(R.id.root_layout);
        contentContainer = findViewById(R.id.content_container);
        // The listener removes itself on the first call, so it runs once, after layout has given
        // the container a real height. A container 1200 px tall passes 600 to setViewHeight.
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = contentContainer.getHeight();
                scrollLayout.setViewHeight(height / 2);
            }
        });

        scrollLayout.setOnScrollToBottomListener(new OverScrollLayout.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                closeActivity();
            }
        });

        findViewById(R.id.click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    private void showResult() {
        Intent intent = getIntent();
        int resultType = intent.getIntExtra("RESULT_TO", 0);

        // SCAN_RESULT must be present, because trim() is called on it straight away. The trimmed
        // text is what gets shown, copied and opened.
        final String scanResult = intent.getStringExtra("SCAN_RESULT").trim();
        if (resultType == 10 || resultType == -1) {
            ViewStub originStub = (ViewStub) findViewById(R.id.qrcode_result_container_stub);
            originStub.inflate();
            TextView resultContent = (TextView) findViewById(R.id.tv_result_content);
            resultContent.setText(scanResult);
            TextView openLink = (TextView) findViewById(R.id.tv_operation);
            if (resultType == -1) {
                openLink.setText(R.string.copy_text);
                openLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click is reported before the text is copied, with the button name
                        // passed as it stands.
                        reportClick("复制");
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("scanResult", scanResult);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(ScanResultCardActivity.this, R.string.has_copied, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                openLink.setText(R.string.continue_access);
                openLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (!TextUtils.isEmpty(scanResult)) {
                                // scanResult was already trimmed, so this trim changes nothing.
                                // The page finishes only if openInBrowser returns without
                                // throwing.
                                AppUtils.openInBrowser(scanResult.trim(), ScanResultCardActivity.this);
                                ScanResultCardActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            String errorCode = intent.getStringExtra("RESULT_ERROR_CODE");
            final String codeType = intent.getStringExtra("CODE_TYPE");
            ViewStub originStub = (ViewStub) findViewById(R.id.barcode_result_container_stub);
            originStub.inflate();
            View timeErrorLayout = findViewById(R.id.time_error_layout);
            View noProductLayout = findViewById(R.id.no_product_layout);
            // Error code "9003" shows the time-error layout with a button that opens the date
            // settings and leaves this page open.
            if ("9003".equals(errorCode)) {
                noProductLayout.setVisibility(View.GONE);
                timeErrorLayout.setVisibility(View.VISIBLE);
                TextView setTimeTv = (TextView) findViewById(R.id.btn_set_time);
                setTimeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        startActivity(intent);
                    }
                });
            } else {
                // For PRODUCT_CODE, the tv_operation button inside the inflated error card closes
                // the page. For any other code type, neither layout's visibility is set here, so
                // both keep the visibility from the layout file.
                if ("PRODUCT_CODE".equals(codeType)) {
                    timeErrorLayout.setVisibility(View.GONE);
                    noProductLayout.setVisibility(View.VISIBLE);
                    TextView okTv = (TextView) findViewById(R.id.tv_operation);
                    okTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeActivity();
                        }
                    });
                }
            }
        }
    }

    private void reportClick(String buttonName) {
        // Event "002|004|01|039" with page "4", the album flag as its type, and content
        // "botton_name=" followed by the button name.
        DataCollector.getInstance().traceEvent("002|004|01|039",
                ReportParams.fromParam(),
                ReportParams.pageScanParam("4"),
                ReportParams.typeParam(fromAlbum),
                ReportParams.contentParam("botton_name=" + buttonName));
    }

    @Override
    public void finish() {
        super.finish();
        // Calls overridePendingTransition right after super.finish, so each close, including the
        // one after opening a link, slides out.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void closeActivity() {
        // Reports the same event 101 with "2" as ScanResultActivity's back path, then finishes
        // through the overridden finish.
        ReportParams.reportTextEvent(101, "2");
        finish();
    }
}
