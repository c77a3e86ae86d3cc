/*
 * Shows an ad image whose URL is read from the host activity's private preferences, and passes
 * taps on a button to the host activity. onAttach requires the host to implement OnAdClickListener
 * and keeps it until onDetach clears it. onCreateView inflates the layout, wires the button and
 * starts the image load; when no URL is stored, no image is loaded.
 */
package com.netease.loftercam.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.ttsbk.activity.R;

public class AdFragment extends Fragment {

    private OnAdClickListener listener;
    private ImageView adImage;

    /**
     * The arguments bundle is empty because this fragment takes no parameters.
     */
    public static AdFragment newInstance() {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_in, container, false);
        // The tap goes to the host stored in onAttach; listener stays null from onDetach until the
        // next onAttach.
        view.findViewById(R.id.btn_press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdClicked();
            }
        });
        adImage = (ImageView) view.findViewById(R.id.in_ad_basic);
        loadAdImage();

        return view;
    }

    /**
     * Reads the URL saved under in_ad_image_url and skips both Glide caches, so each new view
     * fetches the image again. An empty or absent preference leaves adImage untouched.
     */
    private void loadAdImage() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.netease.loftercam.activity", Context.MODE_PRIVATE);
        final String downloadUrl = prefs.getString("in_ad_image_url", "");
        if (!downloadUrl.equals("")) {
            // The two branches differ only in how the fallback drawable is fetched:
            // Context.getDrawable exists from API 21, and older versions use
            // Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Glide.with(this)
                        .load(downloadUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(adImage)
                        .onLoadFailed(new Exception(), getActivity().getDrawable(R.drawable.in_ad_basic));
            } else {
                Glide.with(this)
                        .load(downloadUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(adImage)
                        .onLoadFailed(new Exception(), getActivity().getResources().getDrawable(R.drawable.in_ad_basic));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here at attach time instead of at the
        // first tap.
        if (context instanceof OnAdClickListener) {
            this.listener = (OnAdClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnAdClickListener {
        
        void onAdClicked();
        
    }

}
