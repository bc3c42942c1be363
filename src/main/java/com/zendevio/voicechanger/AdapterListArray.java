/*
 * Shows each MoreListAct.Item as a single-text platform row, with the item's name and its image
 * drawn to the left of the text.
 */
package com.zendevio.voicechanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * MoreListAct's rows: each item's image beside its name.
 */
public class AdapterListArray extends ArrayAdapter<MoreListAct.Item> {

    public AdapterListArray(Context context, List<MoreListAct.Item> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform row is a lone TextView, so the base view can be cast; its toString text is
        // then replaced by getName.
        TextView row = (TextView) super.getView(position, convertView, parent);
        MoreListAct.Item item = getItem(position);
        row.setText(item.getName());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getImage(), null, null, null);
        return row;
    }
}
