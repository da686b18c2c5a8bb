/*
 * Shows a list of string choices in which chosen rows show a ticked checkbox and the others hide
 * it. A row counts as chosen when its position is in chekedArray or its text equals selectedItem
 * ignoring case, so a starting selection shows before any position is added. The caller supplies
 * the row layout, which needs views with the ids item_name and checkBox, and can swap in a new
 * array.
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

public class LoginChoosesAdapter extends BaseAdapter {
    List<Integer> chekedArray = new ArrayList<>();
    String[] inputData;
    String selectedItem;
    Activity activity;

    @Override
    public int getCount() {
        return inputData.length;
    }

    @Override
    public String getItem(int position) {
        return inputData[position];
    }

    /**
     * Replaces the array reference without clearing the checked positions, so those positions now
     * point at rows of the new array.
     */
    public void swap(String[] datas) {
        inputData = datas;
        notifyDataSetChanged();
    }

    public LoginChoosesAdapter(String[] inputData,
                               String selectedItem,
                               Activity activity,
                               int item_card) {
        this.inputData = inputData;
        this.selectedItem = selectedItem;
        this.activity = activity;
        layoutId = item_card;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int selectedIndex;
    int layoutId;

    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(layoutId, parent, false);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry binds nothing.
        if(getItem(position) != null) {
            viewHolder.tv.setTypeface(DialogsHelper.getRegular(activity));
            viewHolder.tv.setText(getItem(position));
            viewHolder.cb.setFocusable(false);
            Log.e("NEW", "chekedArray " + getItem(position) +" " + selectedItem + " / " +chekedArray);

            // A null selection is turned into the empty string for good, so afterwards only an
            // empty entry can match by text.
            if(selectedItem == null)
                selectedItem = "";
            // Example: a selectedItem of 'English' ticks the entry 'english' even when chekedArray
            // is empty. Unchosen rows hide the checkbox rather than showing it unticked.
            if (chekedArray.contains(position) || getItem(position).toLowerCase().equals(selectedItem.toLowerCase())) {
                viewHolder.cb.setVisibility(View.VISIBLE);
                viewHolder.cb.setChecked(true);
            } else {
                viewHolder.cb.setVisibility(View.GONE);
                viewHolder.cb.setChecked(false);
            }
        }

        return convertView;

    }

    public class ViewHolder {
        public TextView tv;
        public CheckBox cb;
    }


    /**
     * Compares by value after unboxing and removes only the first match.
     */
    public void removeChekedItem(int val) {

        for (int i = 0; i < chekedArray.size(); i++) {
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
        return chekedArray;
    }

    public void removeAllChekedItems() {
        chekedArray.clear();
    }
}
