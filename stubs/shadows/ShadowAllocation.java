/*
 * Stand-in for the memory of a RenderScript allocation (a Robolectric shadow, registered in
 * src/test/resources/robolectric.properties; Robolectric's ShadowRenderScript makes allocations
 * without contents): one made from a bitmap shares that bitmap's pixels, as the device's shared
 * allocations do; a kernel's output (ShadowBlurIntrinsic) is kept in it, and copyTo gives it to a
 * bitmap.
 */
package shadows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(Allocation.class)
public class ShadowAllocation {
    @RealObject
    private Allocation allocation;
    /** What a kernel wrote (a bitmap's raw pixels, row by row); null before. */
    int[] written;

    /**
     * The allocation's raw pixels (premultiplied, as in the bitmap's memory), row by row: those
     * written into it, else its bitmap's.
     */
    int[] pixels() {
        Bitmap bitmap = ReflectionHelpers.getField(allocation, "mBitmap");
        if (written != null || bitmap == null) {
            return written;
        }
        IntBuffer px = IntBuffer.allocate(bitmap.getWidth() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(px);
        return px.array();
    }

    @Implementation
    protected void copyTo(Bitmap bitmap) {
        int[] px = pixels();
        if (px != null) {
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(px));
        }
    }
}
