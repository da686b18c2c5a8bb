/*
 * Lists users with a name, a checkbox tied to a set of checked positions and an avatar fetched
 * through Universal Image Loader. The row layout id comes from the caller, so that layout must
 * contain views with the ids name, cbItem and profile_image. The caller keeps the checked
 * positions through the add, remove and clear methods, and getView reads them. The avatar is
 * loaded without binding it to a view, and each callback writes only if the row still shows the
 * URL that load was started for.
 */
package com.bravivel.instabang.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.utils.POJO.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FbContactsFrendsAdapter extends BaseAdapter {
    Activity activity;//context
    ImageLoader loader;
    List<User> userList;

    List<Integer> chekedArray = new ArrayList<>();

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public User getItem(int position) {
        return userList.get(position);
    }

    /**
     * item_card is the layout id inflated for every row.
     */
    public FbContactsFrendsAdapter(List<User> userList,
                                   ImageLoader loader,
                                   Activity activity,
                                   int item_card) {
        this.userList = userList;
        this.loader = loader;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(layoutId, parent, false);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.cbItem);
            viewHolder.profile_image = (CircleImageView) convertView.findViewById(R.id.profile_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User userObj = getItem(position);
        viewHolder.tv.setText(userObj.getName());
        // Taps reach the row, not the box. The box only mirrors chekedArray and is set in both
        // branches so recycled rows are reset.
        viewHolder.checkbox.setFocusable(false);
        viewHolder.checkbox.setClickable(false);

        if (chekedArray.contains(position))
            viewHolder.checkbox.setChecked(true);
        else
            viewHolder.checkbox.setChecked(false);


        // loadImage is not tied to a view: the row keeps the url of its current user, and a
        // callback of a load for an earlier user of this recycled row writes nothing.
        viewHolder.profile_image.setTag(userObj.getPictureAvatar());
        // When the user has no URL, the tag becomes null, so callbacks from any earlier load for
        // this row fail the equals check and write nothing.
        if (userObj.getPictureAvatar() != null) {


            loader.loadImage(userObj.getPictureAvatar(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Shows the placeholder as soon as a load starts, without the tag check, so
                    // the previous user's picture disappears at once.
                    viewHolder.profile_image.setImageResource(R.drawable.empty_image);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (s.equals(viewHolder.profile_image.getTag()))
                        viewHolder.profile_image.setImageResource(R.drawable.empty_image);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (s.equals(viewHolder.profile_image.getTag()))
                        viewHolder.profile_image.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    if (s.equals(viewHolder.profile_image.getTag()))
                        viewHolder.profile_image.setImageResource(R.drawable.empty_image);
                }
            });

        }

        return convertView;

    }

    public class ViewHolder {
        public TextView tv;
        public CheckBox checkbox;
        public CircleImageView profile_image;
    }


    /**
     * val == get(i) unboxes the Integer, so values are compared, not references. Only the first
     * match is removed.
     */
    public void removeChekedItem(int val) {

        for (int i = 0; i < chekedArray.size(); i++) {
            if (val == chekedArray.get(i)) {
                chekedArray.remove(i);
                break;
            }
        }

    }

    /**
     * There is no duplicate check, so a position added twice needs two removeChekedItem calls to
     * be unticked.
     */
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
