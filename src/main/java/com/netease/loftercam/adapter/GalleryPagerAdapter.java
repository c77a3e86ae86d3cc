/*
 * Backs a ViewPager with one page per image URL, each page inflated on demand and loaded by Glide
 * into its ImageView. The inflated view is itself the page key: isViewFromObject compares it by
 * identity and destroyItem removes it from the container. Optional listeners receive image taps
 * and the primary page position.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> urls = new ArrayList<>();

    private View.OnClickListener clickListener;

    public interface PageChangeListener {
        void onPageSelected(int position);
    }

    private PageChangeListener pageListener;

    public GalleryPagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    public GalleryPagerAdapter(Context context, List<String> urls, View.OnClickListener listener) {
        this(context, urls);
        this.clickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_gallery_pager, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_pager);

        // override(800, 800) sets the size Glide decodes to. Failed loads fall back to the
        // placeholder drawable.
        Glide.with(context).load(urls.get(position)).override(800, 800)
                .error(R.drawable.collections_selections_placeholder)
                .into(imageView);

        // Every page shares the one listener given to the constructor, which may be null.
        imageView.setOnClickListener(clickListener);

        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so a changed URL list is reloaded in full.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this during its layout passes, not only when the page changes, so
        // onPageSelected may be reported more than once for the same position.
        super.setPrimaryItem(container, position, object);

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }
}
