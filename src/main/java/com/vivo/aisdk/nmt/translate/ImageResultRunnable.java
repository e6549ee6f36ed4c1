/*
 * Delivers an image translation result on the request's handler thread, reporting it with code 200
 * and finishing the request only if it is still active.
 */
package com.vivo.aisdk.nmt.translate;

final class ImageResultRunnable implements Runnable {

    final ImageTranslateRequest owner;
    final Object result;

    ImageResultRunnable(ImageTranslateRequest owner, Object result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        if (!owner.isActive()) {
            return;
        }
        owner.listener.onAiResult(200, owner.type, result);
        owner.finish();
    }
}
