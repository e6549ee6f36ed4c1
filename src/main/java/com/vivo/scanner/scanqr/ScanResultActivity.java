/*
 * Full-screen result page driven by intent extras. RESULT_TO 10 or -1 inflates the text card,
 * which shows SCAN_RESULT and an optional barcode image decoded from the "barcode_bitmap" bytes in
 * RESULT_DATA. Its action button opens the text in a browser for 10 or copies it for -1. Any other
 * value inflates the error card, whose layout is chosen from RESULT_ERROR_CODE and CODE_TYPE. Both
 * cards pad for the status bar and get a blurred window background. onDestroy releases the
 * container and recycles the decoded bitmap.
 */
package com.vivo.scanner.scanqr;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.views.QRCodeContainerView;
import com.vivo.scanner.scanqr.views.RoundImageView;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.ScreenUtils;

public class ScanResultActivity extends Activity {
    /**
     * Both branches of showResult assign this, and onDestroy calls release on it.
     */
    private QRCodeContainerView containerView;
    private RoundImageView resultImage;
    /**
     * Decoded and owned here, and recycled in onDestroy once the image view no longer shows it.
     */
    private Bitmap bitmap;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by both cards, and acts only on the iv_back view.
            if (v.getId() == R.id.iv_back) {
                closeOnBack();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Lets content draw under the status bar. The container padding in showResult then keeps
        // it clear of that bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the transparent status bar color set below has
        // no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_scan_result);
        // Must follow setContentView, because showResult looks up the ViewStubs in that layout.
        showResult();
    }

    private void showResult() {
        Intent intent = getIntent();
        // A missing RESULT_TO defaults to 0, which selects the error card.
        int resultType = intent.getIntExtra("RESULT_TO", 0);
        Bundle bundle = intent.getBundleExtra("RESULT_DATA");
        final String scanResult = intent.getStringExtra("SCAN_RESULT");
        if (resultType == 10 || resultType == -1) {
            ViewStub originStub = (ViewStub) findViewById(R.id.qrcode_result_container_stub);
            // inflate() replaces the stub and returns the inflated view. A stub can be inflated
            // only once, so each branch inflates a different stub.
            containerView = (QRCodeContainerView) originStub.inflate();
            containerView.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
            TextView resultContent = (TextView) findViewById(R.id.tv_result_content);
            resultContent.setText(scanResult);
            TextView openLink = (TextView) findViewById(R.id.tv_operation);
            ImageView backView = (ImageView) findViewById(R.id.iv_back);
            backView.setOnClickListener(backClickListener);
            // May be null, in which case setImageBitmap(null) leaves the image empty.
            bitmap = decodeBarcodeBitmap(bundle);
            resultImage = (RoundImageView) findViewById(R.id.iv_result_img);
            resultImage.setImageBitmap(bitmap);
            if (resultType == -1) {
                openLink.setText(R.string.copy_text);
                openLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("scanResult", scanResult);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(ScanResultActivity.this, R.string.has_copied, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                openLink.setText(R.string.access_link);
                openLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // An empty result does nothing. Otherwise the trimmed text is opened
                            // and the page finishes, unless openInBrowser throws, which is printed
                            // and leaves the page open.
                            if (!TextUtils.isEmpty(scanResult)) {
                                AppUtils.openInBrowser(scanResult.trim(), ScanResultActivity.this);
                                ScanResultActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            ViewStub originStub = (ViewStub) findViewById(R.id.barcode_result_container_stub);
            containerView = (QRCodeContainerView) originStub.inflate();
            containerView.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
            ImageView backView = (ImageView) findViewById(R.id.iv_back);
            backView.setOnClickListener(backClickListener);
            String errorCode = intent.getStringExtra("RESULT_ERROR_CODE");
            final String codeType = intent.getStringExtra("CODE_TYPE");
            View timeErrorLayout = findViewById(R.id.time_error_layout);
            View noProductLayout = findViewById(R.id.no_product_layout);
            View timeOutLayout = findViewById(R.id.time_out_layout);
            // Error code "9003" shows the time-error layout. Its button opens the system date
            // settings without finishing, so going back returns to this page.
            if ("9003".equals(errorCode)) {
                noProductLayout.setVisibility(View.GONE);
                timeOutLayout.setVisibility(View.GONE);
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
                // The no-product layout gets no click handler here. Only the timeout layout closes
                // the page when tapped.
                if ("PRODUCT_CODE".equals(codeType)) {
                    timeErrorLayout.setVisibility(View.GONE);
                    timeOutLayout.setVisibility(View.GONE);
                    noProductLayout.setVisibility(View.VISIBLE);
                } else {
                    timeOutLayout.setVisibility(View.VISIBLE);
                    noProductLayout.setVisibility(View.GONE);
                    timeErrorLayout.setVisibility(View.GONE);
                    timeOutLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeOnBack();
                        }
                    });
                }
            }
        }
        // Runs after either branch, so both cards get the blurred background from this window.
        containerView.applyBlurBackground(getWindow());
    }

    private Bitmap decodeBarcodeBitmap(Bundle bundle) {
        Bitmap bitmap = null;
        if (bundle != null) {
            byte[] content = bundle.getByteArray("barcode_bitmap");
            if (content != null) {
                // decodeByteArray returns null for undecodable bytes. Together with the null
                // checks, a missing bundle, a missing key or bad data all give null.
                bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, null);
            }
        }
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        containerView.release();
        if (resultImage != null) {
            // Clears the view before recycling, so it never draws a recycled bitmap.
            resultImage.setImageBitmap(null);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Only a hint to the VM to run a collection.
        System.gc();
    }

    private void closeOnBack() {
        // Both the back button and the timeout layout close through here, reporting event 101 with
        // "2" before finishing.
        ReportParams.reportTextEvent(101, "2");
        finish();
    }
}
