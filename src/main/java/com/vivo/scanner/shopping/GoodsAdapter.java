/*
 * Binds a list of shopping result items to grid cells, each showing a Glide-loaded thumbnail, the
 * title, a prefixed price and an optional tag. Tapping a cell does something only when the
 * adapter's context is a GoodsListActivity. It then traces a click event and opens the item's app
 * link in the item's package if some activity resolves it, or else opens the web link in a
 * browser. The adapter keeps the caller's list reference and context. reportBottomClick casts that
 * context to GoodsListActivity to read its album flag.
 */
package com.vivo.scanner.shopping;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;

import java.util.ArrayList;

public class GoodsAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ResultBean.DataBean.ProductsBean.ItemsBean> items;
    /**
     * The list is stored as given, not copied, so the caller and the adapter share one list and
     * getItemCount always reads its current size.
     */
    public GoodsAdapter(ArrayList<ResultBean.DataBean.ProductsBean.ItemsBean> list, Context context) {
        items = list;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_goods_item_layout, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ResultBean.DataBean.ProductsBean.ItemsBean item = items.get(position);
        GoodsViewHolder vh = (GoodsViewHolder) holder;
        // Placeholder and error use the same drawable, so a loading and a failed thumbnail look
        // alike; only the decoded resource is cached on disk.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.big_load_error).error(R.drawable.big_load_error)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(item.getThumbnail()).apply(options).into(vh.icon);
        vh.title.setText(item.getTitle());
        // The price shown is the prefix string resource followed directly by the raw price text
        // from the item.
        String price = context.getResources().getText(R.string.card_prefix_price) + item.getPrice();
        vh.price.setText(price);
        // Both branches set the text because holders are recycled; without the empty-string branch
        // a cell with no tag would keep the tag of the item bound to it before.
        if (item.getTag() != null ) {
            vh.origin.setText(item.getTag());
        } else {
            vh.origin.setText("");
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check also guards the casts to GoodsListActivity in the browser fallback
                // and in reportBottomClick.
                if (context instanceof GoodsListActivity) {
                    // An item without an app link goes to the web page.
                    Uri uri = TextUtils.isEmpty(item.getDetailToApp()) ? null : Uri.parse(item.getDetailToApp());
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // With no app link the data is null, and the uri check below sends the tap to
                    // the browser instead.
                    intent.setData(uri);
                    // Restricting the intent to the item's package means resolveActivity only
                    // succeeds when that package has an activity able to view the link.
                    intent.setPackage(item.getPackageName());
                    // Open in the shop app if installed, otherwise fall back to the web page
                    if (uri != null && intent.resolveActivity(context.getPackageManager()) != null) {
                        // The traced jump link is the package name when the app opens, and the web
                        // link when the browser opens.
                        reportBottomClick(item.getPackageName());
                        context.startActivity(intent);
                    } else {
                        reportBottomClick(item.getDetailToH5());
                        AppUtils.openInBrowser(item.getDetailToH5(), (GoodsListActivity) context);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once per holder, so binding does not search the layout again
     * for each item.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView icon;
        private TextView title;
        private TextView price;
        private TextView origin;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.single_good_icon);
            title =(TextView) itemView.findViewById(R.id.single_good_title);
            price =(TextView) itemView.findViewById(R.id.single_good_price);
            origin = (TextView) itemView.findViewById(R.id.single_good_origin);
        }
    }

    /**
     * Traces content such as "botton_name=商品&Jump_link=<link>" with page scan value "6" and the
     * list activity's album flag; only call it while the context is a GoodsListActivity.
     */
    private void reportBottomClick(String jumpLink) {
        String content = "botton_name=" + "商品" + "&" + "Jump_link=" + jumpLink;
        DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(), ReportParams.pageScanParam("6"),ReportParams.typeParam(((GoodsListActivity) context).isFromAlbum()), ReportParams.contentParam(content));
    }
}
