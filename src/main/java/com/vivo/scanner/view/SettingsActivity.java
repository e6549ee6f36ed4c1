/*
 * Hosts the settings screens in one container and switches between the main fragment and the terms
 * fragment by tag. showFragment reuses a fragment already registered under the tag and only shows
 * it, or otherwise creates the matching fragment, and only the terms screen goes on the back
 * stack. Back from the terms screen pops it and brings the main screen back; back from the main
 * screen reports the settings entry and leaves. New intents are passed on to the main fragment.
 */
package com.vivo.scanner.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.vivo.scanner.R;
import com.vivo.scanner.util.Logger;

public class SettingsActivity extends FragmentActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * The fragment last requested through showFragment, used by back handling and new-intent
     * forwarding; an unknown tag with no existing fragment leaves it null and commits an empty
     * transaction.
     */
    private Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle saturedBundle) {
        super.onCreate(saturedBundle);
        int color = getColor(R.color.setting_background_color);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(color));
        window.setStatusBarColor(color);
        setContentView(R.layout.activity_settings);
        showFragment("setting_main");
    }

    public void showFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        currentFragment = fragmentManager.findFragmentByTag(tag);
        Logger.info(TAG, "show fragment with tag=" + tag + ", whether is null: " + (currentFragment == null));
        // An existing fragment is only shown, not re-added, so it keeps its state.
        if (currentFragment == null) {
            if (tag.equals("setting_main")) {
                currentFragment = new SettingsMainFragment();
                fragmentTransaction.replace(R.id.settings_main_content, currentFragment, tag);
            } else if (tag.equals("service_terms")) {
                currentFragment = new SettingsTermsFragment();
                fragmentTransaction.replace(R.id.settings_main_content, currentFragment, tag);
                // The back-stack entry lets popping the terms screen bring back the replaced main
                // screen.
                fragmentTransaction.addToBackStack(null);
            }
        } else {
            fragmentTransaction.show(currentFragment);
        }

        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so the main fragment reads the new intent through getIntent().
        if (intent != null) {
            setIntent(intent);
            if (currentFragment instanceof SettingsMainFragment) {
                ((SettingsMainFragment) currentFragment).onNewIntent(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After popping, showFragment points currentFragment back at the main screen; when
        // currentFragment is neither type, back does nothing.
        if (currentFragment instanceof SettingsTermsFragment) {
            getSupportFragmentManager().popBackStack();
            showFragment("setting_main");
        } else if (currentFragment instanceof SettingsMainFragment) {
            ((SettingsMainFragment) currentFragment).reportSettingsEntry();
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the close animation is used for this exit.
        overridePendingTransition(R.anim.vigour_activity_close_enter, R.anim.vigour_activity_close_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "settings destroy");
    }
}
