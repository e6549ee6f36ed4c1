/*
 * Drives the shopping flow end to end under Robolectric. The scan screen is switched to its third
 * tab, and the helpers pick and crop turn a drawn product picture into the intent that opens the
 * goods-card screen. A click on the card and a click on the list item are both checked to start
 * the same browser page. The browser package is installed with an https view filter first, so the
 * card's link is sent to that package. Glide is torn down after the test so its singleton does not
 * carry over.
 */
package com.vivo.scanner.shopping;

import static com.vivo.scanner.question.QuestionJobsTest.crop;
import static com.vivo.scanner.StartEnv.await;
import static com.vivo.scanner.StartEnv.install;
import static com.vivo.scanner.question.QuestionJobsTest.pick;
import static com.vivo.scanner.scanqr.QrScanTest.text;
import static com.vivo.scanner.StartEnv.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.widget.ModeIndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Shopping: a product picture from the gallery, its goods card, the list, a shop's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ShoppingTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void aProductPictureFindsGoodsThatOpenInTheBrowser() throws Exception {
        // the shopping mode's bubbles animate for ever
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        StartEnv.prepare();
        StartEnv.consent();
        install("com.vivo.browser", view("https"));
        // A 900 by 600 white picture with the product's name drawn in 90 px text at (200, 330);
        // the goods card's title must contain that name.
        Bitmap product = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        product.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(90);
        new Canvas(product).drawText("TEA CUP", 200, 330, paint);

        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ((ModeIndicatorView) capture.findViewById(R.id.model_menu_container)).snapToTab(2, false);
        // Tab 2 is the third mode in the shell's title order, Shopping; the title switching to the
        // shopping tip shows the mode is active before the picture is picked.
        await("the shopping mode", () -> text(capture, R.id.title_textView).equals(app.getString(R.string.pailigou_tips)));
        // The intent built from the picture by pick and crop opens the goods-card screen directly,
        // without going through a started intent.
        Activity card = Robolectric.buildActivity(GoodsCardActivity.class, crop(pick(capture, product))).setup().get();
        ViewGroup goods = card.findViewById(R.id.goods_container);
        // one goods card, then "show more"
        assertEquals(2, goods.getChildCount());
        assertTrue(text(goods.getChildAt(0), R.id.single_good_title).contains("TEA CUP"));
        goods.getChildAt(0).performClick();
        // The card's click starts an intent for the installed browser package; its URL is kept so
        // the list's click can be compared with it later.
        Intent page = shadowOf(card).getNextStartedActivity();
        assertEquals("com.vivo.browser", page.getPackage());
        assertTrue(page.getDataString().startsWith("https://shop.example/item/"));

        goods.getChildAt(1).performClick();
        // The "show more" click is the card screen's next started intent, and it builds the list
        // screen.
        Activity list = Robolectric.buildActivity(GoodsListActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        RecyclerView grid = list.findViewById(R.id.goodslist);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The grid is measured and laid out by hand so the RecyclerView creates its child views
        // before getChildAt; 720 px is the 360 dp width at xhdpi's factor of two.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1200);
        grid.getChildAt(0).performClick();
        // The list item and the goods card must lead to the same page address.
        assertEquals(page.getDataString(), shadowOf(list).getNextStartedActivity().getDataString());
    }
}
