/*
 * Stand-in for the native on-device recogniser of com.evrovan.ocr.OcrRecog (libOcrRecog): a
 * Robolectric shadow that hands the RGB frame to standin.Tesseract (English model; a threshold
 * above 0 binarises the frame first) and returns the recognised lines, one per text line.
 */
package standin;

import com.evrovan.ocr.OcrRecog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(OcrRecog.class)
public class ShadowOcrRecog {

    @Implementation
    protected static void __staticInitializer__() {
        // no native libraries to load
    }

    @Implementation
    protected long createNativeOcrRecogLang(String path, int languageFlag) {
        return languageFlag + 1;
    }

    @Implementation
    protected void releaseNativeOcrRecog(long handle) {
    }

    @Implementation
    protected String nativeOcr(long handle, byte[] rgb, short width, short height, int threshold) {
        if (handle == 0) {
            throw new IllegalStateException("recogniser not initialised");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 3;
                int r = rgb[p] & 0xFF, g = rgb[p + 1] & 0xFF, b = rgb[p + 2] & 0xFF;
                if (threshold > 0) {
                    r = g = b = (r + g + b) / 3 < threshold ? 0 : 255;
                }
                image.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return String.join("\n", Tesseract.lines(Tesseract.words(png.toByteArray())));
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }
}
