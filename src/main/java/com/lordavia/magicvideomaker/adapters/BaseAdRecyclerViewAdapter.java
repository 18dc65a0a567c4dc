/*
 * Runs a RecyclerView adapter over one mixed List<Object> that holds data items of T, ad View
 * objects and TipItem text rows. The view type follows the entry's class: TipItem gives TYPE_TEXT
 * and any other entry gives TYPE_AD, so subclasses claim their own data rows first. Entries
 * waiting in pendingItems are moved into items in chunks of pageSize by addAdsWithDelay, which
 * posts its notification through a Handler. Binding the last position can call insertAdAt, but
 * only when adEnabled is set and adCounter exceeds pageSize.
 */
package com.lordavia.magicvideomaker.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.magicvideomaker.MvLog;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 带广告视图和自定义tip view的列表adapter
 */
public class BaseAdRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    /**
     * Subclasses adding their own row types must pick other values; VideoListAdapter uses 2.
     */
    protected static final int TYPE_TEXT = 0, TYPE_AD = 1;
    protected int pageSize = 12; // 每次添加广告默认增加的大小,应该等于状态为empty之后每次从缓存添加数据的大小;
    protected final LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private ItemFilter filter;
    private Context context;
    /**
     * The one backing list; adapter positions index into it directly, ad and tip rows included.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Staging queue; its entries are not shown until addAdsWithDelay moves them into items.
     */
    private List<Object> pendingItems = new ArrayList<>();
    /**
     * Gates both the last-row check in onBindViewHolder and the early return in addAdsWithDelay.
     */
    private int adCounter = 0;
    private boolean adEnabled = true;
    protected boolean expressAdEnabled = false;

    /**
     * @param context 上下文
     */
    protected BaseAdRecyclerViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        adEnabled = MagicVideoMakerApp.shouldShowAd();
    }

    /**
     * @param context   上下文
     * @param adEnabled 是否插入广告
     */
    protected BaseAdRecyclerViewAdapter(Context context, boolean adEnabled) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.adEnabled = adEnabled;
    }

    /**
     * 用同一个对象替换列表中的项并刷新
     */
    public void updateItem(T item) {
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            items.add(index, item);
            notifyItemChanged(index);
        } else {
            index = pendingItems.indexOf(item);
            if (index != -1) {
                pendingItems.remove(index);
                pendingItems.add(index, item);
            }
        }
    }


    public ItemFilter getFilter() {
        return filter;
    }

    /**
     * Returns null for ad views and tips, so callers treat null as meaning the row is not a data
     * row.
     */
    public T getItem(int position) {
        Object item = items.get(position);
        if (item instanceof View || item instanceof TipItem) {
            return null;
        } else {
            return (T) item;
        }
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a TipItem, including a plain item of T, reports TYPE_AD here.
        T item = getItem(position);
        Object obj = items.get(position);
        if (item == null && obj instanceof TipItem) {
            return TYPE_TEXT;
        } else {
            return TYPE_AD;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // A View can have only one parent. When the ad already sits in a LinearLayout, that layout
        // is emptied. The recycled holder's container is also cleared before the ad is added.
        if (type == TYPE_AD && items.get(position) instanceof View) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            View adView = (View) items.get(position);
            ViewParent parent;
            if (adView.getParent() != null && adView.getParent() instanceof LinearLayout) {
                parent = adView.getParent();
                ((LinearLayout) parent).removeAllViews();
            }
            adViewHolder.container.removeAllViews();
            MvLog.logDebug("holder.rootView.getWidth():" + adViewHolder.container.getWidth() + " ad:" + adView);
            adViewHolder.container.addView(adView);
        } else if (type == TYPE_TEXT) {
            TipViewHolder tipViewHolder = (TipViewHolder) holder;
            TipItem tipItem = (TipItem) items.get(position);
            tipViewHolder.textView.setText(tipItem.getText());
        }

        // Runs only for the last row. For example, with eight entries, binding position 7 calls
        // insertAdAt(8), which matches the current end of the list.
        if (adEnabled && adCounter > pageSize && position == items.size() - 1) {
            insertAdAt(position + 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts come from overridable getters, so subclasses can restyle tip and ad rows.
        if (viewType == TYPE_TEXT) {
            return new TipViewHolder(inflater.inflate(getEmptyLayoutRes(), parent, false));
        } else {
            return new AdViewHolder(inflater.inflate(getAdLayoutRes(), parent, false));
        }
    }


    public void addTipRes(@StringRes int strId) {
        addTip(getContext().getResources().getString(strId));
    }

    /**
     * 添加tip view，如果当前项为空，则仅显示tip
     */
    public void addTip(String tip) {
        // Appends after the current entries and refreshes everything, so a tip on a non-empty list
        // shows below the rows.
        TipItem tipItem = new TipItem();
        tipItem.setText(tip);
        items.add(tipItem);
        notifyDataSetChanged();
    }


    public Context getContext() {
        return context;
    }


    /**
     * Calls the filter directly, so setFilter must have been called first.
     */
    protected boolean matchesFilter(T model) {
        return filter.accept(model);
    }

    private boolean insertAd(int position, View adView) {
        return insertView(position, adView, false);
    }

    /**
     * A null argument leaves the list empty. When old entries existed there are two refreshes, one
     * for the clear and one for the new contents.
     */
    public void setItems(List<T> newItems) {
        if (items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
        if (newItems != null)
            items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Passes a null view, so with a nonzero position no ad view is added and only pending items
     * are appended. Calling insertAdAt(8) on eight entries appends them from index 8 and reports a
     * range insert at 8.
     */
    private void insertAdAt(int i) {
        addAdsWithDelay(i, null);
    }

    /**
     * Out-of-range positions are ignored, including -1, the RecyclerView.NO_POSITION value that
     * getAdapterPosition returns for a detached holder.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }


    protected void notifyItemClick(T item) {
        itemClickListener.onItemClick(item);
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * 设置过滤器
     */
    public void setFilter(ItemFilter filter) {
        this.filter = filter;
    }


    /**
     * With first set, only views[0] goes to index 0. Otherwise the views go at 1, then 1 +
     * pageSize + 1 and so on, each index covering the view just added and pageSize items. With
     * pageSize 12 the indices are 1, 14 and 27.
     */
    private void addAdViews(boolean first, View... views) {
        int index = 1;
        if (first) {
            items.add(0, views[0]);
        } else {
            for (int i = 0; i < views.length; i++) {
                items.add(index, views[i]);
                index += pageSize + 1;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A position of 0 on a non-empty list becomes 1 unless first is set, so the top entry stays
     * first, and an empty list simply appends. A position of size or more inserts nothing and
     * returns false.
     */
    private boolean insertView(int position, View ad, boolean first) {
        if (position == 0) {
            if (items.size() > 0) {
                if (!first) {
                    position = 1;
                }
                items.add(position, ad);
            } else {
                items.add(ad);
            }
            notifyItemInserted(position);
            return true;
        } else {
            if (items.size() > position) {
                items.add(position, ad);
                notifyItemInserted(position);
                return true;
            }
        }
        return false;
    }


    /**
     * Returns early once adCounter > 0 and nothing is pending. position <= 0 appends adView at the
     * end. A nonzero position reports a range insert at position, and 0 triggers a full refresh.
     * With pageSize 4, 10 pending items move 4 and leave 6, and exactly 4 move all.
     */
    private void addAdsWithDelay(final int position, View adView) {
        if (adCounter > 0 && pendingItems.size() == 0)
            return;
        // Any nonzero position, the insertAdAt path included, takes the range-insert branch below.
        final boolean dynamic = position != 0;
        int insertCount = 0;
        if (position <= 0) {
            MvLog.logDebug("getAdView adView:" + adView);
            if (adView != null) {
                items.add(adView);
                insertCount = 1;
            }
        }
        if (pendingItems.size() > pageSize) {
            for (int i = 0; i < pageSize; i++) {
                items.add(pendingItems.remove(0));
                insertCount++;
            }
        } else {
            insertCount += pendingItems.size();
            items.addAll(pendingItems);
            pendingItems.clear();
        }

        final int n = insertCount;
        // The Handler is bound to the calling thread's looper. insertAdAt runs from
        // onBindViewHolder, so the notification is posted to run later instead of firing inside
        // the bind call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dynamic)
                    notifyItemRangeInserted(position, n);
                else
                    notifyDataSetChanged();
            }
        }, 3);
    }

    /**
     * Default ad row layout; VideoListAdapter overrides it.
     */
    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    protected int getEmptyLayoutRes() {
        return R.layout.no_data_view_item;
    }

    /**
     * Marker entry for a text row; getItem and getItemViewType recognise it by class.
     */
    public static class TipItem {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * The ad layout must contain a LinearLayout with id root, because the bind code casts to it
     * and adds the ad view there.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        AdViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.root);
        }
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TipViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvTip);
        }
    }

    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    public interface ItemFilter<T> {
        boolean accept(T model);
    }


}
