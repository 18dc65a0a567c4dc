/*
 * An autocomplete e-mail field. After each edit it rebuilds the suggestions from the local part
 * and the typed part of the domain, and keeps only the fixed domains that start with the typed
 * part.
 */
package com.lordavia.commonui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail field that offers the common mail domains for what is typed before or after the "@".
 */
public class AutoComplete extends AppCompatAutoCompleteTextView {
    /**
     * The order here is the order of the suggestions in the drop-down.
     */
    private static final String[] DOMAINS = {"gmail.com", "outlook.com", "hotmail.com", "yahoo.com", "icloud.com", "qq.com", "163.com", "126.com"};

    public AutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A threshold of 1 lets the drop-down open after the first typed character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                List<String> list = new ArrayList<>();
                // Empty text, or text that starts with "@", gets an empty list because there is no
                // name to complete.
                if (!text.isEmpty() && at != 0) {
                    String name = at < 0 ? text : text.substring(0, at);
                    String typed = at < 0 ? "" : text.substring(at + 1);
                    for (String d : DOMAINS) {
                        if (d.startsWith(typed) && !d.equals(typed)) list.add(name + "@" + d);
                    }
                }
                // A new adapter is set on every change, replacing the old suggestions instead of
                // filtering them.
                setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, list));
            }
        });
    }
}
