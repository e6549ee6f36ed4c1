/*
 * Stand-in for the vendor security SDK's entry point SecurityInit: initialises the SDK through the
 * project's MobileAgentManager with a default Configuration.
 */
package com.vivo.security;

import android.content.Context;

public final class SecurityInit {
    private SecurityInit() {
    }

    public static boolean initialize(Context context) throws JVQException {
        if (context == null) {
            throw new JVQException("context is null!", 501);
        }
        return MobileAgentManager.getInstance().init(new Configuration());
    }
}
