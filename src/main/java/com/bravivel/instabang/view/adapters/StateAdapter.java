/*
 * Shows "id,name" strings in a ListView, one item_login_choose row per entry, displaying the name
 * and keeping the id as the text view's tag. A row's checkbox is shown and ticked when its
 * position is in the checked-position list, or when the whole entry equals the preselected state
 * ignoring case; otherwise the checkbox is hidden. Callers change the checked list through the add
 * and remove methods and must refresh the adapter for rows to redraw.
 */
package com.bravivel.instabang.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.utils.DialogsHelper;

import java.util.ArrayList;
import java.util.List;

public class StateAdapter extends BaseAdapter {
    String[] inputData;
    Activity activity;
    String selectedItem;
    int selectedIndex;

    /**
     * Positions currently ticked; duplicates are allowed, and removeChekedItem drops only the
     * first match.
     */
    List<Integer> chekedArray = new ArrayList<Integer>();

    public StateAdapter(String[] inputData, String selecedState, Activity activity) {
        this.inputData = inputData;
        this.selectedItem = selecedState;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return inputData.length;
    }

    @Override
    public String getItem(int position) {
        return inputData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_login_choose, parent, false);
            holder.tv = (TextView) convertView.findViewById(R.id.item_name);
            holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        String item = getItem(position);
        if (item != null) {

            holder.tv.setTypeface(DialogsHelper.getRegular(activity));
            // Each entry is split on commas: "12,Ohio" shows "Ohio" and tags the text view with
            // "12".
            String[] idName = getItem(position).split(",");
            holder.tv.setText(idName[1]);
            holder.tv.setTag(idName[0]);
            // A focusable checkbox in a row would consume the touch and block the ListView's item
            // clicks.
            holder.cb.setFocusable(false);

            Log.e("NEW", getItem(position) + " " + selectedItem);
            // A null preselection becomes empty text so the case-insensitive comparison below
            // cannot dereference null.
            if (selectedItem == null)
                selectedItem = "";

            // The comparison uses the full entry, so selectedItem must hold the same "id,name"
            // text to match.
            if (chekedArray.contains(position) || getItem(position).toLowerCase().equals(selectedItem.toLowerCase())) {
                holder.cb.setVisibility(View.VISIBLE);
                holder.cb.setChecked(true);

            } else {
                holder.cb.setVisibility(View.GONE);
                holder.cb.setChecked(false);
            }

        }
        return convertView;
    }

    public void removeChekedItem(int val) {
        for (int i = 0; i < chekedArray.size(); i++) {
            // Compares val with the unboxed element, then removes by index i, not by value.
            if (val == chekedArray.get(i)) {
                chekedArray.remove(i);
                break;
            }
        }
    }

    public void addChekedItem(int val) {
        chekedArray.add(val);
    }

    public List<Integer> getAllChekedItems() {
        // Returns the live list, so changes made by the caller alter the adapter's state.
        return chekedArray;
    }

    public void removeAllChekedItems() {
        chekedArray.clear();
    }


    public class ViewHolder {
        public TextView tv;
        public CheckBox cb;
    }

}
