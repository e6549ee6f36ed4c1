/*
 * Lists recognition results, received as a serialized list of BaseEntry, in a RecyclerView with
 * swipe-to-delete, and opens a detail link for a tapped card. onCreate runs setupViews, loadData
 * and bindAdapterCallbacks in that order. The adapter exists only when loadData found entries;
 * otherwise no callbacks are bound. The first row acts as a header: item taps subtract 1 to index
 * entries, and adjustHeight sizes that row so the cards below fill the screen. Closing by header
 * touch, by scrolling to the bottom or by removing the last card reports an event, and every
 * finish slides out.
 */
package com.vivo.scanner.object;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.object.adapter.ObjectAdapter;
import com.vivo.scanner.object.adapter.SwipeDeleteCallback;
import com.vivo.scanner.object.card.AnimalPlantEntry;
import com.vivo.scanner.object.card.BaseEntry;
import com.vivo.scanner.object.card.BookEntry;
import com.vivo.scanner.object.card.BrandEntry;
import com.vivo.scanner.object.card.CarEntry;
import com.vivo.scanner.object.card.FilmEntry;
import com.vivo.scanner.object.card.MusicEntry;
import com.vivo.scanner.object.card.PersonEntry;
import com.vivo.scanner.object.card.SpotEntry;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.widget.OverScrollLayout;
import com.vivo.scanner.widget.DividerItemDecoration;

import java.lang.reflect.Field;
import java.util.List;

public class ObjectResultActivity extends Activity {
    private RecyclerView recyclerView;
    private OverScrollLayout scrollLayout;
    private ObjectAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<BaseEntry> entries;
    /**
     * Makes the header touch report its event only once per screen, even if touched again before
     * finishing.
     */
    private boolean hasReported = false;
    /**
     * Read in loadData and passed to typeParam when a detail link is reported.
     */
    private boolean fromAlbum = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_object_result);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        setupViews();
        loadData();
        bindAdapterCallbacks();
    }

    private void setupViews() {
        scrollLayout = (OverScrollLayout) findViewById(R.id.root_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Cuts the fling limit to one sixth by integer division, e.g. 8000 becomes 1333.
        setMaxFlingVelocity(recyclerView, recyclerView.getMaxFlingVelocity() / 6);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // Spaces the cards by the item margin dimension with a transparent color, so only the gap
        // shows.
        DividerItemDecoration decoration = new DividerItemDecoration(this, 1,
                (int) getResources().getDimension(R.dimen.card_object_item_margin),
                getResources().getColor(android.R.color.transparent));
        recyclerView.addItemDecoration(decoration);
    }

    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            fromAlbum = getIntent().getBooleanExtra("fromAlbum", false);
            // Stays null when the extra is absent. In that case no adapter is created, the list
            // stays empty and bindAdapterCallbacks returns early.
            entries = (List<BaseEntry>) intent.getSerializableExtra("data");
            if (entries != null && entries.size() > 0) {
                Logger.debug("ObjectResultActivity", "receive entry: " + entries);
                Logger.debug("ObjectResultActivity", "bindAdapter item count: " + entries.size());
                adapter = new ObjectAdapter(entries, this);
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(0);
                // Swipes reach the adapter through this callback; removals come back through
                // setItemRemovedListener.
                SwipeDeleteCallback callback = new SwipeDeleteCallback(adapter);
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(recyclerView);

                // Added only when there is data, since the listener reads getChildAt(0).
                addLayoutListener();
            }
        }
    }

    private void addLayoutListener() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The scroll range minus the first row is the height of everything below it, e.g.
                // 2000 − 600 = 1400.
                int height = recyclerView.computeVerticalScrollRange() - recyclerView.getChildAt(0).getHeight();
                adjustHeight(height);
            }
        });
    }

    /**
     * Sizes the first row and the scroll layout from the height of the cards below it.
     * contentHeight is the content area minus the status bar. actualBottomHeight is the absolute
     * gap between the bottom-margin dimension and the navigation bar. actualHeightOffset is the
     * room left under a header of the fixed dimension. Example: content 2000 and header 700 give
     * an offset of 1300, so a height of 1400 takes the first branch.
     */
    private void adjustHeight(int heightToJustify) {
        View firstCard = recyclerView.getChildAt(0);
        Logger.debug("ObjectResultActivity", "view height: " + firstCard.getHeight());
        int contentHeight = DisplayUtil.getContentHeight(ObjectResultActivity.this) - DisplayUtil
                .getStatusBarHeight(ObjectResultActivity.this);
        int actualBottomHeight =
                Math.abs((int) getResources().getDimension(R.dimen.ai_scan_card_margin_bottom)
                        - DisplayUtil.getNavigationBarHeight(ObjectResultActivity.this));
        int actualHeightOffset = (int) (contentHeight - getResources().getDimension
                (R.dimen.ai_scan_object_header_view_height));
        Logger.debug("ObjectResultActivity", "height: " + heightToJustify + " actual_height_offset=" + actualHeightOffset);
        if (heightToJustify > actualHeightOffset) {
            // When the cards below don't fit, the first row is pinned to the header dimension and
            // the list gets the bottom margin.
            scrollLayout.setViewHeight(actualHeightOffset);
            RecyclerView.LayoutParams firstCardParams = (RecyclerView.LayoutParams) (firstCard
                    .getLayoutParams());
            firstCardParams.height = (int) getResources().getDimension(R.dimen.ai_scan_object_header_view_height);
            firstCard.setLayoutParams(firstCardParams);
            // Casting here relies on the RecyclerView's parent being a LinearLayout.
            LinearLayout.LayoutParams recyclerviewParams
                    = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerviewParams.bottomMargin = actualBottomHeight;
            recyclerView.setLayoutParams(recyclerviewParams);
        } else {
            // When the cards fit, the first row is stretched so that it and the cards fill the
            // content. Example: 2000 − 900 − 40 + 20 gives a first row of 1080.
            scrollLayout.setViewHeight(heightToJustify);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) (firstCard.getLayoutParams());
            params.height = contentHeight - heightToJustify - actualBottomHeight +
                    (int) getResources().getDimension(R.dimen.card_object_item_margin);
            firstCard.setLayoutParams(params);
        }
    }

    private void bindAdapterCallbacks() {
        if (adapter == null) {
            return;
        }
        adapter.setItemClickListener(new ObjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The row index minus 1 is the entries index, so row 1 opens entries[0].
                int currentpos = recyclerView.getChildPosition(view);
                jumpToDetail(currentpos - 1);
            }
        });
        adapter.setItemRemovedListener(new ObjectAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(int position) {
                Logger.debug("ObjectResultActivity", "item: " + adapter.getItemCount());
                // A count of 1 means only the header row is left, so the screen reports and
                // closes.
                if (adapter.getItemCount() == 1) {
                    DataCollector.getInstance().traceEvent("011|002|28|039", ReportParams.fromParam());
                    finish();
                } else if (adapter.getItemCount() == 2) {
                    // With two rows left, this re-runs adjustHeight using the remaining card plus
                    // two item margins, e.g. 500 + 2×20 = 540.
                    View child = recyclerView.getChildAt(1);
                    int height = child.getHeight() + (int) getResources().getDimension(R.dimen
                            .card_object_item_margin) * 2;
                    adjustHeight(height);
                }
            }
        });
        adapter.setDetailClickListener(new ObjectAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClick(int position) {

                // The adapter's position is used directly as the entries index.
                jumpToDetail(position);
            }
        });

        adapter.setHeaderTouchListener(new ObjectAdapter.OnHeaderTouchListener() {
            @Override
            public void onHeaderTouch(View view) {
                if (!hasReported) {
                    hasReported = true;
                    DataCollector.getInstance().traceEvent("011|002|28|039", ReportParams.fromParam());

                }
                finish();
            }
        });
        scrollLayout.setOnScrollToBottomListener(new OverScrollLayout.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {

                // Unlike the header touch, this reports each time it fires.
                DataCollector.getInstance().traceEvent("011|002|28|039", ReportParams.fromParam());
                finish();
            }
        });
    }

    /**
     * getDeclaredField is looked up on the runtime class. If recyclerView is a subclass, the field
     * is not found, the exception is printed and the default limit stays.
     */
    public void setMaxFlingVelocity(RecyclerView recyclerView, int velocity) {
        Logger.debug("danger", "max: " + recyclerView.getMaxFlingVelocity());
        // RecyclerView has no setter for its fling limit, so the private field is set directly
        try {
            Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recyclerView, velocity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        ObjectResultActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Card-type reporting state is reset only once the screen is destroyed, not on finish.
        ReportParams.resetCardType();
    }

    /**
     * Picks the link according to the entry's subtype. An entry of no listed subtype leaves the
     * link empty, and nothing is reported or opened.
     */
    private void jumpToDetail(int position) {
        Logger.debug("ObjectResultActivity", "recyclerView height: " + recyclerView.getHeight());
        if (entries != null && entries.size() > 0) {
            BaseEntry entry = entries.get(position);
            String link = "";
            boolean shouldJumpBaidu=false;

            // Only animal/plant and person entries set shouldJumpBaidu; the rest always go to the
            // browser.
            if (entry instanceof AnimalPlantEntry) {
                link = ((AnimalPlantEntry) entry).getDetailUrl();
                shouldJumpBaidu=true;
            } else if (entry instanceof MusicEntry) {
                link = ((MusicEntry) entry).getPlayUrl();
            } else if (entry instanceof FilmEntry) {
                link = ((FilmEntry) entry).getFilmDetailUrl();
            } else if (entry instanceof PersonEntry) {
                link = ((PersonEntry) entry).getPersonSummaryUrl();
                shouldJumpBaidu = true;
            } else if (entry instanceof CarEntry) {
                link = ((CarEntry) entry).getDetailToH5();
            } else if (entry instanceof SpotEntry) {
                link = ((SpotEntry) entry).getDetailToH5();
            } else if (entry instanceof BookEntry) {
                link = ((BookEntry) entry).getBookDetailUrl();
            } else if (entry instanceof BrandEntry) {
                link = ((BrandEntry) entry).getDetailToH5();
            }
            if (!TextUtils.isEmpty(link)) {
                // The click is reported before opening, with the link included in the content
                // parameter.
                DataCollector.getInstance().traceEvent("002|004|01|039",
                        ReportParams.fromParam(),
                        ReportParams.pageScanParam("10"),
                        ReportParams.typeParam(fromAlbum),
                        ReportParams.cardTypeParam(),
                        ReportParams.contentParam("botton_name=" + "查看详情&Jump_link=" + link));
                // Opening failures are logged and swallowed, so a bad link does not crash the
                // screen.
                try {
                    if (shouldJumpBaidu&&AppUtils.isBaiduSearchInstalled()) {
                        AppUtils.openInBaiduSearch(link, this);
                    } else {
                        AppUtils.openInBrowser(link, this);
                    }
                } catch (Exception e) {
                    Logger.debug("ObjectResultActivity", "jump exception");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same return path as NoResultActivity: reopens CaptureActivity with inner_intent, closes,
        // then reports.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("inner_intent", true);
        startActivity(intent);
        finish();
        ReportParams.reportTextEvent(107, "2");
    }
}
