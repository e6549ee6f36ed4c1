package zz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ShellProbeTest {
    static void save(Bitmap b, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    static Bitmap text(String... lines) {
        Bitmap b = Bitmap.createBitmap(1200, 200 + 100 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b); c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); p.setTextSize(60);
        for (int i = 0; i < lines.length; i++) c.drawText(lines[i], 100, 150 + 100 * i, p);
        return b;
    }
    @Test
    public void probe() throws Exception {
        save(text("The quick brown fox", "jumps over the lazy dog"), "/tmp/shell/doc.png");
        save(text("12 + 30 ="), "/tmp/shell/question.png");
        BitMatrix m = new QRCodeWriter().encode("https://example.com/hello", BarcodeFormat.QR_CODE, 400, 400);
        Bitmap q = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) q.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        save(q, "/tmp/shell/qr.png");
    }
}
