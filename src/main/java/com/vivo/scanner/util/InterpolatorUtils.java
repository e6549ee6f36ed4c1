/*
 * Supplies a default-factor DecelerateInterpolator for animations that should slow toward their
 * end.
 */
package com.vivo.scanner.util;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class InterpolatorUtils {
    public static Interpolator createDecelerateInterpolator() {
        return new DecelerateInterpolator();
    }
}
