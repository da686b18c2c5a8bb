/*
 * Lists device contacts, each with a name, a photo read from the contacts provider and a checkbox
 * that reflects a set of checked positions. The adapter holds the caller's list of ContactObject,
 * and swap refills that same list. Checked state lives in chekedArray as row positions, which the
 * caller maintains with addChekedItem, removeChekedItem and removeAllChekedItems. getView only
 * reads it to tick each box.
 */
package com.bravivel.instabang.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.ContactObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsBaseAdapter extends BaseAdapter implements Constants {
    Activity activity;//context
    ImageLoader imageLoader;
    /**
     * Holds row positions, not contact ids, so they refer to whatever the list contains now.
     * Duplicates can occur because addChekedItem does not check.
     */
    List<Integer> chekedArray = new ArrayList<>();
    String[] recourseList;
    List<ContactObject> contactObjects;

    @Override
    public int getCount() {
        return contactObjects.size();
    }

    @Override
    public ContactObject getItem(int position) {
        return contactObjects.get(position);
    }

    /**
     * Clears and refills the list given to the constructor instead of replacing the reference, so
     * the caller's list changes too. Checked positions are left as they are.
     */
    public void swap(ArrayList<ContactObject> datas) {
        contactObjects.clear();
        contactObjects.addAll(datas);
        notifyDataSetChanged();
    }


    public ContactsBaseAdapter(Activity context, ImageLoader loader, List<ContactObject> contactObjects) {
        this.imageLoader = loader;
        this.activity = context;
        this.contactObjects = contactObjects;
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
            convertView = inflater.inflate(R.layout.item_share_frend, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.cbItem);
            holder.profile_image = (CircleImageView) convertView.findViewById(R.id.profile_image);
            convertView.setTag(holder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        ContactObject cO = contactObjects.get(position);



        String photoUri = cO.getPhotoUri();
        String displayName = cO.getName();


        if (displayName != null) {
            displayName.replaceAll("[^A-Za-z0-9]", "");
        }

        holder.name.setText(displayName);

        // The checkbox neither takes focus nor handles clicks, so taps go to the list row. The box
        // only mirrors chekedArray.
        holder.checkbox.setFocusable(false);
        holder.checkbox.setClickable(false);
        // With a photo URI, the image is queried and decoded here on the calling thread. If that
        // yields null, the view keeps its previous image. Without a URI, the placeholder is shown.
        if (photoUri != null) {
            Bitmap p = showPic(photoUri);
            if (p != null)
                holder.profile_image.setImageBitmap(p);
        } else
            holder.profile_image.setImageResource(R.drawable.empty_image);

        holder.name.setTypeface(DialogsHelper.getRegular(activity));


        // Both branches set the state so a recycled row never keeps the tick of another position.
        if (chekedArray.contains(position))
            holder.checkbox.setChecked(true);
        else
            holder.checkbox.setChecked(false);

        return convertView;

    }

    public class ViewHolder {
        TextView name;
        CheckBox checkbox;
        CircleImageView profile_image;
    }

    /**
     * Removes only the first entry equal to val, compared with equals. A position added twice
     * needs two calls to be cleared.
     */
    public void removeChekedItem(Integer val) {

        for (int i = 0; i < chekedArray.size(); i++) {
            if (val.equals(chekedArray.get(i))) {
                chekedArray.remove(i);
                break;
            }
        }

    }

    public void addChekedItem(Integer val) {
        chekedArray.add(val);
    }

    public List<Integer> getAllChekedItems() {
        return chekedArray;
    }

    public void removeAllChekedItems() {
        chekedArray.clear();
    }


    // Retrieve and display the photo
    // from the content resolver
    private Bitmap showPic(String photoUri) {
        // Queries the PHOTO column of the given URI and decodes the first row's blob. Returns null
        // when the query gives no cursor, no row or a null blob. The finally block closes the
        // cursor in every case, including the early return.
        Cursor cursorPhoto = activity.getContentResolver().query(
                Uri.parse(photoUri),
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                null,
                null,
                null
        );
        try {
            if (cursorPhoto != null && cursorPhoto.moveToFirst()) {
                byte[] photoBytes = cursorPhoto.getBlob(0);
                if (photoBytes != null) {
                    Bitmap photo = BitmapFactory.decodeStream(new ByteArrayInputStream(photoBytes));
                    return photo;
                }
            }

        } finally {
            if (cursorPhoto != null) {
                cursorPhoto.close();
            }
        }
        return null;
    }

}
