/*
 * Renders lines of black text on a white page and passes each page to the online engine's
 * transformBitmap, which returns words, a redrawn bitmap or an error code through a callback. The
 * helper stores whatever the callback delivers in fields and pumps the main looper until one of
 * them is set. The tests cover a successful translation that changes the page's pixels, error
 * codes for pages with no usable text or no network, and currency conversion before and after the
 * rate table is updated.
 */
package com.evrovan.photo_online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrovan.photo_online.bean.OnlineBitmapConfig;
import com.evrovan.photo_online.bean.WordBean;
import com.evrovan.photo_online.utils.ExchangeRateHandler;
import com.vivo.scanner.StartEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineEngineTest {
    /**
     * The callback fields stay null until a callback arrives; error is an Integer so that null can
     * mean no error.
     */
    private Context context;
    private Bitmap drawn;
    private List<WordBean> words;
    private Integer error;

    @Before
    public void setUp() {
        // The environment and the engine are set up again before every test.
        StartEnv.prepare();
        context = RuntimeEnvironment.getApplication();
        OnlineEngine.init(context);
    }

    /**
     * The height is 120 px per line plus 40 px, with baselines at 100 + 120i; one line gives a
     * 900x160 page, and no lines give a blank 900x40 page.
     */
    static Bitmap page(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(900, 120 * lines.length + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 100 + 120 * i, paint);
        }
        return bitmap;
    }

    /**
     * Builds an English to zh-CHS config from the photo's own size and starts the transform.
     */
    private void transform(Bitmap photo) throws InterruptedException {
        OnlineBitmapConfig config = new OnlineBitmapConfig();
        config.bitmap = photo;
        config.fromLan = "en";
        config.toLan = "zh-CHS";
        config.width = photo.getWidth();
        config.height = photo.getHeight();
        config.fromLoc = "photo";
        OnlineEngine.getInstance().transformBitmap(context, config, new OnlineEngine.BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, List<WordBean> wordList) {
                drawn = bitmap;
                words = wordList;
            }

            @Override
            public void onTextSuccess(List<WordBean> wordList) {
                // A text-only result sets words but leaves drawn as it was.
                words = wordList;
            }

            @Override
            public void onError(int errorCode) {
                error = errorCode;
            }
        });
        // Idling the main looper runs callbacks posted to it; the loop ends when words or error is
        // set, or after 20 s.
        for (long end = System.currentTimeMillis() + 20000; words == null && error == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void transformBitmapDrawsTheTranslationOverThePrintedWords() throws Exception {
        // The sampling below compares every third pixel in both directions.
        Bitmap photo = page("hello world");
        transform(photo);
        assertEquals(null, error);
        assertEquals(1, words.size());
        assertEquals("hello world", words.get(0).getOriginalText());
        assertEquals("[zh-CHS] 你好 世界", words.get(0).getTranslateText());
        assertNotNull(drawn);
        int changed = 0;
        for (int x = 0; x < photo.getWidth(); x += 3) {
            for (int y = 0; y < photo.getHeight(); y += 3) {
                changed += drawn.getPixel(x, y) != photo.getPixel(x, y) ? 1 : 0;
            }
        }
        // On a 900x160 page the grid holds 300 × 54 = 16200 samples, and more than 200 of them
        // must differ from the original.
        assertTrue("the text box is redrawn", changed > 200);
    }

    @Test
    public void errorsComeThroughOnError() throws Exception {
        // page() with no arguments produces a blank 900x40 bitmap.
        transform(page());
        assertEquals("a page without text: OCR finds nothing", Integer.valueOf(3), error);
        // Resetting error is needed because the wait loop stops as soon as error is non-null; a
        // value left over would end the next wait at once.
        error = null;
        transform(page("<<< >>> ==="));
        assertEquals("no line is sure enough to translate", Integer.valueOf(3), error);
        error = null;
        // Removing the active network makes the next transform report error code 8.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        transform(page("hello world"));
        assertEquals(Integer.valueOf(8), error);
    }

    @Test
    public void pricesAreConvertedWithTheServersRates() throws Exception {
        // A new handler starts from its built-in rates.
        ExchangeRateHandler rates = new ExchangeRateHandler(context);
        assertEquals("built-in rate before the update", "¥637.15元", rates.dealWithText("$100", false));
        assertEquals("a yen sign without an amount", "¥", rates.dealWithText("¥", true));
        // checkUpdate runs in the background, so the loop waits until the converted price differs
        // from the built-in result, or 10 s pass.
        rates.checkUpdate();
        for (long end = System.currentTimeMillis() + 10000; "¥637.15元".equals(rates.dealWithText("$100", false))
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("¥710.00元", rates.dealWithText("$100", false));
        // A won amount converts only once the server's rates have been loaded.
        assertEquals("won needs the named rate of the server", "¥5.20元", rates.dealWithText("1000원", false));
        // Text with no price in it comes back unchanged.
        assertEquals("menu", rates.dealWithText("menu", false));
    }
}
