package zz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ShellProbeTest {
    @Test
    public void probe() throws Exception {
        com.vivo.scanner.StartEnv.prepare();

        Activity a = Robolectric.buildActivity(com.vivo.scanner.view.CaptureActivity.class).setup().get();
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("PROBE root=" + root + " bg=" + root.getBackground());
        for (int hide = -1; hide < root.getChildCount(); hide++) {
            if (hide >= 0) root.getChildAt(hide).setVisibility(View.GONE);
            View decor = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            System.out.println("PROBE hide=" + hide + " " + (hide >= 0 ? root.getChildAt(hide).getClass().getSimpleName() : "") + " pixel=" + Integer.toHexString(b.getPixel(20, 700)));
        }
    }
}
