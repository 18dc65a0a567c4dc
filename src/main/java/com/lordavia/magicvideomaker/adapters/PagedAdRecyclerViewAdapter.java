/*
 * RecyclerView adapter whose one list mixes data items, ad Views and tip rows. setData either
 * shows the data at once or, with paging on, keeps it in pendingItems and reveals one page now and
 * one more each time the last row is bound. Ad Views can be spread across pages or inserted at a
 * position, and setMessage swaps all content for a single tip. Positions always index items, so
 * any insert shifts the data after it.
 */
package com.lordavia.magicvideomaker.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.net.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础适配器
 *
 * @param <T> 子类需要标识的类型
 */
public class PagedAdRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    /**
     * Used only for TipItem rows, which get the empty-view layout.
     */
    protected static final int TYPE_TIP = 0;// 提示、错误信息
    /**
     * Data items and ad Views share this type, and both get a ContainerViewHolder from the ad
     * layout. In this class onBindViewHolder fills only ad Views and tips.
     */
    protected static final int TYPE_ITEM = 1;// 视图条目
    /**
     * Raw type; notifyRemoved calls it without a check.
     */
    private RemoveListener removeListener;
    /**
     * Raw type; matchesFilter calls it without a check.
     */
    private ItemFilter filter;
    /**
     * Protected so subclasses can change it. It sets the page size, the spacing of ads in
     * addAdViews, and the limit above which paging loads more.
     */
    protected int pageSize = 12;
    /**
     * Holds data items of type T, ad Views and TipItems mixed together; an index here is the
     * adapter position.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Items waiting to be shown page by page. pendingTotal keeps the count from the last setData
     * and is not lowered as pages are taken.
     */
    private List<Object> pendingItems = new ArrayList<>();
    /**
     * Set only by setData. The check in onBindViewHolder compares it with pageSize, so a set of 12
     * or fewer never loads more.
     */
    private int pendingTotal = 0;
    /**
     * The one-argument constructor always turns it off, and ad-free mode turns it off too.
     */
    private boolean pagingEnabled = true;
    /**
     * In this class it is only read by setData; when true, new data skips paging and is shown at
     * once.
     */
    protected boolean loadingMore = false;
    /**
     * Like loadingMore, a true value makes setData show data at once instead of paging it.
     */
    protected boolean dataLocked = false;

    /**
     * Kept for getContext and setMessageRes.
     */
    private Context context;
    /**
     * position is items.size() when called from onBindViewHolder, so the new page's range notify
     * starts at the first added row.
     */
    private void loadMore(int position) {
        revealPendingItems(position, null);

    }
    /**
     * Takes up to pageSize items off the front of pendingItems. With 30 pending and pageSize 12,
     * 12 are taken and 18 remain; with exactly 12 pending, the else branch takes all of them.
     */
    private void revealPendingItems(int position, View spinner) {
        // Runs when nothing was pending or some items still wait; once pendingTotal is positive
        // and the list is drained, it does nothing.
        if (pendingTotal <= 0 || pendingItems.size() > 0) {
            // setData passes 0 for its first page, which chooses the full refresh below.
            final boolean addLocal = position != 0;
            List<Object> page = new ArrayList<>();
            int taken = 0;
            // Each remove(0) shifts the rest of the list, so what remains keeps its order for the
            // next page.
            if (pendingItems.size() > pageSize) {
                for (int i = 0; i < pageSize; i++) {
                    page.add(pendingItems.remove(0));
                    taken++;
                }
            } else {
                taken += pendingItems.size();
                page.addAll(pendingItems);
                pendingItems.clear();
            }
            // The page always goes at the end of items, which is why the position passed in must
            // equal the old size.
            items.addAll(page);

            // Copied into a final local so the posted Runnable can read it after this method has
            // returned.
            final int count = taken;
            // The notify is posted on the calling thread's looper, 3 ms later, instead of being
            // made at once. This is reached from onBindViewHolder, and RecyclerView rejects change
            // notifications during a layout pass.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Position 0 means nothing was shown yet, so the whole list is refreshed;
                    // otherwise only the new range is announced.
                    if (addLocal) {
                        notifyItemRangeInserted(position, count);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }, 3);
        }
    }
    /**
     * On the first page only newAds[0] is appended, so at least one ad must be passed. Later calls
     * put one ad in the second slot of each page, at most one per page; extra ads are dropped.
     */
    private void addAdViews(boolean firstPage, View... newAds) {
        // add new ad views as the nth item on page.
        int index = 0;
        // Starts at 1, the second row, so every page's first row stays a data item.
        int spotInUse = 1;
        if (firstPage) {
            // On the first page the ad is appended after whatever is already in items, not placed
            // at slot 1.
            items.add(newAds[index]);
        } else {
            // 30 items with pageSize 12 gives 3 pages; an empty list gives 0 and no ad is
            // inserted.
            int pages = (int) Math.ceil((items.size() / ((double) pageSize))); // round up.
            // For example, 3 ads with 2 pages places 2 of them; the loop ends at the third.
            for (int i = 0; i < newAds.length; i++) {
                if (i < pages) { // if there are at least i+1 pages, break after inserting i+1 ads to avoid looping through on each page.
                    items.add(spotInUse, newAds[index++]); // add adView at the second spot of each page.
                    // The step is pageSize + 1 because each inserted ad shifts the rest by one, so
                    // pageSize 12 gives slots 1, 14, 27. Each slot stays within the list size.
                    spotInUse = spotInUse + pageSize + 1;
                } else {
                    break;
                }
            }
        }
        // A full refresh, since several inserts have shifted positions.
        notifyDataSetChanged();
    }

    private boolean insertView(int index, View view) {
        // Always allows index 0 to be moved to 1.
        return insertViewAt(index, view, false);
    }

    /**
     * Index 0 becomes 1 unless mustBe0, so the first row keeps its content; on an empty list the
     * view is simply appended. A non-zero index must be below size, so inserting at the end
     * returns false and adds nothing.
     */
    private boolean insertViewAt(int index, View view, boolean mustBe0) {
        if (index == 0) {
            if (items.size() > 0) {
                if (!mustBe0) {
                    index = 1;
                }
                items.add(index, view);
            } else {
                items.add(view);
            }
            // The notify uses the index after the change above, so it names the row where the view
            // actually went; on an empty list 0 is where the append put it.
            notifyItemInserted(index);
            return true;
        } else if (items.size() > index) {
            items.add(index, view);
            notifyItemInserted(index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inflated for every TYPE_ITEM row, data and ad alike; subclasses may override it.
     */
    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    public Context getContext() {
        return context;
    }

    public int indexOfItem(T item) {
        // Searches only items by equals, so an item still in pendingItems gives -1.
        return items.indexOf(item);
    }

    protected int getEmptyLayoutRes() {
        // Inflated for tip rows; subclasses may override it.
        return R.layout.no_data_view_item;
    }

    public ItemFilter getFilter() {
        return filter;
    }

    /**
     * Returns null for ad Views and tips, which are not data items.
     */
    @Nullable
    public T getItem(int position) {
        // Out-of-range positions throw here, as List.get does.
        Object item = items.get(position);
        if (item instanceof View || item instanceof TipItem) {
            return null;
        }
        // An unchecked cast: anything that is not a View or TipItem is taken to be a T.
        return (T) item;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        T resultItem = getItem(position);
        Object anyItem = items.get(position);
        // Only TipItems use the tip layout; data items and ad Views share TYPE_ITEM.
        if (resultItem == null && anyItem instanceof TipItem) {
            return TYPE_TIP;
        }
        return TYPE_ITEM;
    }

    /**
     * removeListener must be set before this is called.
     */
    protected void notifyRemoved(T item) {
        removeListener.onRemove(item);
    }

    /**
     * The filter must be set first; there is no null check.
     */
    protected boolean matchesFilter(T item) {
        return filter.matches(item);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type comes from the holder, as set when it was created, and is not worked out again
        // from the item.
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_ITEM && items.get(position) instanceof View) {//所有View类型都被加载进入ViewHolder的根布局中显示就行
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
            View resultItem = (View) items.get(position);
            // A View can have only one parent, and addView throws if it already has one. So it is
            // detached from the LinearLayout that last held it, which clears every child of that
            // old parent.
            if (resultItem.getParent() instanceof LinearLayout) {
                ((LinearLayout) resultItem.getParent()).removeAllViews();
            }
            // A recycled holder may still hold the previous ad, so it is emptied before the new
            // one is added.
            containerViewHolder.rootLayout.removeAllViews();
            containerViewHolder.rootLayout.addView(resultItem);
        } else if (viewType == TYPE_TIP) {//显示提示信息
            TipViewHolder tipViewHolder = (TipViewHolder) holder;
            TipItem anyItem = (TipItem) items.get(position);
            tipViewHolder.tipView.setText(anyItem.getText());
            Log.d("Data", "holder.rootView.getWidth():" + tipViewHolder.itemView.getWidth());
        }
        // Binding the last row loads the next page, but only with paging on and more than one page
        // pending.
        if (pagingEnabled && pendingTotal > pageSize
                && position == items.size() - 1) {
            // get end-of-page and fire.
            loadMore(position + 1);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TipViewHolder and ContainerViewHolder are ever created, which matches the casts in
        // onBindViewHolder.
        if (viewType == TYPE_TIP) {
            return new TipViewHolder(inflater.inflate(getEmptyLayoutRes(), parent, false));
        }
        return new ContainerViewHolder(inflater.inflate(getAdLayoutRes(), parent, false));
    }

    /**
     * Set in both constructors; it is final, so a subclass cannot replace it.
     */
    protected final LayoutInflater inflater;

    /**
     * This form always turns paging off.
     */
    protected PagedAdRecyclerViewAdapter(Context context) {
        this.context = context;
        // The inflater is made from the given context, so item layouts inflate with that context's
        // theme.
        inflater = LayoutInflater.from(context);
        pagingEnabled = false;
    }

    protected PagedAdRecyclerViewAdapter(Context context, boolean pagingEnabled) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.pagingEnabled = pagingEnabled;
        // Ad-free mode overrides the requested paging.
        if (AppConfig.getInstance().isAdFree()) {
            this.pagingEnabled = false;
        }
    }

    /**
     * An out-of-range index is ignored, and pendingItems is not touched.
     */
    public void removeItemAt(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Replaces all items; null data leaves the list empty.
     */
    public void setData(List<T> data) {
        // The clear is notified first, so old rows are gone even when the new data arrives later
        // through the delayed paging notify.
        if (items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }

        // With paging on and no lock or load in progress, data goes to pendingItems and only its
        // first page is shown. Otherwise it is shown at once.
        if (pagingEnabled && !dataLocked && !loadingMore) {
            // For example, 30 items set pendingTotal to 30 and show 12 now; 18 wait for the last
            // row to be bound.
            pendingItems.clear();
            if (data != null)
                pendingItems.addAll(data);
            pendingTotal = pendingItems.size();
            revealPendingItems(0, null);
        } else {
            if (data != null) {
                // Null data adds nothing, and the list stays empty after the notify.
                items.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    public void setFilter(ItemFilter filter) {
        // Replaces any earlier filter; null is accepted here, but matchesFilter then fails.
        this.filter = filter;
    }

    /**
     * Generic, while the field holding it is raw, so matches is not type-checked at the call.
     */
    public interface ItemFilter<T> {
        public boolean matches(T item);
    }

    /**
     * Replaces all content, including data and ads, with one tip row.
     */
    public void setMessage(String message) {
        // Only items is cleared; pendingItems and pendingTotal keep their values.
        this.items.clear();
        TipItem tipItem = new TipItem();
        tipItem.setText(message);
        this.items.add(tipItem);
        notifyDataSetChanged();
    }

    public void setMessageRes(@StringRes int message) {
        // Resolves the string with the adapter's context and passes it to setMessage.
        setMessage(getContext().getResources().getString(message));
    }

    public void setRemoveListener(RemoveListener<T> listener) {
        // Replaces any earlier listener.
        this.removeListener = listener;
    }


    /**
     * Matched by equals and swapped in place, so the position is kept. Items found only in
     * pendingItems are replaced without a notify; unknown items are ignored.
     */
    public void updateItem(T item) {
        // Matched with equals, so an updated copy that is equal to the old item takes its place.
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            items.add(index, item);
            notifyItemChanged(index);
        } else {
            int i = pendingItems.indexOf(item);
            if (i != -1) {
                pendingItems.remove(i);
                pendingItems.add(i, item);
            }
        }

    }

    /**
     * Called through notifyRemoved with the item being removed.
     */
    public static interface RemoveListener<T> {
        public void onRemove(T item);
    }

    /**
     * A marker type: only items of this class get TYPE_TIP and the tip layout.
     */
    public static class TipItem {
        private String text;

        public String getText() {
            // Never returns null, so the tip view can use it directly.
            return text == null ? "" : text;
        }

        public void setText(String text) {
            // Null is allowed; getText turns it into "".
            this.text = text;
        }

    }

    /**
     * item
     */
    private class ContainerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Emptied and refilled on each bind of an ad View.
         */
        LinearLayout rootLayout;
        ContainerViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain a LinearLayout with id root.
            rootLayout = itemView.findViewById(R.id.root);
        }
    }
    /**
     * tip
     */
    private class TipViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set from the TipItem's text on each bind.
         */
        TextView tipView;
        TipViewHolder(View itemView) {
            super(itemView);
            // The tip layout must contain a TextView with id tvTip.
            tipView = itemView.findViewById(R.id.tvTip);
        }
    }

}
