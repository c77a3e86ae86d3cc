/*
 * Shows a paged list of filter teams fetched from a server, sometimes with one ad entry, and opens
 * a web page or a detail screen when an entry is tapped. The view and data are built only once; if
 * the network is available an AdLoadTask runs first, and its onPostExecute starts the first
 * PageLoadTask. Because of that order, an accepted ad always sits at index 0 of filters. Later
 * pages of five are requested when the list is scrolled to its end and comes to rest, and
 * filterIds keeps repeated ids out. Flags in the NEW_TAG preferences record which filters were
 * clicked so their new tag can be hidden.
 */
package com.netease.loftercam.archive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.loftercam.activity.FilterTeamDetailActivity;
import com.netease.loftercam.activity.PopularizedWebActivity;
import com.netease.loftercam.entity.filters.FilterTeam2;
import com.netease.loftercam.utils.AppUtils;
import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.HttpUtils;
import com.netease.loftercam.utils.NetworkUtils;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterStoreFragment extends Fragment {
    public static FilterStoreFragment newInstance() {
        return new FilterStoreFragment();
    }

    /**
     * Taken from the inflater on first creation and used for preferences, Glide and intents.
     */
    private Context context;

    /**
     * Set once; later calls to onCreateView return this same view without inflating or loading
     * again.
     */
    private View rootView;
    private FilterAdapter adapter;

    /**
     * Holds IS_FIRST_RUN and the per-filter FILTER_<id>_IS_CLICKED flags; prefsEditor writes to
     * this file.
     */
    private SharedPreferences newTagPrefs;
    /**
     * Holds the <id>_download flags that switch on the download icon in a row.
     */
    private SharedPreferences defaultPrefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The adapter is given this same list, so entries added here show up after
     * notifyDataSetChanged.
     */
    private List<FilterTeam2> filters;
    /**
     * Used only as a set of aft_id values already parsed; the key and the value are the same.
     */
    private SparseIntArray filterIds;
    /**
     * Set when a page returns fewer than five entries; after that, neither scrolling nor the ad
     * task requests more pages.
     */
    private boolean noMoreData = false;
    /**
     * Offset of the last page requested. A scroll request adds 5 first, and a null page result
     * subtracts 5 again. For example, 0, then 5, then 10 if both pages load.
     */
    private int pageOffset = 0;

    /**
     * Receives the position value of each ad that parseAd accepts.
     */
    protected ArrayList<Integer> positions = new ArrayList<>();

    /**
     * Set from IS_FIRST_RUN (default true) each time getView binds a filter row.
     */
    private boolean firstRun;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            context = inflater.getContext();
            rootView = inflater.inflate(R.layout.fragment_filters_store, null);

            filters = new ArrayList<>();
            filterIds = new SparseIntArray();

            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            newTagPrefs = context.getSharedPreferences("NEW_TAG", Context.MODE_PRIVATE);
            prefsEditor = newTagPrefs.edit();

            initListView();

            if (NetworkUtils.isNetworkAvailable(context)) {
                new AdLoadTask().execute();
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        DATracker.getInstance().resume();
        super.onResume();
        // Storing false ends the first-run state, so later binds no longer reset the clicked flags
        // of every filter.
        if (firstRun) {
            prefsEditor.putBoolean("IS_FIRST_RUN", false);
            prefsEditor.commit();
        }
        // Redraws rows so the new-tag and download icons match preference changes made while the
        // fragment was paused.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        DATracker.getInstance().close();
        super.onPause();
    }

    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.more_list_view);

        adapter = new FilterAdapter(context);
        adapter.setFilters(filters);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row type picks the target: the ad row opens its web URL, and any other row opens
            // the detail screen for its id.
            int viewType = adapter.getItemViewType(position);
            if (viewType == adapter.VIEW_TYPE_AD) {
                Intent promotionWebIntent = new Intent(context, PopularizedWebActivity.class);
                promotionWebIntent.putExtra("advertisement_url", filters.get(position).getWebUrl());
                promotionWebIntent.putExtra("source_activity", 2);
                DATracker.getInstance().trackEvent("广告监测");
                startActivity(promotionWebIntent);
            } else {
                DATracker.getInstance().trackEvent("打开id为" + filters.get(position).getId() + "的滤镜详情页");
                // The clicked flag written here hides this filter's new tag the next time its row
                // is bound.
                if (prefsEditor != null) {
                    prefsEditor.putBoolean("FILTER_" + filters.get(position).getId() + "_IS_CLICKED", true).commit();
                }

                Intent i = new Intent(context, FilterTeamDetailActivity.class);
                i.putExtra("aft_id", filters.get(position).getId());
                startActivityForResult(i, FilterStoreFragment.REQUEST_FILTER_DETAIL);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Updated on each scroll callback and read when scrolling stops.
        boolean atEnd = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A page is requested only when scrolling stops at the end of a non-empty list and
            // more data may exist. For example, pageOffset 5 becomes 10, and that request asks for
            // offset=10.
            if (atEnd && scrollState == SCROLL_STATE_IDLE && !noMoreData) {
                pageOffset += 5;
                new PageLoadTask().execute(pageOffset);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 7 plus 5 visible equals a total of 12, so the end is reached.
            // An empty list never counts as being at the end.
            atEnd = ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0);
        }
    };

    /**
     * Built on the main thread during field setup, so a message sent from the page task's
     * background thread shows its toast on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_LOAD_FAILED:
                    Toast.makeText(getActivity(), "获取服务器信息失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Draws two kinds of rows from one list, an ad and filter teams; the kind of each row comes
     * from its entry's position value.
     */
    private class FilterAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * These values serve as view-type indices, so they must stay below getViewTypeCount.
         */
        public final int VIEW_TYPE_AD = 0;
        public final int VIEW_TYPE_ITEM = 1;

        private List<FilterTeam2> filters;

        public FilterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // An entry is the ad row only if its stored position is not 0 and that position minus
            // one equals its index. Example: position 1 at index 0 gives 0 == 0, so it is the ad;
            // position 3 at index 0 is drawn as an item.
            int adPosition = filters.get(position).getPosition();
            if (adPosition != 0) {
                if (--adPosition == position) {
                    return VIEW_TYPE_AD;
                } else {
                    return VIEW_TYPE_ITEM;
                }
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return filters.size();
        }

        /**
         * Returns the index and not the entry; callers read from filters by index instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For any row only one holder is used, the one that matches its view type.
            ItemHolder itemHolder = null;
            AdHolder adHolder = null;

            FilterTeam2 filter = null;
            if (filters != null) {
                filter = filters.get(position);
            }

            int viewType = getItemViewType(position);
            // The list reuses a convertView only for rows of the same type, so the tag cast below
            // matches the holder created here.
            if (convertView == null) {
                switch (viewType) {
                    case VIEW_TYPE_ITEM:
                        itemHolder = new ItemHolder();
                        convertView = inflater.inflate(R.layout.item_filter_teams, null);
                        itemHolder.photoImage = (ImageView) convertView.findViewById(R.id.more_item_model_image);
                        itemHolder.nameText = (TextView) convertView.findViewById(R.id.more_item_filter_name);
                        itemHolder.descText = (TextView) convertView.findViewById(R.id.more_item_filter_des);
                        itemHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.more_item_download_image);
                        itemHolder.newTagIcon = (ImageView) convertView.findViewById(R.id.more_item_model_new_tag);
                        itemHolder.authorImage = (ImageView) convertView.findViewById(R.id.ivAuthorImg);
                        // Fonts are set once when the view is inflated and stay with the view when
                        // it is reused.
                        FontUtils.applyFont(context, FONT_STYLE_L, itemHolder.nameText);
                        FontUtils.applyFont(context, FONT_STYLE_M, itemHolder.descText);
                        convertView.setTag(itemHolder);
                        break;
                    case VIEW_TYPE_AD:
                        adHolder = new AdHolder();
                        convertView = inflater.inflate(R.layout.item_filter_teams2, null);
                        adHolder.adImage = (ImageView) convertView.findViewById(R.id.more_item_model_image);
                        convertView.setTag(adHolder);
                        break;
                }
            } else {
                switch (viewType) {
                    case VIEW_TYPE_ITEM:
                        itemHolder = (ItemHolder) convertView.getTag();
                        break;
                    case VIEW_TYPE_AD:
                        adHolder = (AdHolder) convertView.getTag();
                        break;
                }
            }

            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    // While IS_FIRST_RUN is unset or true, every filter row that is bound has its
                    // clicked flag reset to false, which lets its new tag show.
                    firstRun = newTagPrefs.getBoolean("IS_FIRST_RUN", true);
                    if (firstRun) {
                        prefsEditor.putBoolean("FILTER_" + FilterStoreFragment.this.filters.get(position).getId() + "_IS_CLICKED", false).commit();
                    }

                    // The row is bound only when the entry has an author message.
                    if (filter != null && filter.getAuthorMessage() != null) {
                        itemHolder.nameText.setText(filter.getName());
                        itemHolder.descText.setText(filter.getInstruction());
                        Glide.with(context).load(filter.getAuthorHead()).placeholder(STUB_AUTHOR_IMAGE).into(itemHolder.authorImage);
                        if (newTagPrefs != null) {
                            // The new tag shows only for a filter whose state is 0 and which has
                            // not been clicked. A downloaded filter hides it again below.
                            if (filter.getState() != 0 || newTagPrefs.getBoolean("FILTER_" + FilterStoreFragment.this.filters.get(position).getId() + "_IS_CLICKED", false)) {
                                itemHolder.newTagIcon.setVisibility(View.GONE);
                            } else {
                                itemHolder.newTagIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        Glide.with(context).load(filter.getShowPic()).placeholder(STUB_PREVIEW_IMAGE).into(itemHolder.photoImage);
                        if (defaultPrefs != null) {
                            // A downloaded filter shows the download icon, and this setting takes
                            // priority over the new-tag choice made above.
                            if (defaultPrefs.getBoolean(String.valueOf(filter.getId()) + "_download", false)) {
                                itemHolder.downloadIcon.setVisibility(View.VISIBLE);
                                itemHolder.newTagIcon.setVisibility(View.GONE);
                            } else {
                                itemHolder.downloadIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case VIEW_TYPE_AD:
                    // The ad row shows only the image URL taken from the ad response.
                    if (filter != null) {
                        Glide.with(context).load(filter.getImage()).placeholder(STUB_PREVIEW_IMAGE).into(adHolder.adImage);
                    }
                    break;
            }

            return convertView;
        }

        /**
         * Keeps the list passed in; the fragment passes its own filters, so both refer to one
         * list.
         */
        public void setFilters(List<FilterTeam2> filters) {
            this.filters = filters;
        }

        private class ItemHolder {
            ImageView photoImage;
            TextView nameText;
            TextView descText;
            ImageView downloadIcon;
            ImageView newTagIcon;
            ImageView authorImage;
        }

        private class AdHolder {
            ImageView adImage;
        }

    }

    /**
     * Fetches the ad on a background thread. Back on the main thread it adds the ad if accepted
     * and starts the first page, so page loading waits until the ad request has finished.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String res) {
            showAd(res);
        }

        protected String runInBackground(Void... params) {
            return requestAdJson();
        }

        /**
         * Runs whether or not the request succeeded, because parseAd ignores a null result; the
         * first page then uses the current pageOffset.
         */
        protected void showAd(String res) {
            parseAd(res);
            adapter.notifyDataSetChanged();
            PageLoadTask task = new PageLoadTask();
            if (!noMoreData)
                task.execute(pageOffset);
        }

        // request ad data from server
        public String requestAdJson() {
            // Any exception from the request is logged and yields null.
            String path = AD_SERVER_PATH;
            String param = null;
            String res = null;

            try {
                res = HttpUtils.request(path, param);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        /**
         * Accepts the response only when status equals "000000", and uses only the first detail
         * entry. The ad is added only if AppUtils reports its apk package as not installed. A
         * missing field or an empty detail array throws JSONException, which leaves the list
         * unchanged.
         */
        public void parseAd(String res) {
            if (res != null) {
                try {
                    JSONObject obj = new JSONObject(res);

                    // determine if return data is valid
                    if (obj.getString("status").equals("000000")) {
                        JSONArray detailArray = obj.getJSONArray("detail");
                        FilterTeam2 filter = new FilterTeam2();

                        JSONObject detailObj = detailArray.getJSONObject(0);
                        filter.setImage(detailObj.getString("img"));
                        filter.setPosition(detailObj.getInt("position"));
                        filter.setWebUrl(detailObj.getString("web"));
                        String apk = detailObj.getString("apk");

                        if (apk == null || !AppUtils.isAppInstalled(context, apk)) {
                            filters.add(filter);
                            positions.add(detailObj.getInt("position"));
                            adapter.setFilters(filters);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Takes the page offset as its only parameter. It requests and parses the page off the main
     * thread, then appends it on the main thread.
     */
    private class PageLoadTask extends AsyncTask<Integer, Void, List<FilterTeam2>> {

        @Override
        protected List<FilterTeam2> doInBackground(Integer... params) {
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(List<FilterTeam2> filterList) {
            appendFilters(filterList);
        }

        protected List<FilterTeam2> loadPage(Integer... params) {
            String res = requestPage(params[0]);
            return parsePage(res);
        }

        /**
         * A non-null list can be empty when every entry was a repeat; it still counts as loaded,
         * so pageOffset stays advanced.
         */
        protected void appendFilters(List<FilterTeam2> filterList) {
            if (filterList != null) {
                filters.addAll(filterList);
                adapter.setFilters(filters);
                adapter.notifyDataSetChanged();
            } else {
                // A failed or empty page is asked for again at the next scroll to the end.
                pageOffset -= 5;
            }
        }

        /**
         * Example: offset 10 builds the encoded query page_size=5&offset=10.
         */
        private String buildPageQuery(int offset) {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter(REQUEST_PARAM_PAGE_SIZE, String.valueOf(5))
                    .appendQueryParameter(REQUEST_PARAM_PAGE_OFFSET, String.valueOf(offset));
            return builder.build().getEncodedQuery();
        }

        public String requestPage(int offset) {
            String path = FILTER_SERVER_PATH;
            String query = buildPageQuery(offset);
            String res = null;
            try {
                res = HttpUtils.request(path, query);
            } catch (Exception e) {
                // This runs on the background thread, so the error toast goes through handler, and
                // only for pages after the first; a failed first page is only logged.
                if (offset > 0) {
                    handler.sendEmptyMessage(ERROR_LOAD_FAILED);
                }
                e.printStackTrace();
            }

            return res;
        }

        /**
         * Returns null when there is no response, the code is not 200, the result is empty, or any
         * parse error occurs. The local list hides the fragment's filters field.
         */
        public List<FilterTeam2> parsePage(String res) {
            List<FilterTeam2> filters;
            try {
                if (res == null) {
                    return null;
                }

                JSONObject obj = new JSONObject(res);
                if (200 != obj.getInt("code")) {
                    return null;
                }

                JSONArray arr = obj.getJSONArray("result");
                int len = arr.length();
                if (len <= 0) {
                    return null;
                }

                // A short page marks the end of the data. The flag is set before the entries are
                // parsed and stays set even if parsing then fails.
                if (len < 5) {
                    noMoreData = true;
                }

                filters = new ArrayList<>();
                for (int i = 0; i < len; i += 1) {
                    JSONObject filterObj = (JSONObject) arr.get(i);
                    int aft_id = filterObj.getInt("aft_id");
                    // skip filters that were already loaded
                    if (filterIds.indexOfKey(aft_id) >= 0) {
                        continue;
                    }
                    // Recording the id here also skips an id that appears twice within the same
                    // page.
                    filterIds.put(aft_id, aft_id);
                    FilterTeam2 filter = new FilterTeam2();
                    filter.setUpdateDate(filterObj.getLong("aft_up_date"));
                    filter.setName(filterObj.getString("aft_name"));
                    filter.setInstruction(filterObj.getString("aft_simple_instruction"));
                    filter.setAuthorMessage(filterObj.getString("au_msg"));
                    filter.setShowPic(filterObj.getString("aft_show_pic"));
                    filter.setId(aft_id);
                    filter.setSort(filterObj.getInt("aft_sort"));
                    filter.setAuthorHead(filterObj.getString("au_head_small"));
                    filter.setVersion(filterObj.getLong("aft_version"));

                    filters.add(filter);
                }

                return filters;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Request code passed to startActivityForResult when the detail screen is opened.
     */
    private static final int REQUEST_FILTER_DETAIL = 1;

    /**
     * Message code sent to handler when a later page fails to load.
     */
    private static final int ERROR_LOAD_FAILED = 4657;

    private static final String AD_SERVER_PATH = "http://appops.example/api/ad/get/1001";
    private static final String FILTER_SERVER_PATH = "http://filters.example/Server/FilterTeams";

    private static final String REQUEST_PARAM_PAGE_SIZE = "page_size";
    private static final String REQUEST_PARAM_PAGE_OFFSET = "offset";

    private static final String FONT_STYLE_L = "fonts/largeSize.ttf";
    private static final String FONT_STYLE_M = "fonts/tiny0ypK6U.ttf";

    /**
     * Placeholders that Glide shows while the author and preview images load.
     */
    private static final int STUB_AUTHOR_IMAGE = R.drawable.more_author_stub;
    private static final int STUB_PREVIEW_IMAGE = R.drawable.more_model_stub;
}
