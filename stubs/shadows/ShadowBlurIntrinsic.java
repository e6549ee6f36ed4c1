/*
 * Stand-in for RenderScript's blur intrinsic (ScriptIntrinsicBlur, which the device runs on its
 * GPU; a Robolectric shadow, registered in src/test/resources/robolectric.properties): forEach
 * blurs the input allocation's pixels at the set radius (a plain box blur of each channel over
 * rows, then columns) into the output allocation (ShadowAllocation).
 */
package shadows;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowBlurIntrinsic {
    @RealObject
    private ScriptIntrinsicBlur script;
    private float radius;

    @Implementation
    protected void setRadius(float radius) {
        this.radius = radius;
    }

    @Implementation
    protected void forEach(Allocation out) {
        Allocation in = ReflectionHelpers.getField(script, "mInput");
        int[] px = ((ShadowAllocation) Shadow.extract(in)).pixels();
        int width = in.getType().getX();
        int height = in.getType().getY();
        int r = Math.round(radius);
        px = ShadowVivoRenderEngine.boxBlur(ShadowVivoRenderEngine.boxBlur(px, width, height, r, 1, width),
                width, height, r, width, 1);
        ((ShadowAllocation) Shadow.extract(out)).written = px;
    }
}
