/*
 * Builds the fixed list of share targets once, when the class loads, in display order; each entry
 * pairs a label string with a selector icon, and the share_more entry comes last.
 */
package com.netease.loftercam.utils;

import com.netease.loftercam.entity.ShareItem;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;

public class ShareList {
    /**
     * Public, static and mutable, so every caller shares one list and a change made anywhere shows
     * up everywhere.
     */
    public static ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();

    static {
        shareItems.add(new ShareItem(R.string.share_wechat_moments, R.drawable.icon_share_wmonent_selector));
        shareItems.add(new ShareItem(R.string.share_wechat, R.drawable.icon_share_wechat_selector));
        shareItems.add(new ShareItem(R.string.share_weibo, R.drawable.icon_share_weibo_selector));
        shareItems.add(new ShareItem(R.string.share_lofter, R.drawable.icon_share_lofter_selector));
        shareItems.add(new ShareItem(R.string.share_qq, R.drawable.icon_share_qq_selector));
        shareItems.add(new ShareItem(R.string.share_yixin, R.drawable.icon_share_yixin_selector));
        shareItems.add(new ShareItem(R.string.share_yixin_moment, R.drawable.icon_share_ymoments_selector));
        shareItems.add(new ShareItem(R.string.share_more, R.drawable.icon_share_more_selector));
    }
}
