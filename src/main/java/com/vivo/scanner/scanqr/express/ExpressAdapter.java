/*
 * Shows the trace steps of an ExpressBean as a RecyclerView timeline, with the newest step first.
 * setData stores the bean and its trace list, then triggers a full rebind. onCreateViewHolder
 * inflates express_item into a LogisticsViewHolder that caches its child views, and
 * onBindViewHolder maps each adapter position onto the list in reverse order. The top row is
 * styled as the latest step and shows the bean's status text, while the bottom row hides its
 * connecting line. setData must run before the top row is bound, because that row reads
 * expressBean.
 */
package com.vivo.scanner.scanqr.express;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.express.ExpressBean.FullTraceDetailBean;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExpressAdapter extends RecyclerView.Adapter {
    private String tag = null;
    private ExpressBean expressBean;
    /**
     * Starts empty, so getItemCount returns 0 before setData. setData then replaces it with the
     * list object the bean returns.
     */
    private ArrayList<FullTraceDetailBean> traceDetails = new ArrayList<>();
    private Set<Integer> selectedPositions = new HashSet<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    public ExpressAdapter(Context context) {
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself. The parent is still
     * passed so the root layout params of express_item are applied.
     */
    public LogisticsViewHolder inflateItem(ViewGroup parent, int viewType) {
        Logger.d("LogisticsAdapter", "onCreateViewHolder");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.express_item, parent, false);
        return new LogisticsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LogisticsViewHolder mLogisticsViewHolder = (LogisticsViewHolder) holder;

        Logger.d("LogisticsAdapter", "onBindViewHolder i=" + position);
        // 列表按时间倒序显示，最新一条在顶部
        FullTraceDetailBean traceBean = traceDetails.get(traceDetails.size() - 1 - position);
        // The date and time columns are both cut from the same time string, using two formatDate
        // patterns.
        mLogisticsViewHolder.dateView.setText(AppUtils.formatDate(traceBean.getTime(), "MM-dd"));
        mLogisticsViewHolder.timeView.setText(AppUtils.formatDate(traceBean.getTime(), "HH:mm"));
        mLogisticsViewHolder.detailView.setText(traceBean.getDesc());
        // Position 0 shows the last list element, which is the newest step. For example, with 3
        // steps position 0 binds index 2 and position 2 binds index 0. Both branches set every
        // color and visibility, because a recycled holder keeps the previous row's state.
        if (position == 0) {
            mLogisticsViewHolder.statusView.setText(expressBean.getStatusDesc());
            mLogisticsViewHolder.statusView.setVisibility(View.VISIBLE);
            mLogisticsViewHolder.iconView.setImageResource(R.drawable.logistics_latest);
            mLogisticsViewHolder.dateView.setTextColor(Color.BLACK);
            mLogisticsViewHolder.timeView.setTextColor(Color.BLACK);
            mLogisticsViewHolder.statusView.setTextColor(Color.BLACK);
            mLogisticsViewHolder.detailView.setTextColor(Color.BLACK);
            mLogisticsViewHolder.line2View.setVisibility(View.GONE);
        } else {
            mLogisticsViewHolder.statusView.setVisibility(View.GONE);
            mLogisticsViewHolder.iconView.setImageResource(R.drawable.logistics_node);
            // The older rows use one fixed grey for every text view, in place of black.
            mLogisticsViewHolder.dateView.setTextColor(0xff818181);
            mLogisticsViewHolder.timeView.setTextColor(0xff818181);
            mLogisticsViewHolder.statusView.setTextColor(0xff818181);
            mLogisticsViewHolder.detailView.setTextColor(0xff818181);
            mLogisticsViewHolder.line2View.setVisibility(View.VISIBLE);

        }
        // The last position holds the oldest step, so the line below it is hidden. With a single
        // step, position 0 takes both first-row branches: status shown, line2 hidden and line
        // hidden.
        if (position == traceDetails.size() - 1) {
            mLogisticsViewHolder.lineView.setVisibility(View.GONE);
        } else {
            mLogisticsViewHolder.lineView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Finds each child view once per inflated row, so binding does not repeat findViewById.
     */
    public static class LogisticsViewHolder extends  RecyclerView.ViewHolder {
        View root;
        TextView dateView;
        TextView timeView;
        TextView statusView;
        TextView detailView;
        ImageView iconView;
        ImageView lineView;
        ImageView line2View;

        public LogisticsViewHolder(View root) {
            super(root);
            this.root = root;
            this.dateView = root.findViewById(R.id.date);
            this.timeView = root.findViewById(R.id.time);
            this.statusView = root.findViewById(R.id.status);
            this.detailView = root.findViewById(R.id.detail);
            this.iconView = root.findViewById(R.id.status_icon);
            this.lineView = root.findViewById(R.id.line);
            this.line2View = root.findViewById(R.id.line2);


        }

    }

    @Override
    public int getItemCount() {
        return traceDetails.size();
    }


    /**
     * Keeps the bean for the top row's status text and uses its trace list as the data. The cast
     * requires that list to be an ArrayList. notifyDataSetChanged then rebinds all rows.
     */
    public void setData(ExpressBean expressBean, boolean fromeAlbum) {
        this.expressBean = expressBean;
        traceDetails = (ArrayList<FullTraceDetailBean>) expressBean.getFullTraceDetail();
        notifyDataSetChanged();
    }



}
