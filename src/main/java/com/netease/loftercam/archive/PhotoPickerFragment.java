/*
 * Shows the photos of the album chosen in MainActivity as a three-column staggered grid. onAttach
 * registers an album callback that swaps the adapter's album and toggles the empty notice; that
 * callback uses adapter and emptyNotice, which exist only after onCreateView has run. Outside
 * select mode, a tap opens PhotoGalleryActivity at the tapped photo. In select mode, taps toggle
 * selection up to maxCount, and the adapter's selected paths are written under key 1 of the
 * inherited selectionMap and pushed to photoArchive.
 */
package com.netease.loftercam.archive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.loftercam.activity.MainActivity;
import com.netease.loftercam.activity.PhotoGalleryActivity;
import com.netease.loftercam.adapter.PhotoAdapter;
import com.netease.loftercam.callback.OnSelectionChangeListener;
import com.netease.loftercam.callback.PhotoClickListener;
import com.netease.loftercam.callback.PhotoSelectListener;
import com.netease.loftercam.entity.Album;
import com.netease.loftercam.entity.Photo;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment extends BaseFragment {
    private PhotoAdapter adapter;
    /**
     * Starts as an empty album so the adapter has data before any album is chosen.
     */
    private Album album = new Album();
    private LinearLayout emptyNotice;
    /**
     * Upper bound on selected photos, checked both in the tap handler and in bindSelectionLimit.
     */
    private int maxCount = 4;
    private boolean selectMode = false;

    public static PhotoPickerFragment newInstance() {
        return new PhotoPickerFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setSelectListener(new MainActivity.AlbumSelectListener() {
            @Override
            public void onAlbumSelected(Album album) {
                PhotoPickerFragment.this.album = album;
                if (album == null || album.getPhotoCount() == 0) {
                    emptyNotice.setVisibility(View.VISIBLE);
                } else {
                    // Uses INVISIBLE rather than GONE, so the notice keeps its layout space.
                    if (album.getPhotoCount() > 0 && emptyNotice.getVisibility() == View.VISIBLE) {
                        emptyNotice.setVisibility(View.INVISIBLE);
                    }
                }
                adapter.setAlbum(album);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps the album field across configuration changes, while each
        // onCreateView still builds a fresh adapter and grid from it.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_archive_picker, container, false);
        initRecyclerView(view);
        // Must follow initRecyclerView, which creates the adapter this method registers on.
        observeArchive();

        return view;
    }

    private void observeArchive() {
        adapter.setChangeListener(new OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(ArrayList<String> selectionList) {
                // This fragment always publishes its selection under key 1.
                selectionMap.put(1, selectionList);
                photoArchive.updateSelection(selectionMap);
            }
        });
    }

    private void initRecyclerView(View view) {
        adapter = new PhotoAdapter(getActivity(), album);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvPhotos);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        // Lets the layout manager move items between columns to close gaps left by items of
        // different heights.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setClickListener(new PhotoClickListener() {

            @Override
            public boolean onPhotoClick(View view, int position, boolean isChecked) {
                boolean accepted = true;
                if (selectMode) {
                    // over count
                    int delta = (isChecked) ? -1 : 1;
                    int selectedCount = getSelectedCount();
                    if (selectedCount + delta > maxCount) {
                        Toast.makeText(getActivity(), getString(R.string.over_max_count_tips), Toast.LENGTH_SHORT)
                                .show();
                        accepted = false;
                    } else {
                        // Toggles the photo at position in this fragment's album, then republishes
                        // the adapter's full list of selected paths.
                        adapter.toggleSelection(album.getPhotos().get(position));
                        adapter.notifyItemChanged(position);
                        selectionMap.put(1, adapter.getSelectedPaths());
                        photoArchive.updateSelection(selectionMap);
                    }
                } else {
                    // The gallery receives every photo of the adapter's current album, not only
                    // the selected ones.
                    openGallery(adapter.getAlbum().getPhotos(), position);
                }
                // Reports to the adapter whether the tap was applied; false is returned only when
                // the limit would be exceeded.
                return accepted;
            }
        });

        emptyNotice = (LinearLayout) view.findViewById(R.id.noImageNotice);
        if (album.getPhotoCount() == 0) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void openGallery(List<Photo> photos, int currentIndex) {
        ArrayList<String> photoList = new ArrayList<String>();
        // Paths keep the album's order, so currentIndex still points at the tapped photo.
        for (Photo photo : photos) {
            photoList.add(photo.getPath());
        }
        Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
        intent.putExtra("current_index", currentIndex);
        intent.putStringArrayListExtra("archive_list", photoList);
        startActivity(intent);
        // Logged after the gallery is started, once per opening.
        DATracker.getInstance().trackEvent("浏览照片次数");
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Requires onCreateView to have run first, because the adapter is created there.
        adapter.setSelectionMode(selectMode);
    }

    public void bindSelectionLimit(final int limit) {
        adapter.setCheckListener(new PhotoSelectListener() {
            @Override
            public boolean onPhotoSelect(int position, Photo photo, boolean isChecked, int currentSelectCount) {
                boolean accepted = true;
                // The check uses the given limit rather than the live count; with maxCount 4, a
                // limit of 4 plus 1 for an unchecked photo gives 5 and is refused, while a limit
                // of 3 gives 4 and is accepted.
                int delta = (isChecked) ? -1 : 1;

                if (limit + delta > maxCount) {
                    Toast.makeText(getActivity(), getString(R.string.over_max_count_tips), Toast.LENGTH_SHORT).show();
                    accepted = false;
                }

                return accepted;
            }
        });
    }
}
