/*
 * Feeds a ListView with one row per MessagesUser from the list given at construction, using the
 * view-holder pattern. getView inflates item_messages only for new rows, keeps its four child
 * views in a ViewHolder stored as the row's tag, and fills them from getItem(position). The avatar
 * is loaded through ImageHelp with the supplied ImageLoader, or set to a fixed placeholder when no
 * loader was given. The adapter keeps a reference to the caller's list, so changes to that list
 * appear only after the adapter is notified.
 */
package com.bravivel.instabang.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.POJO.MessagesUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessagesListAdapter extends BaseAdapter{
    Activity activity;
    ImageLoader imageLoader;
    List<MessagesUser> dataInput;

    public MessagesListAdapter(Activity activity, ImageLoader imageLoader, List<MessagesUser> dataInput) {
        this.dataInput = dataInput;
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return dataInput.size();
    }

    @Override
    public MessagesUser getItem(int position) {
        return dataInput.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so a row's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // convertView is null only for a new row; a recycled row already carries its ViewHolder as
        // tag, so findViewById runs once per row rather than on every bind.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_messages, parent, false);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.profile_image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (Button) convertView.findViewById(R.id.count_messsages);
            holder.text_mes = (TextView) convertView.findViewById(R.id.text_mes);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        MessagesUser temp = getItem(position);

        if (imageLoader != null) {

            // The local avatar key is the user id plus ".jpg", e.g. id "u-42" gives "u-42.jpg".
            String image_id = temp.getId() + ".jpg";
            Log.e("chat", " " + image_id + " / " + temp.getAvatar());

            if (temp.getAvatar() != null) {
                ImageHelp.LoadUserAvatar(imageLoader, holder.avatar, image_id, temp.getAvatar());
            } else {
                // Without an avatar, the second hyphen-separated part of the id is passed on, e.g.
                // "fb-12345" gives "12345".
                ImageHelp.LoadImageFromFb(imageLoader, holder.avatar, temp.getId().split("-")[1]);
            }
        } else
            holder.avatar.setImageResource(R.drawable.empty_image);

        Typeface font = DialogsHelper.getRegular(activity);

        holder.name.setTypeface(font);
        holder.count.setTypeface(font);
        holder.text_mes.setTypeface(font);
        holder.name.setText(temp.getName());
        // The unread count arrives as text and is parsed here; "0" hides the badge, while "3"
        // shows it with the text "3".
        if (Integer.valueOf(temp.getCountOfMes()) > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(temp.getCountOfMes());
        } else
            holder.count.setVisibility(View.GONE);

        // A focusable Button inside a list row would take the touch and stop the ListView's item
        // clicks, so the badge is made non-focusable.
        holder.count.setFocusable(false);
        holder.text_mes.setText(temp.getText());

        return convertView;
    }

    public class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView text_mes;
        public Button count;
    }
}
