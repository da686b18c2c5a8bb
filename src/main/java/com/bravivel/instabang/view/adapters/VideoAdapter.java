/*
 * Builds and updates the tiles of a call grid from a list of VideoItem, one per participant. Each
 * item's tile view is kept on its VideoPanel's tag, so getView hands the same inflated view back
 * to the same participant instead of using the recycled convertView, and that panel is bound to
 * the participant's stream once. Removing items unbinds their panels first. The full-screen view's
 * R.id.video_panel_view tag names the item shown full screen, and that item's tile is hidden.
 */
package com.bravivel.instabang.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.ovoo.VideoItem;
import com.bravivel.instabang.view.fragment.main.discovery.oovoo.PreviewFragment;
import com.oovoo.sdk.api.ui.VideoPanel;
import com.oovoo.sdk.interfaces.VideoRender;

import java.util.ArrayList;

/**
 * The call screen's video grid: one tile per participant, its video panel bound to the participant's stream.
 * The participant shown in full screen has its tile hidden.
 */
public class VideoAdapter extends BaseAdapter {
    Context context;
    /**
     * Cast to View in getView, so the render passed in must also be a View.
     */
    VideoRender fullScreenView;
    ImageView fullScreenAvatar;
    PreviewFragment previewFragment;
    ArrayList<VideoItem> items = new ArrayList<>();

    public VideoAdapter(Context context, VideoRender fullScreenView, ImageView fullScreenAvatar, PreviewFragment previewFragment) {
        this.context = context;
        this.fullScreenView = fullScreenView;
        this.fullScreenAvatar = fullScreenAvatar;
        this.previewFragment = previewFragment;
    }

    /**
     * Scans the list comparing user ids; the first match is returned, and null when there is none.
     */
    private VideoItem findItem(String userId) {
        for (VideoItem item : items) {
            if (item.getUserId().equals(userId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Appends at the end, so tiles appear in the order they were added.
     */
    public void addItem(VideoItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Unbinding first stops the SDK from drawing into a panel that is leaving the grid; an unknown
     * id changes nothing.
     */
    public void removeItem(String userId) {
        VideoItem item = findItem(userId);
        if (item != null) {
            if (item.getVideo() != null) {
                previewFragment.app().unbindVideoPanel(userId, item.getVideo());
            }
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeAllItems() {
        // Each bound panel is released before the list is cleared, in the same way as removeItem.
        for (VideoItem item : items) {
            if (item.getVideo() != null) {
                previewFragment.app().unbindVideoPanel(item.getUserId(), item.getVideo());
            }
        }
        items.clear();
        notifyDataSetChanged();
    }

    public void hideNoVideoMessage(String userId) {
        VideoItem item = findItem(userId);
        if (item != null) {
            item.hideErrorMessage();
            notifyDataSetChanged();
        }
    }

    /**
     * Only flips the item's flag; the redraw from notifyDataSetChanged applies it in getView, as
     * in hideNoVideoMessage.
     */
    public void showNoVideoMessage(String userId) {
        VideoItem item = findItem(userId);
        if (item != null) {
            item.showErrorMessage();
            notifyDataSetChanged();
        }
    }

    /**
     * Also shows the full-screen avatar when this item is the one shown full screen, since its own
     * tile is hidden then.
     */
    public void showAvatar(String userId) {
        VideoItem item = findItem(userId);
        if (item != null) {
            item.showAvatar();
            if (item.isFullScreen()) {
                fullScreenAvatar.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItem item = getItem(position);
        // each participant keeps its own tile: moving a stream between panels restarts its render, whose
        // listener asks for the grid again
        convertView = item.getVideo() == null ? null : (View) ((View) item.getVideo()).getTag(R.layout.video_grid_item);
        // Null on the first call for an item, before it has a panel. A fresh tile is inflated
        // then, and its fonts are set only this once.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_grid_item, parent, false);
            ((TextView) convertView.findViewById(R.id.no_video_text_view)).setTypeface(DialogsHelper.getLight(context));
            ((TextView) convertView.findViewById(R.id.name_text_view)).setTypeface(DialogsHelper.getRegular(context));
        }
        VideoPanel panel = (VideoPanel) convertView.findViewById(R.id.video_panel_view);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_image_view);
        TextView noVideo = (TextView) convertView.findViewById(R.id.no_video_text_view);
        TextView name = (TextView) convertView.findViewById(R.id.name_text_view);
        // PreviewFragment shows the tile again through this tag when it leaves full screen
        panel.setTag(R.layout.video_grid_item, convertView);

        View fullScreen = (View) fullScreenView;
        // Full screen only when the full-screen view is visible and its tag is this same item
        // object; this is recomputed on every getView.
        item.setFullScreen(fullScreen.getVisibility() == View.VISIBLE && fullScreen.getTag(R.id.video_panel_view) == item);
        // True only on the item's first build, since the reused tile carries the same panel
        // afterwards. Binding therefore happens once, and an item that is full screen at that
        // moment is not bound to its tile here.
        if (item.getVideo() != panel) {
            item.setVideo(panel);
            if (!item.isFullScreen()) {
                previewFragment.app().bindVideoPanel(item.getUserId(), panel);
            }
        }

        // The visibility of the tile, avatar and no-video text is set from the item's flags on
        // every call, because a reused tile keeps whatever was set last.
        convertView.setVisibility(item.isFullScreen() ? View.GONE : View.VISIBLE);
        avatar.setVisibility(item.isAvatarVisible() ? View.VISIBLE : View.GONE);
        noVideo.setVisibility(item.isErrorMessageVisible() ? View.VISIBLE : View.GONE);
        name.setText(item.getUserData());
        return convertView;
    }
}
