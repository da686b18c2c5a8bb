/*
 * Shows friends, each with an online status dot, name, country with its flag and avatar. getView
 * gives every field a fallback so a recycled row never keeps the previous friend's content: empty
 * text for a missing name or country, no flag when none is found, and the placeholder image when
 * there is no loader or id. The list passed in is read directly, so changes to it show after
 * notifyDataSetChanged.
 */
package com.bravivel.instabang.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.LocaleDetecter;
import com.bravivel.instabang.utils.POJO.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * this is class for adapter
 */


public class FrendsAdapter extends BaseAdapter implements Constants {
    Activity activity;//context
    ImageLoader imageLoader;
    List<Friend> friendsObject;     // array list for all friends
    String[] recourseList;          // array list for country codes

    @Override
    public int getCount() {
        return friendsObject.size();
    }

    @Override
    public Friend getItem(int position) {
        return friendsObject.get(position);
    }


    public FrendsAdapter(Activity context, ImageLoader loader, List<Friend> friendsObject) {
        this.imageLoader = loader;
        this.activity = context;
        this.friendsObject = friendsObject;
        recourseList = context.getResources().getStringArray(R.array.CountryCodes);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_friend_profile, parent, false);

            holder.avatar = (CircleImageView) convertView.findViewById(R.id.profile_image);
            holder.nameAndAge = (TextView) convertView.findViewById(R.id.nameAndAge);
            holder.country = (TextView) convertView.findViewById(R.id.country);
            holder.flag_ic = (ImageView) convertView.findViewById(R.id.flag_ic);
            holder.staus = (ImageView) convertView.findViewById(R.id.staus);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Friend frendObj = getItem(position);


        // A green dot means online and a grey dot means offline. It is set on every bind so
        // recycled rows are reset.
        if (frendObj.getOnline()) // check - is friend online or offline
            holder.staus.setBackground(activity.getResources().getDrawable(R.drawable.round_shape_green));
        else
            holder.staus.setBackground(activity.getResources().getDrawable(R.drawable.round_shape_grey));

        if (frendObj.getName() != null && frendObj.getName().length() > 0) {
            holder.nameAndAge.setText(frendObj.getName());
            holder.nameAndAge.setTypeface(DialogsHelper.getRegular(activity));

        } else
            holder.nameAndAge.setText("");

        if (frendObj.getCountry() != null && frendObj.getCountry().length() > 0) {
            holder.country.setText(frendObj.getCountry());
            holder.country.setTypeface(DialogsHelper.getRegular(activity));
            // LocaleDetecter maps the country text to a drawable id. A result of 0 means no flag
            // is known, and the flag image is then cleared.
            LocaleDetecter lD = new LocaleDetecter(activity, frendObj.getCountry());
            if (lD.getImageResorce() != 0)
                holder.flag_ic.setImageResource(lD.getImageResorce());
            else
                holder.flag_ic.setImageDrawable(null);
        } else {
            holder.country.setText("");
            holder.flag_ic.setImageDrawable(null);
        }

        // Avatars need both a loader and an id. A stored picture URL wins. Otherwise the Facebook
        // id is taken as the text between the first and second '-' of the friend id, so 'fb-12345'
        // gives '12345'. The id must therefore contain a '-'.
        if (imageLoader != null && frendObj.getId() != null) {
            if (frendObj.getPictureAvatar() != null)
                ImageHelp.LoadUserAvatar(imageLoader, holder.avatar, frendObj.getPictureAvatar());

            else {
                String link = frendObj.getId().split("-")[1];
                ImageHelp.LoadImageFromFb(imageLoader, holder.avatar, link);
            }
        } else
            holder.avatar.setImageResource(R.drawable.empty_image);
        Log.e("frendObj", "getFrendsId " + frendObj.getName());


        return convertView;

    }

    public class ViewHolder {

        public CircleImageView avatar;
        public TextView nameAndAge;
        public TextView country;
        public ImageView flag_ic;
        public ImageView staus;
    }
}
