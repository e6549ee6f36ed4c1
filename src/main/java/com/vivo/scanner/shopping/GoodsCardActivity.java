/*
 * Shows up to three products from the ProductsBean passed under the "data" extra as cards,
 * followed by a "show more" link that opens GoodsListActivity with the same product and album
 * flag. onCreate has to call initViews, then initData, then addGoodsCards, because the cards need
 * both the container and the item list. The screen closes when the over-scroll layout reports a
 * scroll to the bottom or the head view is tapped. Every close goes through the overridden finish,
 * which sets RESULT_OK. Card taps open the shop app when it can handle the link and fall back to
 * the web page, tracing a click event either way.
 */
package com.vivo.scanner.shopping;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.widget.OverScrollLayout;
import com.vivo.scanner.widget.RoundRectImageView;

import java.util.ArrayList;

public class GoodsCardActivity extends Activity {
    /**
     * Holds the time of the last onResume in milliseconds, and 0 while the activity is paused.
     */
    private long lastResumeTime = 0L;

    private LinearLayout container;

    private OverScrollLayout rootLayout;

    private ResultBean.DataBean.ProductsBean product;

    private ArrayList<ResultBean.DataBean.ProductsBean.ItemsBean> items;
    /**
     * Stays false when the launching intent carries no "fromAlbum" extra.
     */
    private boolean fromAlbum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_card);
        initViews();
        initData();
        addGoodsCards();
    }

    private void initViews() {
        rootLayout = (OverScrollLayout) findViewById(R.id.goods_card_root_layout);
        container = (LinearLayout) findViewById(R.id.goods_container);
        // Runs once after the cards and link are laid out, then removes itself so that later
        // layouts do not change the value. For example, a 1200 px container gives an over-scroll
        // distance of 600 px.
        container.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Half of the laid-out card height is used as the over-scroll distance
                        int contentHeight = container.getHeight();
                        rootLayout.setViewHeight(contentHeight / 2);
                    }
                });
        // Dragging past the bottom closes the cards the same way as tapping the head view.
        rootLayout.setOnScrollToBottomListener(new OverScrollLayout.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                finish();
            }
        });
        findViewById(R.id.goods_card_head_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Every close path here, including over-scroll, head tap and back press, goes through this
        // override, so the caller always receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    private void initData() {
        Intent intent = getIntent();
        // The launcher must put a ProductsBean under "data"; the card list is read straight from
        // its items.
        product = (ResultBean.DataBean.ProductsBean) intent.getSerializableExtra("data");
        items = (ArrayList<ResultBean.DataBean.ProductsBean.ItemsBean>) product.getItems();
        fromAlbum = intent.getBooleanExtra("fromAlbum",false);
        // Traces the page view with rtNd value "0", while the list screen traces "1".
        DataCollector.getInstance().traceEvent("022|001|28|039", ReportParams.fromParam(), ReportParams.typeParam(fromAlbum),  ReportParams.rtNdParam("0"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastResumeTime = 0L;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not just close the cards: it traces an event, reopens CaptureActivity marked
        // as an inner intent, and then finishes with RESULT_OK.
        ReportParams.reportTextEvent(102, "2");
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("inner_intent", true);
        startActivity(intent);
        finish();
    }

    private void addGoodsCards() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // At most three cards are built, fewer if the list is shorter; an empty list leaves only
        // the "show more" link.
        for (int i = 0; i < 3 && i < items.size(); i++) {
            final ResultBean.DataBean.ProductsBean.ItemsBean item = items.get(i);
            View v = inflater.inflate(R.layout.single_good_card_layout, container, false);
            RoundRectImageView imageView = (RoundRectImageView) v.findViewById(R.id.single_good_icon);
            TextView title = (TextView) v.findViewById(R.id.single_good_title);
            TextView price = (TextView) v.findViewById(R.id.single_good_price);
            TextView tag = (TextView) v.findViewById(R.id.single_good_tag);
            title.setText(item.getTitle());
            price.setText(getResources().getText(R.string.card_prefix_price) +  item.getPrice());
            // No else branch is needed because each card is freshly inflated, so the tag view
            // starts from the layout's own text.
            if (item.getTag() != null) {
                tag.setText(item.getTag());
            }

            // Only a placeholder is set here, unlike the list adapter, which also sets an error
            // drawable.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.middle_load_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(this).load(item.getThumbnail()).apply(options).into(imageView);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item without an app link goes to the web page.
                    Uri uri = TextUtils.isEmpty(item.getDetailToApp()) ? null : Uri.parse(item.getDetailToApp());
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    intent.setPackage(item.getPackageName());
                    // Open in the shop app if installed, otherwise fall back to the web page
                    if (uri != null && intent.resolveActivity(getPackageManager()) != null) {
                        reportBottomClick(item.getPackageName());
                        startActivity(intent);
                    } else {
                        reportBottomClick(item.getDetailToH5());
                        AppUtils.openInBrowser(item.getDetailToH5(),GoodsCardActivity.this);
                    }
                }
            });
            container.addView(v);
        }
        // The link is built in code and appended after the cards at full width, so it always sits
        // below the last card.
        TextView viewMoreLink = new TextView(this);
        viewMoreLink.setText(R.string.show_more);
        viewMoreLink.setTextColor(getColorStateList(R.color.ai_scan_button_text_selector));
        viewMoreLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.access_link_text_size_card));
        viewMoreLink.setGravity(Gravity.CENTER);
        container.addView(viewMoreLink, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The margins are set after addView because the container converts the plain layout params
        // into its own margin-capable params; the cast depends on that step.
        ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) viewMoreLink.getLayoutParams();
        int margin = getResources().getDimensionPixelOffset(R.dimen.card_normal_margin);
        llp.setMargins(0, margin, 0, margin);
        viewMoreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null link makes reportBottomClick record the "查看更多" button name instead of a
                // product jump.
                reportBottomClick(null);
                Intent intent = new Intent(GoodsCardActivity.this, GoodsListActivity.class);
                intent.putExtra("fromAlbum", fromAlbum);
                intent.putExtra("data", product);
                startActivity(intent);
            }
        });

    }

    /**
     * A non-empty link gives "botton_name=商品&Jump_link=<link>", while null or empty gives
     * "botton_name=查看更多"; both are traced with page scan value "5" and this screen's album flag.
     */
    private void reportBottomClick(String jumpLink) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(jumpLink)) {
            sb.append("botton_name=" + "商品" + "&" + "Jump_link=" + jumpLink);
        } else {
            sb.append("botton_name=" + "查看更多");
        }
        DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(), ReportParams.pageScanParam("5"),ReportParams.typeParam(fromAlbum), ReportParams.contentParam(sb.toString()));
    }
}
