package com.vivo.aisdk;

import android.content.Context;

import com.vivo.aisdk.env.ContextHolder;
import com.vivo.aisdk.ir.IRRouter;
import com.vivo.aisdk.nmt.NmtRouter;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.router.IRouter;

/**
 * Sets the SDK up (Builder.init) and hands out frames, one per call, each with its own request
 * queue: useIR() for image recognition, useNmt() for translation.
 */
public final class AISdkManager {
    private static final IRouter IR_ROUTER = new IRRouter();
    private static final IRouter NMT_ROUTER = new NmtRouter();

    private AISdkManager() {
    }

    public static IFrame useIR() {
        return IR_ROUTER.createFrame();
    }

    public static IFrame useNmt() {
        return NMT_ROUTER.createFrame();
    }

    public static final class Builder {
        private Context context;
        private String userId;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public void init() {
            Context app = context == null ? null : context.getApplicationContext();
            ContextHolder.setContext(app == null ? context : app);
            AISdk.getInstance().init(context, userId);
            IR_ROUTER.initFrame();
            NMT_ROUTER.initFrame();
        }
    }
}
