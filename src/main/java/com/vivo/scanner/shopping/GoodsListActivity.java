/*
 * Lists every item of the ProductsBean passed under the "data" extra in a two-column grid, drawn
 * by GoodsAdapter. initData must run before initViews because the adapter is created with the
 * loaded items. SpacingDecoration makes the three horizontal gaps equal and gives the first and
 * last rows wider outer gaps. The album flag read from the intent is exposed through isFromAlbum,
 * which GoodsAdapter reads when it traces clicks.
 */
package com.vivo.scanner.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.vivo.scanner.R;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.scanner.util.ScreenUtils;

import java.util.ArrayList;

public class GoodsListActivity extends Activity {
    private ImageView backButton;

    private RecyclerView recyclerView;

    private ResultBean.DataBean.ProductsBean product;

    private ArrayList<ResultBean.DataBean.ProductsBean.ItemsBean> items;

    private long lastResumeTime;
    /**
     * Package-private and false unless the intent's "fromAlbum" extra is true.
     */
    boolean fromAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        initData();
        initViews();

    }

    private void initData() {
        Intent intent = getIntent();
        product = (ResultBean.DataBean.ProductsBean) intent.getSerializableExtra("data");
        items = (ArrayList<ResultBean.DataBean.ProductsBean.ItemsBean>) product.getItems();
        fromAlbum = intent.getBooleanExtra("fromAlbum",false);
        DataCollector.getInstance().traceEvent("022|001|28|039", ReportParams.fromParam(), ReportParams.typeParam(fromAlbum), ReportParams.rtNdParam("1"));
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.goods_back);
        recyclerView = (RecyclerView) findViewById(R.id.goodslist);
        GoodsAdapter goodsAdapter = new GoodsAdapter(items, this);
        recyclerView.setAdapter(goodsAdapter);
        recyclerView.addItemDecoration(new SpacingDecoration());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // GoodsAdapter does not override getItemViewType, so every position reports type 0 and
        // takes one of the two columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one column, any other type spans the full row
                return recyclerView.getAdapter().getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {
        Context context;
        int position;
        int leftMargin;
        int rightMargin;
        int topMargin;
        int bottomMargin;
        int spacing;
        int itemCount;
        public SpacingDecoration() {
            context = GoodsListActivity.this;
            // Splits the width left over after two images into three equal gaps. For example, a
            // 1080 px screen with 480 px images gives (1080 - 960) / 3 = 40 px.
            spacing = (ScreenSize.getWidth() - getResources().getDimensionPixelOffset(R.dimen.goods_image_view_width) * 2)/3;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            // These fields are scratch values that are overwritten on every call, since one
            // decoration instance serves all items.
            position = parent.getChildAdapterPosition(view);
            itemCount = parent.getAdapter().getItemCount();
            // Positions 0 and 1 form the first row, which gets 8 dp above and 4 dp below.
            if (position == 0 || position == 1) {
                topMargin = ScreenUtils.dp2px(context, 8);
                bottomMargin = ScreenUtils.dp2px(context, 4);
            } else if (position == itemCount - 1 || (position == itemCount - 2 && itemCount % 2 == 0)){
                topMargin = ScreenUtils.dp2px(context, 4);
                bottomMargin = ScreenUtils.dp2px(context, 8);
            } else {
                topMargin = ScreenUtils.dp2px(context, 4);
                bottomMargin = ScreenUtils.dp2px(context, 4);
            }
            // Even positions are in the left column. Each column gets the full gap on its outer
            // side and half on its inner side, so the two halves meet to form one full gap in the
            // middle.
            if (position % 2 == 0) {
                leftMargin = spacing;
                rightMargin = spacing / 2;
            } else {
                leftMargin = spacing / 2;
                rightMargin = spacing;
            }

            outRect.set(leftMargin, topMargin, rightMargin, bottomMargin);
        }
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

    public boolean isFromAlbum() {
        return fromAlbum;
    }
}
