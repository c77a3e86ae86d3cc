/*
 * Fills a RecyclerView grid of photo thumbnails from one of two sources chosen by the constructor.
 * Mode 1 reads a single Album; mode 0 reads the album list in BasePhotoAdapter through
 * getCurrentPhotos. Selection state lives in BasePhotoAdapter. bindHolder asks isSelected for each
 * photo and shows the checkbox and frame only when the photo is selected and selectionMode is on.
 * Photo taps go to clickListener. Checkbox taps may toggle selection and rebind that cell, then
 * report the selected paths to changeListener.
 */
package com.netease.loftercam.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.loftercam.callback.OnSelectionChangeListener;
import com.netease.loftercam.callback.PhotoClickListener;
import com.netease.loftercam.callback.PhotoSelectListener;
import com.netease.loftercam.entity.Album;
import com.netease.loftercam.entity.Photo;
import com.netease.ttsbk.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BasePhotoAdapter {

    private Album album;
    private LayoutInflater inflater;
    private Context context;
    /**
     * 1 means a single album, 0 means the base class album list; getItemCount and bindHolder both
     * branch on it.
     */
    private int mode;

    private PhotoSelectListener checkListener = null;
    private PhotoClickListener clickListener = null;
    private View.OnClickListener frameClickListener = null;
    private OnSelectionChangeListener changeListener = null;

    /**
     * Set without notifying, so a rebind is needed for the change to show.
     */
    private boolean selectionMode = false;

    @TargetApi(17)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public PhotoAdapter(Context context, Album album) {
        this.album = album;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mode = 1;
    }

    public PhotoAdapter(Context context, List<Album> albums) {
        super.albums = albums;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mode = 0;
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photo, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);

        holder.checkbox.setVisibility(View.GONE);
        holder.frame.setVisibility(View.GONE);

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frameClickListener != null) {
                    frameClickListener.onClick(view);
                }
            }
        });
        return holder;
    }

    /**
     * The TargetApi covers Activity.isDestroyed, which exists from API 17.
     */
    @TargetApi(17)
    public void bindHolder(PhotoViewHolder holder, final int position) {
        // Glide refuses to start loads for a destroyed Activity, so binding stops here and the
        // holder keeps what it showed before.
        if ((context instanceof Activity)
                && ((Activity) context).isDestroyed()) {
            return;
        }

        final Photo photo;
        if (mode == 0) {
            // Indexes the base class's current photo list, the same list getItemCount sizes the
            // grid from.
            photo = getCurrentPhotos().get(position);
        } else {
            photo = album.getPhotos().get(position);
        }

        // Loads from the local file path, centre-cropped, first showing a tenth-size thumbnail,
        // with the placeholder shown while loading or on error.
        Glide.with(context).load(new File(photo.getPath()))
                .centerCrop().thumbnail(0.1f).placeholder(R.drawable.collections_selections_placeholder)
                .error(R.drawable.collections_selections_placeholder)
                .into(holder.photo);

        final boolean selected = isSelected(photo);

        // Both indicators show only for a selected photo in selection mode. Every other case hides
        // them, which also resets recycled holders.
        if (selected) {
            if (selectionMode) {
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.frame.setVisibility(View.VISIBLE);
            } else {
                holder.checkbox.setVisibility(View.GONE);
                holder.frame.setVisibility(View.GONE);
            }

        } else {
            holder.checkbox.setVisibility(View.GONE);
            holder.frame.setVisibility(View.GONE);
        }
        holder.photo.setSelected(selected);

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    // selected is the state at bind time. A toggle rebinds the cell, so the value
                    // stays current.
                    clickListener.onPhotoClick(v, position, selected);
                }
            }
        });
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is visible only on photos bound as selected, so this handler runs
                // with selected set to true.
                boolean needRerender = true;

                if (null != checkListener) {
                    // count is the number selected before any toggle. The listener's return value
                    // decides whether the toggle happens; with no listener it always does.
                    int count = getSelectedPhotos().size();
                    needRerender = checkListener
                            .onPhotoSelect(position, photo, selected, count);
                }
                // 刷新
                if (needRerender) {
                    toggleSelection(photo);
                    notifyItemChanged(position);
                }
                // Runs whether or not the selection was toggled, so the listener may receive an
                // unchanged list.
                if (changeListener != null) {
                    changeListener.onSelectionChanged(getSelectedPaths());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if (mode == 0) {
            // With an empty album list the count is 0 and getCurrentPhotos is not called.
            count = albums.size() == 0 ? 0 : getCurrentPhotos().size();
        } else {
            if (album != null) {
                // Uses the album's own photo count, which must match album.getPhotos().size() for
                // bindHolder's index to stay in range.
                count = album.getPhotoCount();
            }
        }
        return count;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setCheckListener(PhotoSelectListener listener) {
        checkListener = listener;
    }

    public void setClickListener(PhotoClickListener listener) {
        clickListener = listener;
    }

    public void setChangeListener(OnSelectionChangeListener listener) {
        changeListener = listener;
    }


    public ArrayList<String> getSelectedPaths() {
        // Presized to the selected count; paths follow the order of selectedPhotos.
        ArrayList<String> paths = new ArrayList<>(getSelectedCount());
        for (Photo p : selectedPhotos) {
            paths.add(p.getPath());
        }
        return paths;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public Album getAlbum() {
        return album;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private View checkbox;
        private View frame;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            checkbox = itemView.findViewById(R.id.iv_checkbox_selected);
            frame = itemView.findViewById(R.id.iv_frame_selected);
        }
    }
}
