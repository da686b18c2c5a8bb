/*
 * Shows a list of Chat messages as chat bubbles, placing each one on the right with the right-hand
 * avatar when it is marked as mine, and on the left otherwise. The adapter keeps the caller's
 * List<Chat> and reads the count and items from it directly, not from ArrayAdapter's own storage.
 * add appends an own message to that list and refreshes. getView inflates or recycles a row, binds
 * the bubble side, background, avatar, date and text, and after layout narrows one-line messages.
 */
package com.bravivel.instabang.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.POJO.Chat;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/*Adapter for displaying chat*/
public class ChatAdapterArray extends ArrayAdapter<Chat> {
    ImageLoader imageLoader;

    Activity activity;
    List<Chat> messagesUsers;

    Typeface font, semibold;

    /**
     * The superclass gets only the layout, not the list, so its internal storage stays empty.
     * getCount and getItem are overridden so the count and the items come from messagesUsers,
     * which is shared with the caller.
     */
    public ChatAdapterArray(Activity activity, List<Chat> messagesUsers, ImageLoader imageLoader) {
        super(activity.getApplicationContext(), R.layout.item_chat);
        semibold = DialogsHelper.getRegular(activity);
        font = DialogsHelper.getRegular(activity);
        this.imageLoader = imageLoader;
        this.activity = activity;
        this.messagesUsers = messagesUsers;
    }

    @Override
    public int getCount() {
        return messagesUsers.size();
    }

    @Override
    public Chat getItem(int position) {
        return messagesUsers.get(position);
    }


    /**
     * Returns the list field itself, the same object passed to the constructor, so changes made
     * through it show after notifyDataSetChanged.
     */
    public List<Chat> getData() {
        return messagesUsers;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * The new message is always marked as mine, so it renders on the right. The shared list is
     * changed in place and the view is refreshed at once.
     */
    public void add(String message, String date, Bitmap bitmap) {
        Chat messagesUser = new Chat();
        messagesUser.setFullText(message);
        messagesUser.setAvatar(bitmap);
        messagesUser.setDate(date);
        messagesUser.setIsMine(true);
        messagesUsers.add(messagesUser);
        notifyDataSetChanged();
    }


    /**
     * Caches a row's child views in the row's tag so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public CircleImageView imageRight, imageLeft;
        public TextView full_mes;
        public TextView date;
        public RelativeLayout rightRelativeLay, leftRelativeLay, maintextReal;
        public LinearLayout linearText;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // reuse views
        final ViewHolder holder;
        // A row is inflated only when there is no recycled one. The holder is stored as the tag,
        // and the else branch reads it back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat, null);
            holder.leftRelativeLay = (RelativeLayout) convertView.findViewById(R.id.leftRelativeLay);
            holder.rightRelativeLay = (RelativeLayout) convertView.findViewById(R.id.rightRelativeLay);
            holder.imageRight = (CircleImageView) convertView.findViewById(R.id.profile_imageRight);
            holder.imageLeft = (CircleImageView) convertView.findViewById(R.id.profile_imageLeft);
            holder.linearText = (LinearLayout) convertView.findViewById(R.id.lin);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.full_mes = (TextView) convertView.findViewById(R.id.full_mes);
            holder.maintextReal = (RelativeLayout) convertView.findViewById(R.id.maintextReal);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        Chat messagesUser = getItem(position);
        final boolean my = messagesUser.getIsMine();

        // New params are built on every bind so the bubble carries only this message's alignment
        // rule, whichever side the recycled row showed before. The -1 anchor value is
        // RelativeLayout.TRUE.
        RelativeLayout.LayoutParams tryLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tryLp.addRule(my ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT, -1);


        // Exactly one avatar container is visible: the right one for own messages and the left one
        // for the other side.
        holder.rightRelativeLay.setVisibility(my ? View.VISIBLE : View.GONE);
        holder.leftRelativeLay.setVisibility(my ? View.GONE : View.VISIBLE);
        holder.linearText.setBackgroundResource(my ? R.drawable.chat_bg_mine : R.drawable.chat_bg_friend);
        holder.linearText.setLayoutParams(tryLp);
        // Avatar source order: a stored avatar link wins and is passed together with the fbId.
        // Otherwise the fbId alone is used to load from Facebook. With neither, no load is started
        // for this row.
        String link = messagesUser.getFbId();
        if (messagesUser.getAvatarLink() != null)
            ImageHelp.LoadUserAvatar(imageLoader, my ? holder.imageRight : holder.imageLeft, messagesUser.getAvatarLink(), link);
        else if (link != null)
            ImageHelp.LoadImageFromFb(imageLoader, my ? holder.imageRight : holder.imageLeft, link);


        holder.date.setTypeface(semibold);
        if (messagesUser.getDate() != null)
            holder.date.setText(messagesUser.getDate().toString());


        // post defers the check until the TextView has been laid out, because getLineCount is
        // meaningful only after layout. A one-line message gets wrap-content width, weight 1,
        // gravity toward its own side and 20-pixel side margins with a 10-pixel bottom margin.
        if (messagesUser.getFullText() != null) {
            holder.full_mes.setTypeface(semibold);
            holder.full_mes.setText(messagesUser.getFullText());
            holder.full_mes.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.full_mes.getLineCount() == 1) {

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.weight = 1.0f;
                        lp.gravity = my ? Gravity.RIGHT : Gravity.LEFT;
                        lp.setMargins(20, 0, 20, 10);
                        holder.full_mes.setLayoutParams(lp);
                    }
                }
            });
        }
        return convertView;

    }

}
