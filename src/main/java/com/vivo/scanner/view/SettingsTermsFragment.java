/*
 * Shows the service terms page: a title cut from the terms string, the agreement text rendered
 * from HTML in a scrolling TextView, and a back button that passes the press to the hosting
 * SettingsActivity.
 */
package com.vivo.scanner.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.util.Logger;

/**
 * 服务条款
 */
public class SettingsTermsFragment extends Fragment {

    private static final String TAG = "m";
    private SettingsActivity settingsActivity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings_terms_fragment, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        settingsActivity = (SettingsActivity) getActivity();
        TextView tvTitle = (TextView) root.findViewById(R.id.terms_title);
        String serviceTerms = getString(R.string.server_terms);
        // As on the settings page, the text between 《 and 》 is the title, and the whole string is
        // used when 《 is absent.
        if (serviceTerms.contains("《")) {
            tvTitle.setText(serviceTerms.substring(serviceTerms.indexOf("《") + 1, serviceTerms.indexOf("》")));
        } else {
            tvTitle.setText(serviceTerms);
        }
        TextView text = (TextView) root.findViewById(R.id.terms_message);
        // The movement method lets the TextView scroll its own long text without an enclosing
        // ScrollView.
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        text.setText(Html.fromHtml(getResources().getString(R.string.agreement)));

        ImageView back = (ImageView) root.findViewById(R.id.terms_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> settingsActivity.onBackPressed());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "settings terms destroy");
    }
}
