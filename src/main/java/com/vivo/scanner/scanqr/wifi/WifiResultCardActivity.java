/*
 * Hosts a single fragment chosen by the "wifi_fragment_tag" extra: 101 gives WifiResultFragment,
 * 109 gives WifiTextResultFragment, and any other value gives an empty Fragment. The "mode" extra
 * is kept as entryCode for returnToEntry. With tag 109, back navigation goes through
 * returnToEntry. With tag 101, the ordinary finish path sends the report.
 */
package com.vivo.scanner.scanqr.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.vivo.scanner.R;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.view.SingleModelActivity;
import com.vivo.scanner.wlan.WifiTextResultFragment;

public class WifiResultCardActivity extends FragmentActivity {
    private static final String TAG = WifiResultCardActivity.class.getSimpleName();

    /**
     * 0 when "mode" is absent; a non-zero value sends returnToEntry to SingleModelActivity instead
     * of CaptureActivity.
     */
    private int entryCode = 0;
    /**
     * Chooses the fragment, the back behaviour and which exit path reports.
     */
    private int wifiFragmentTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_result_card);
        Intent intent = getIntent();
        int mode = intent.getIntExtra("mode", 0);
        entryCode = mode;

        wifiFragmentTag = getIntent().getIntExtra("wifi_fragment_tag", 0);
        Logger.info(TAG, "wifi fragment tag: " + wifiFragmentTag);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // empty fragment for unknown tags
        Fragment fragment = new Fragment();
        if (wifiFragmentTag == 101) {
            fragment = new WifiResultFragment();
        } else if (wifiFragmentTag == 109) {
            fragment = new WifiTextResultFragment();
        }

        transaction.replace(R.id.wifi_main_content, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (wifiFragmentTag == 109) {
            // returnToEntry ends with super.finish, so the slide animation and the tag-101 report
            // in finish are skipped on this path.
            returnToEntry();
            ReportParams.reportTextEvent(wifiFragmentTag,"2");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finish so the slide animation applies to this activity's exit.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        if (wifiFragmentTag == 101) {
            ReportParams.reportTextEvent(wifiFragmentTag,"2");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "wifi activity destroy");
    }

    /**
     * A non-zero entryCode reopens SingleModelActivity in that mode with CLEAR_TOP; zero opens
     * CaptureActivity. Both intents carry "inner_intent" set to true.
     */
    private void returnToEntry() {
        Intent intent = new Intent();
        Logger.info(TAG, "mEntryCodeId:" + entryCode);
        if (entryCode != 0) {
            intent.setClass(WifiResultCardActivity.this, SingleModelActivity.class);
            intent.putExtra("mode", entryCode);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("inner_intent", true);
            startActivityForResult(intent, 101);
        } else {
            intent.setClass(WifiResultCardActivity.this, CaptureActivity.class);
            intent.putExtra("inner_intent", true);
            startActivity(intent);
        }
        super.finish();
    }
}
