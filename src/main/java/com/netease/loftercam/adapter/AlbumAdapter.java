/*
 * Feeds a list of Album entries into an AdapterView, one row per album showing its cover, name and
 * photo count. getView inflates a row only when no recycled view is given. It caches the row's
 * child views in an AlbumViewHolder stored as the view's tag, then binds the album at that
 * position. The list is held by reference, so changes to it show once observers are told through
 * notifyDataSetChanged.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.loftercam.entity.Album;
import com.netease.loftercam.utils.FontUtils;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This empty list only serves until the constructor replaces it with the list it receives.
     */
    private List<Album> albums = new ArrayList<>();

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return getAlbumAt(i);
    }

    public Album getAlbumAt(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from Album.hashCode, so two albums with equal hashes share the same id.
        return albums.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AlbumViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_directory, viewGroup, false);
            holder = new AlbumViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AlbumViewHolder) view.getTag();
        }
        holder.bind(albums.get(i));
        return view;
    }

    private class AlbumViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView count;

        /**
         * Runs once per inflated row, so the font is applied when a view is created and not again
         * on each rebind.
         */
        public AlbumViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.ivPhotosThumbnail);
            title = (TextView) view.findViewById(R.id.label);
            count = (TextView) view.findViewById(R.id.tvLabelNum);

            FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", title);
            FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", count);
        }

        public void bind(Album album) {
            // thumbnail(0.1f) first shows a copy at a tenth of the target size while the full
            // cover loads.
            Glide.with(context).load(album.getCoverPath())
                    .thumbnail(0.1f).into(cover);
            title.setText(album.getName());
            count.setText(String.valueOf(album.getPhotoCount()));
        }
    }
}
