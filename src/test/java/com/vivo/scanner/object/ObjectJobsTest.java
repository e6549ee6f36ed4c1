/*
 * Tests object recognition from photo to result screen, and then the result list's cards, divider
 * and swipe removal. A drawn photo goes through the shared pick and crop helpers, and the test
 * reads which result screen the returned intent targets. Other tests build ObjectResultActivity
 * from prepared entries parsed by JsonUtils or Gson. They read each card through the title helper,
 * which binds a row and clicks its detail button, and then check the link that was opened. setUp
 * registers a browser for https links, and tearDown resets Glide between tests.
 */
package com.vivo.scanner.object;

import static com.vivo.scanner.StartEnv.await;
import static com.vivo.scanner.question.QuestionJobsTest.crop;
import static com.vivo.scanner.question.QuestionJobsTest.pick;
import static com.vivo.scanner.question.QuestionJobsTest.start;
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
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.object.adapter.SwipeDeleteCallback;
import com.vivo.scanner.object.card.BaseEntry;
import com.vivo.scanner.object.card.LampBean;
import com.vivo.scanner.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Object recognition (107): a photo's card, no card for an even photo, and the cards' rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ObjectJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartEnv.prepare();
        // the browser that detail links open in
        StartEnv.install("com.vivo.browser", StartEnv.view("https"));
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * An 800 by 600 white bitmap; with the flag set it gets a red circle of radius 220 in the
     * middle, and without it the photo is plain white.
     */
    private static Bitmap photo(boolean withApple) {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint red = new Paint(Paint.ANTI_ALIAS_FLAG);
        red.setColor(Color.rgb(220, 30, 30));
        if (withApple) {
            canvas.drawCircle(400, 300, 220, red);
        }
        return bitmap;
    }

    /**
     * Creates and binds a row directly, without waiting for layout, then clicks its detail button,
     * so any link it opens can be read from the started activities.
     */
    private static String title(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        TextView title = holder.itemView.findViewById(R.id.title_common_textView);
        holder.itemView.findViewById(R.id.common_detail_button).performClick();
        return title.getText().toString();
    }

    @Test
    public void anObjectPhotoOpensItsCardAndAnEvenPhotoNone() throws Exception {
        Activity capture = start(107);
        Intent result = crop(pick(capture, photo(true)));
        assertEquals(ObjectResultActivity.class.getName(), result.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ObjectResultActivity.class, result).setup().get();
        // Entry rows are read one position down from their list index, so the single recognized
        // card is at position 1.
        assertEquals("red object", title(screen.findViewById(R.id.recyclerView), 1));
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://nature.example/"));

        // A plain white photo gives an intent for NoResultActivity instead of a result list.
        Intent none = crop(pick(capture, photo(false)));
        assertEquals(NoResultActivity.class.getName(), none.getComponent().getClassName());
    }

    @Test
    public void eachCardKindShowsItsTitleAndOpensItsLink() throws Exception {
        // Each card kind keeps its link under a different key, such as detailUrl, detail, url,
        // detailToH5 or h5NavUrl, and the lenient JSONObject parser accepts the unquoted keys and
        // single quotes.
        String[] cards = {
            "{typeId:2001, name:'Fern', detailUrl:'https://a.example/fern'}",
            "{typeId:2005, name:'Song', detail:'https://a.example/song'}",
            "{typeId:6, movieName:'Film', detailUrl:'https://a.example/film'}",
            "{typeId:21, name:'Person', url:'https://a.example/person'}",
            "{typeId:2006, name:'Car', detailToH5:'https://a.example/car'}",
            "{typeId:3, entity:'Old Bridge', address:'River Road 1', h5NavUrl:'https://a.example/spot'}",
            "{typeId:20, title:'Book', url:'https://a.example/book'}",
            "{typeId:2007, name:'Brand', detailToH5:'https://a.example/brand'}",
        };
        ArrayList<BaseEntry> entries = new ArrayList<>();
        for (String card : cards) {
            entries.add(JsonUtils.getEntryFromJson(new JSONObject(card)));
        }
        // The lamp entry comes from the Gson path and not from JsonUtils, and it is appended as
        // the ninth entry.
        entries.addAll(new Gson().fromJson("{res:{list:[{name:'Oil lamp', summary:'Oil pressure is low'}]}}",
                LampBean.class).getRes().getList());
        Intent intent = new Intent(app, ObjectResultActivity.class).putExtra("data", entries);
        Activity screen = Robolectric.buildActivity(ObjectResultActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        String[] titles = {"Fern", "Song", "Film", "Person", "Car", "Old Bridge", "Book", "Brand"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(list, i + 1));
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(titles[i], cards[i].replaceAll(".*'(https://[^']+)'.*", "$1"), open == null ? null : open.getDataString());
        }
        // The lamp entry, ninth in the list, is read at position 9.
        assertEquals("Oil lamp", title(list, 9));
    }

    @Test
    public void theDividerFillsTheGapBelowACard() throws Exception {
        ArrayList<BaseEntry> entries = new ArrayList<>();
        entries.add(JsonUtils.getEntryFromJson(new JSONObject("{typeId:20, title:'First', url:'https://a.example/1'}")));
        Intent intent = new Intent(app, ObjectResultActivity.class).putExtra("data", entries);
        RecyclerView list = Robolectric.buildActivity(ObjectResultActivity.class, intent).setup().visible().get()
                .findViewById(R.id.recyclerView);
        await("the cards", () -> list.getChildCount() > 0);
        float[] strip = new float[4];
        // The Canvas subclass only records the last rectangle drawn, so the test gets the strip
        // the decoration paints without drawing anything.
        list.getItemDecorationAt(0).onDraw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                strip[0] = left;
                strip[1] = top;
                strip[2] = right;
                strip[3] = bottom;
            }
        }, list, null);
        View card = list.getChildAt(list.getChildCount() - 1);
        int gap = app.getResources().getDimensionPixelSize(R.dimen.card_object_item_margin);
        // The strip must start right below the last card's bottom margin and be the card margin
        // dimension tall, across the full list width.
        int below = card.getBottom() + ((RecyclerView.LayoutParams) card.getLayoutParams()).bottomMargin;
        assertEquals(below, strip[1], 0);
        assertEquals(below + gap, strip[3], 0);
        assertEquals(list.getWidth(), strip[2] - strip[0], 0);
    }

    @Test
    public void swipingACardAwayShiftsTheRestAndTheLastOneClosesTheList() throws Exception {
        ArrayList<BaseEntry> entries = new ArrayList<>();
        entries.add(JsonUtils.getEntryFromJson(new JSONObject("{typeId:20, title:'First', url:'https://a.example/1'}")));
        entries.add(JsonUtils.getEntryFromJson(new JSONObject("{typeId:20, title:'Second', url:'https://a.example/2'}")));
        Intent intent = new Intent(app, ObjectResultActivity.class).putExtra("data", entries);
        Activity screen = Robolectric.buildActivity(ObjectResultActivity.class, intent).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        SwipeDeleteCallback swipe = new SwipeDeleteCallback((com.vivo.scanner.object.adapter.ObjectAdapter) adapter);
        await("the cards", () -> list.findViewHolderForAdapterPosition(1) != null);
        // Position 1 holds the first entry, so this swipe removes "First".
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), 4);
        // Waits for the removal to be laid out, so position 1 now holds the card that was below
        // it.
        await("the shift", () -> list.findViewHolderForAdapterPosition(1) != null && !list.isComputingLayout());
        View card = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Second", ((TextView) card.findViewById(R.id.title_common_textView)).getText().toString());
        card.findViewById(R.id.common_detail_button).performClick();
        assertEquals("https://a.example/2", shadowOf(screen).getNextStartedActivity().getDataString());
        // Swiping the only card left makes the screen finish.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), 4);
        assertTrue(screen.isFinishing());
    }
}
