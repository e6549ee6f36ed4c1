/*
 * Shows Wi-Fi details parsed from the host activity's "data" extra. The user can dismiss the card
 * by tapping the header or by overscrolling to the bottom, and both finish the host. The connect
 * button reports the click, opens the system Wi-Fi settings when an activity can take that intent,
 * passing the raw QR text as "ap_info", and then finishes the host. initViews does all setup from
 * onCreateView and reads "fromAlbum" for the report.
 */
package com.vivo.scanner.scanqr.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.widget.OverScrollLayout;

public class WifiResultFragment extends Fragment {
    private static final String TAG = "b";

    /**
     * Captured in initViews; the click and scroll listeners use it to finish the host.
     */
    private Activity mActivity;
    private OverScrollLayout mScrollLayout;
    private LinearLayout mContainer;
    
    /**
     * Raw QR text; it is both parsed for display and forwarded unchanged to the settings intent.
     */
    private String data;
    /**
     * Defaults to false; it only feeds the report's type parameter.
     */
    private boolean fromAlbum;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_qr_result_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "wifi_qr fragment destroy");
    }

    private void initViews(@NonNull View parent) {
        mActivity = getActivity();
        mScrollLayout = parent.findViewById(R.id.wifi_root_layout);
        mContainer = parent.findViewById(R.id.wifi_container);

        // The height is known only after layout, so the listener removes itself to run once and
        // passes half the height. A 800 px container gives 400.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = mContainer.getHeight();
                mScrollLayout.setViewHeight(height / 2);
            }
        });

        mScrollLayout.setOnScrollToBottomListener(new OverScrollLayout.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                mActivity.finish();
            }
        });

        parent.findViewById(R.id.wifi_head_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            data = intent.getStringExtra("data");
            fromAlbum = intent.getBooleanExtra("fromAlbum", false);
        }

        // With no data, the dismiss listeners are already set, but the labels keep their layout
        // text and the connect button gets no listener.
        if (TextUtils.isEmpty(data)) {
            Logger.debug(TAG, "wifi info is null");
            return;
        }

        // Any field may come back null; the TextUtils.isEmpty checks below handle that.
        WifiNetworkInfo wifiInfo = WifiQrParser.parse(data);

        TextView wifiNameTv = parent.findViewById(R.id.wifi_name);
        TextView wifiTypeTv = parent.findViewById(R.id.wifi_type);
        TextView wifiPasswordTitleTv = parent.findViewById(R.id.wifi_password_title);
        TextView wifiPasswordTv = parent.findViewById(R.id.wifi_password);
        Button connectWifiBtn = parent.findViewById(R.id.connect_wifi);

        String ssid = wifiInfo.getSsid();
        String type = wifiInfo.getType();
        String password = wifiInfo.getPassword();
        // A missing SSID or type leaves the layout's own text in place.
        if (!TextUtils.isEmpty(ssid)) {
            wifiNameTv.setText(ssid);
        }

        if (!TextUtils.isEmpty(type)) {
            wifiTypeTv.setText(type);
        }

        // A network with no password, such as a "nopass" one, hides both the title and the value.
        if (TextUtils.isEmpty(password)) {
            wifiPasswordTitleTv.setVisibility(View.GONE);
            wifiPasswordTv.setVisibility(View.GONE);
        } else {
            wifiPasswordTv.setText(password);
        }

        // The report is sent before anything else, and the host finishes whether or not settings
        // could be opened.
        connectWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportConnectClick();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.putExtra("ap_info", data);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // only start when some activity can handle the intent
                if (AppUtils.canResolveIntent(mActivity, intent)) {
                    startActivity(intent);
                }

                mActivity.finish();
            }
        });
    }

    /**
     * Sends one trace event with a fixed event id and the scan page parameter "1". Its type
     * parameter comes from fromAlbum, and its content names the connect button.
     */
    private void reportConnectClick() {
        StringBuilder content = new StringBuilder();
        content.append("botton_name=连接网络");
        DataCollector.getInstance().traceEvent("002|004|01|039",
                ReportParams.fromParam(), ReportParams.pageScanParam("1"),
                ReportParams.typeParam(fromAlbum), ReportParams.contentParam(content.toString()));
    }
}
