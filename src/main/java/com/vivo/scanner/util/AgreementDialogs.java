/*
 * Shows one of three consent dialogs through a shared builder, show. The three public methods
 * differ only in title and message; the terms dialog takes its message from HTML. show wires
 * agree, disagree and dismissal to the listener so that each dialog produces exactly one callback.
 * The singleton keeps no state between dialogs.
 */
package com.vivo.scanner.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;

import com.vivo.scanner.R;
import com.vivo.scanner.view.AgreementListener;

/**
 * The consent dialogs: the service terms (from the consent screen), and the network permission
 * asked by the single-mode screen (with the terms for name cards). Agree and disagree go to the
 * listener; closing the dialog without either (back) is onDismissed.
 */
public class AgreementDialogs {
    private static final AgreementDialogs INSTANCE = new AgreementDialogs();

    public static AgreementDialogs getInstance() {
        return INSTANCE;
    }

    public void showAgreementDialog(Activity activity, AgreementListener listener) {
        // Strips the 《 》 brackets around the terms name, so 《X》 becomes X in the title.
        String title = activity.getString(R.string.server_terms).replace("《", "").replace("》", "");
        show(activity, title, Html.fromHtml(activity.getString(R.string.agreement)), listener);
    }

    public void showNetPermissionDialog(Activity activity, AgreementListener listener) {
        show(activity, activity.getString(R.string.net_permission_title),
                activity.getString(R.string.net_permission_message), listener);
    }

    public void showNetTermsDialog(Activity activity, AgreementListener listener) {
        show(activity, activity.getString(R.string.net_permission_title),
                activity.getString(R.string.network_terms_tips), listener);
    }

    private void show(Activity activity, CharSequence title, CharSequence message, AgreementListener listener) {
        // A one-slot array is used because the lambdas need a final holder whose value they can
        // change. It records that a button was pressed.
        final boolean[] answered = new boolean[1];
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.agree, (d, which) -> {
                    answered[0] = true;
                    listener.onAgreed();
                })
                .setNegativeButton(R.string.disagree, (d, which) -> {
                    answered[0] = true;
                    listener.onRejected();
                })
                .setOnDismissListener(d -> {
                    // Pressing a button also dismisses the dialog and runs this listener
                    // afterwards. The flag keeps that from producing a second callback, so
                    // onDismissed comes only from back.
                    if (!answered[0]) {
                        listener.onDismissed();
                    }
                })
                .create();
        // Taps outside the dialog do not close it, leaving the two buttons and back as the only
        // ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
