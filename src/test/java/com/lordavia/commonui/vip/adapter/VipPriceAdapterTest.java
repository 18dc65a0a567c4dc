/*
 * Drives VipPriceAdapter directly, without a RecyclerView, by creating and binding holders by
 * hand. It checks that an empty list selects nothing and that rebinding a recycled holder clears
 * the strike-through it set earlier. The price helper builds a VipPrice from JSON using the id as
 * both commodity id and name.
 */
package com.lordavia.commonui.vip.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Paint;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.lordavia.commonapi.entiy.VipPrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VipPriceAdapterTest {
    private static VipPrice price(String id, int price, int original) {
        return new Gson().fromJson("{\"commodity_id\":\"" + id + "\",\"name\":\"" + id + "\",\"price\":" + price
                + ",\"original_price\":" + original + "}", VipPrice.class);
    }

    @Test
    public void emptyListSelectsNothing() {
        VipPriceAdapter adapter = new VipPriceAdapter(RuntimeEnvironment.getApplication());
        adapter.setPrices(new ArrayList<>());
        assertEquals(0, adapter.getItemCount());
        assertNull(adapter.getSelectedPrice());
    }

    @Test
    public void recycledRowLosesStrikeThroughForUndiscountedPrice() {
        VipPriceAdapter adapter = new VipPriceAdapter(RuntimeEnvironment.getApplication());
        // Price "a" costs 1500 against an original of 2000, so its original price is struck
        // through. Price "b" equals its original, so the flag must be cleared on rebind.
        adapter.setPrices(Arrays.asList(price("a", 1500, 2000), price("b", 2000, 2000)));
        VipPriceAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, holder.originPriceText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Reusing one holder for both positions stands for recycling, so a leftover flag from
        // position 0 would show here.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(0, holder.originPriceText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // The stored 2000 is shown as "20.0", i.e. divided by 100 with one decimal place.
        assertEquals("20.0", holder.priceText.getText().toString());
    }
}
