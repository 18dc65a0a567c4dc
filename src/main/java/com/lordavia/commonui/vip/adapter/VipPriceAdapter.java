/*
 * Shows VIP price options as a selectable RecyclerView list, with item sizes derived from screen
 * dimensions read once at construction. setPrices copies the data and picks an initial selection.
 * onBindViewHolder marks the selected entry, fills the price texts and wires a click that moves
 * the selection, refreshes every row and reports the choice to the listener. The item layout and
 * size both follow the comparison style reported by ImageUrlResolver, so a change of that style
 * affects only holders created or bound afterwards.
 */
package com.lordavia.commonui.vip.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonui.R;
import com.lordavia.commonui.ImageUrlResolver;

import java.util.ArrayList;
import java.util.List;

public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.ViewHolder> {

    private List<VipPrice> prices = new ArrayList<>();
    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * Matched by reference in onBindViewHolder, so a row shows as selected only while its entry is
     * this same object.
     */
    private VipPrice selectedPrice;
    private PriceSelectListener selectListener;

    public VipPrice getSelectedPrice() {
        return selectedPrice;
    }

    /**
     * Screen size is captured only here, from the default display, so later rotation or window
     * resizing does not change the item sizes computed in onBindViewHolder.
     */
    public VipPriceAdapter(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both comparison styles inflate the two-row layout; every other style uses the plain item
        // layout.
        if (ImageUrlResolver.getInstance().getComparisonStyle() == ImageUrlResolver.ComparisonStyle.STYLE_COMPARISON_TWO_ROW) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item_two_row, parent, false));
        } else if (ImageUrlResolver.getInstance().getComparisonStyle() == ImageUrlResolver.ComparisonStyle.STYLE_COMPARISON_ONE_ROW) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item_two_row, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final VipPrice price = prices.get(position);
        if (selectedPrice == price) {
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }
        holder.timeText.setText(price.getName());
        // A non-empty display price means the entry carries ready-made strings, which are shown as
        // given; otherwise the texts are built from the numeric prices divided by 100.
        if (!TextUtils.isEmpty(price.getShowPrice())) {
            holder.unitText.setText(price.getShowUnit());
            holder.priceText.setText(price.getShowPrice());
            holder.originPriceText.setText(context.getString(R.string.price_org, price.getShowOriginalPrice()));
            // setFlags here replaces the paint's whole flag set with the strike-through flag,
            // while the else branch clears only that bit and keeps the other flags.
            if (price.getOriginal_price() != price.getPrice()) {
                holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.originPriceText.getPaint().setFlags(holder.originPriceText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            holder.unitText.setText(context.getString(R.string.currency_unit));
            // The float result is printed with String.valueOf, so 1999 shows as 19.99 but 1500
            // shows as 15.0, whereas the original price below is formatted to two decimals, so
            // 1500 there reads 15.00.
            holder.priceText.setText(String.valueOf(price.getPrice() * 1.0f / 100));
            holder.originPriceText.setText(context.getString(R.string.price_org, String.format("%.2f", price.getOriginal_price() * 1.0f / 100)));
            if (price.getOriginal_price() != price.getPrice()) {
                holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.originPriceText.getPaint().setFlags(holder.originPriceText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        // The label is shown only for promotion entries, and it always carries the flash-sale text
        // rather than a computed discount.
        if (!price.isIs_promotion()) {
            holder.discountText.setVisibility(View.GONE);
        } else {
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText(R.string.flash_sales);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // rows can move after binding; a negative value means the holder no longer maps to
                // an item, so the click is ignored.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                selectedPrice = prices.get(position);
                // A full refresh rebinds every row, so the previously selected row loses its
                // selected state.
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onPriceSelected(selectedPrice);
                }
            }
        });
        // Each bind overwrites the container size. Two-row uses 43% of screen width, so 1080 px
        // gives 464. One-row uses 23%, giving 248. Other styles also get 26% of screen height as
        // the height, so 2340 px gives 608.
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        if (ImageUrlResolver.getInstance().getComparisonStyle() == ImageUrlResolver.ComparisonStyle.STYLE_COMPARISON_TWO_ROW) {
            params.width = (int) (screenWidth * 0.43f);
        } else if (ImageUrlResolver.getInstance().getComparisonStyle() == ImageUrlResolver.ComparisonStyle.STYLE_COMPARISON_ONE_ROW) {
            params.width = (int) (screenWidth * 0.23f);
        } else {
            params.height = (int) (screenHeight * 0.26f);
            params.width = (int) (screenWidth * 0.23f);
        }
        holder.container.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list do not
     * reach it. An empty list leaves the selection as it was.
     */
    public void setPrices(List<VipPrice> prices) {
        this.prices.clear();
        this.prices.addAll(prices);
        // Preselect the first promotion, falling back to the first entry
        for (VipPrice price : this.prices) {
            if (price.isIs_promotion()) {
                selectedPrice = price;
                break;
            }
        }
        // The promotion loop runs before this check, so a promotion always replaces the current
        // selection. Without a promotion, an existing selection is kept as is, and only a null
        // selection falls back to the first entry.
        if (selectedPrice == null && !this.prices.isEmpty()) {
            selectedPrice = this.prices.get(0);
        }
        notifyDataSetChanged();
    }

    public void setPriceSelectListener(PriceSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Receives the newly selected entry on each click, after the refresh of all rows has been
     * requested.
     */
    public interface PriceSelectListener {
        void onPriceSelected(VipPrice price);
    }

    /**
     * Holds the text views of one item; container is the item root, which carries the selected
     * state, the click listener and the computed size.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView priceText, discountText, timeText, unitText, originPriceText;
        View container;

        ViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.vip_time_tv);
            unitText = itemView.findViewById(R.id.vip_price_unit);
            priceText = itemView.findViewById(R.id.price_tv);
            originPriceText = itemView.findViewById(R.id.origin_price);
            discountText = itemView.findViewById(R.id.discount_tv);
            container = itemView;
        }
    }
}
