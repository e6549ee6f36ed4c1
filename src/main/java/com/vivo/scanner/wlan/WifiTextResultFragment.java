/*
 * Shows a network name and password decoded from JSON in the launching intent, lets the user edit
 * them, and opens the system Wi-Fi settings screen. onCreateView inflates and binds the views, and
 * onActivityCreated then reads the intent and fills the fields. Two text watchers keep the shared
 * wifiInfo object in step with the edits and enable or disable the connect button by password
 * length. Page views and clicks are reported through DataCollector, using the fromAlbum flag read
 * from the intent.
 */
package com.vivo.scanner.wlan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.scanner.R;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.Logger;

public class WifiTextResultFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "a";

    private EditText nameEdit;
    private Button connectButton;
    private EditText passwordEdit;

    private TextView chooseMoreText;
    private View headView;
    private Activity activity;

    /**
     * Shared with the text watchers and getInfoJson; it is non-null once onActivityCreated has
     * run.
     */
    private WifiTextInfo wifiInfo = null;
    private boolean fromAlbum = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_text_result_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
        Intent intent = activity.getIntent();
        fromAlbum = intent.getBooleanExtra("fromAlbum", false);
        Gson gson = new Gson();
        try {
            // A missing data extra makes Gson return null, and malformed JSON is caught, so both
            // cases fall through to the empty-object branch below.
            wifiInfo = gson.fromJson(intent.getStringExtra("data"), WifiTextInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // wifiInfo is assigned before setText, so the watchers, which fire on setText and write
        // back into wifiInfo, never see null.
        if (wifiInfo != null) {
            nameEdit.setText(wifiInfo.getSsid());
            passwordEdit.setText(wifiInfo.getPassword());
        } else {
            wifiInfo = new WifiTextInfo();
        }
        // Runs last so that fromAlbum has already been read for the type parameter.
        reportPageView();
    }

    private void bindViews(View parent) {
        headView = parent.findViewById(R.id.wlan_head_view);
        nameEdit = parent.findViewById(R.id.wlan_name_edit);
        passwordEdit = parent.findViewById(R.id.wlan_password_edit);
        connectButton = parent.findViewById(R.id.connect_wlan);
        chooseMoreText = parent.findViewById(R.id.choose_more_wlan);

        headView.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        chooseMoreText.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        // 100: name field, 101: password field
        nameEdit.addTextChangedListener(new WifiTextWatcher(100));
        passwordEdit.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new WifiTextWatcher(101));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wlan_name_edit:
                reportClick("WLAN名称编辑");
                break;
            case R.id.wlan_password_edit:
                reportClick("WLAN密码编辑");
                break;
            case R.id.connect_wlan:
                // The connect action carries the current, possibly edited, details as the ap_info
                // extra; the choose-more action sends none.
                openWifiSettings(true);
                reportClick("连接至该网络");
                break;
            case R.id.choose_more_wlan:
                openWifiSettings(false);
                reportClick("选取更多网络");
                break;
            case R.id.wlan_head_view:
                // Tapping the header closes the hosting activity without reporting a click.
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "wifi_text fragment destroy");
    }

    private String getInfoJson() {
        Gson gson = new Gson();
        // Returned unchanged if serialization throws.
        String info_json = "{}";
        try {
            info_json = gson.toJson(wifiInfo);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "info_json created");
        return info_json;
    }

    private void openWifiSettings(boolean carryInfo) {
        Intent intent = new Intent();
        intent.setAction("android.settings.WIFI_SETTINGS");
        if (carryInfo) {
            intent.putExtra("ap_info", getInfoJson());
        }
        startActivity(intent);
    }

    private void reportPageView() {
        DataCollector.getInstance().traceEvent("022|001|28|039", ReportParams.fromParam(),
                ReportParams.typeParam(fromAlbum), ReportParams.rtNdParam(""));
    }

    private void reportClick(String buttonName) {
        DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                ReportParams.pageScanParam(""), ReportParams.typeParam(fromAlbum),
                ReportParams.contentParam("botton_name=" + buttonName));
    }


    /**
     * Behaviour depends on the type code passed in; codes other than the two handled ones do
     * nothing.
     */
    class WifiTextWatcher implements TextWatcher {

        private int type;

        public WifiTextWatcher(int type) {
            super();
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (type) {
                case 100:
                    break;
                case 101:
                    // A password of 1 to 7 characters disables and dims the connect button, and an
                    // empty one or one of 8 or more characters re-enables it. For example, "abc"
                    // disables it and "abcdefgh" enables it. The isEnabled checks avoid repeating
                    // an update that is already in place.
                    if (s.length() != 0 && s.length() < 8) {
                        if (connectButton.isEnabled()) {
                            connectButton.setEnabled(false);
                            connectButton.setAlpha(0.3f);
                        }
                    } else {
                        if (!connectButton.isEnabled()) {
                            connectButton.setEnabled(true);
                            connectButton.setAlpha(1.0f);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            switch (type) {
                case 100:
                    // Writes through to wifiInfo only when the text differs, so getInfoJson
                    // reflects the latest edits.
                    if (!content.equals(wifiInfo.getSsid())) {
                        wifiInfo.setSsid(content);
                    }
                    break;
                case 101:
                    if (!content.equals(wifiInfo.getPassword())) {
                        wifiInfo.setPassword(content);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
