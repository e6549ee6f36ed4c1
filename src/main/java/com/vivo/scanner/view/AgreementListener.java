package com.vivo.scanner.view;

/** The answer to an agreement dialog (AgreementDialogs); each answer does nothing by default. */
public class AgreementListener {
    public void onAgreed() {
    }

    public void onRejected() {
    }

    public void onDismissed() {
    }
}
