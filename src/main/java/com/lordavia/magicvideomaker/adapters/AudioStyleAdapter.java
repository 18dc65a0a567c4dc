/*
 * An ArrayAdapter over the given styles that uses the platform's one-line spinner item for both
 * the closed spinner and its drop-down. Each row's text is replaced with the style's name.
 */
package com.lordavia.magicvideomaker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lordavia.magicvideomaker.entry.AudioStyle;

import java.util.List;

/**
 * Spinner adapter of the music library styles, showing each style's name.
 */
public class AudioStyleAdapter extends ArrayAdapter<AudioStyle> {

    public AudioStyleAdapter(List<AudioStyle> styles, Context context) {
        // This layout is a single text view, which is why named can cast the row to TextView.
        super(context, android.R.layout.simple_spinner_dropdown_item, styles);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The closed spinner shows the name too, not the item's toString.
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Runs after the superclass has filled the row, so the name overwrites the default text.
     */
    private View named(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
