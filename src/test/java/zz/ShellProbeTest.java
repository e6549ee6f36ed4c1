package zz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.TextureView;

import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.view.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ShellProbeTest {
    @Test
    public void probe() throws Exception {
        ShadowChoreographer.setPaused(true);
        StartEnv.prepare();
        QRCodeUtils.setAuthNetPermission(true);
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(5); }
        TextureView tv = a.findViewById(R.id.texture_view);
        Object presenter = a.scanController;
        Object cam = ReflectionHelpers.getField(presenter, "cameraController");
        System.out.println("PROBE tv=" + tv.getWidth() + "x" + tv.getHeight() + " avail=" + tv.isAvailable() + " shadow=" + org.robolectric.shadow.api.Shadow.extract(tv).getClass()
            + " state=" + ReflectionHelpers.getField(cam, "state") + " ready=" + ReflectionHelpers.getField(cam, "cameraReady") + " params=" + ReflectionHelpers.getField(cam, "parametersReady")
            + " opened=" + ReflectionHelpers.getField(presenter, "cameraOpened") + " resumed=" + ReflectionHelpers.getField(presenter, "resumed") + " active=" + ReflectionHelpers.getField(presenter, "active"));
        System.out.println("PROBE show=" + standin.ShadowSceneCamera.show(android.graphics.Bitmap.createBitmap(48, 64, android.graphics.Bitmap.Config.ARGB_8888)));
    }
}
