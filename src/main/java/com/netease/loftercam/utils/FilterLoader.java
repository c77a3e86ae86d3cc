package com.netease.loftercam.utils;

import android.content.Context;

import com.netease.loftercam.entity.FilterItem2;
import com.netease.loftercam.entity.filters.FilterTable;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter list: the built-in filters of assets/filters.txt until the user changes the list,
 * then the same format in the app's files (order, hidden and new flags, filters from the store).
 * A line holds, tab separated: type, name, color, usedFlag, newFlag, customType.
 */
public class FilterLoader {
    private static final String FILE = "filters.txt";
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * Every filter in the user's order, the hidden ones (usedFlag 0) included, but the first one
     * ("原", no filter), which the editor keeps at the head of its list: the sorter's list.
     */
    public static synchronized List<FilterTable> loadFilterTables() {
        List<FilterTable> tables = loadAll();
        return tables.isEmpty() ? tables : new ArrayList<>(tables.subList(1, tables.size()));
    }

    /** The filters the editor shows: "原" first, then the user's order without the hidden ones. */
    public static synchronized List<FilterTable> loadFilters() {
        List<FilterTable> shown = new ArrayList<>();
        for (FilterTable table : loadAll()) {
            if (shown.isEmpty() || table.usedFlag != 0) {
                shown.add(table);
            }
        }
        return shown;
    }

    private static List<FilterTable> loadAll() {
        File file = new File(context.getFilesDir(), FILE);
        try {
            return read(file.exists() ? new FileInputStream(file) : context.getAssets().open(FILE));
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** The built-in filters in their shipped order, which the collage pop-up labels by position. */
    public static List<FilterTable> getFilterTables() {
        try {
            return read(context.getAssets().open(FILE));
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static List<FilterTable> read(InputStream stream) {
        List<FilterTable> tables = new ArrayList<>();
        try (InputStream in = stream) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    tables.add(parse(line.split("\t", -1)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tables;
    }

    /** Keeps "原" first, then the shown filters in their new order, then the hidden ones. */
    public static synchronized void saveFilterOrder(List<FilterItem2> shown, List<FilterItem2> hidden) {
        List<FilterTable> tables = new ArrayList<>(loadAll().subList(0, 1));
        for (FilterItem2 item : shown) {
            item.getFilterTable().usedFlag = 1;
            tables.add(item.getFilterTable());
        }
        for (FilterItem2 item : hidden) {
            item.getFilterTable().usedFlag = 0;
            tables.add(item.getFilterTable());
        }
        save(tables);
    }

    /** A filter once used is no longer new. */
    public static synchronized void updateFilter(FilterTable table) {
        table.newFlag = 0;
        List<FilterTable> tables = loadAll();
        for (FilterTable t : tables) {
            if (key(t).equals(key(table))) {
                t.newFlag = 0;
            }
        }
        save(tables);
    }

    /** Adds installed filters at the end of the list, replacing those with the same key. */
    public static synchronized void addFilters(List<FilterTable> added) {
        List<FilterTable> tables = loadAll();
        for (FilterTable table : added) {
            for (int i = tables.size() - 1; i >= 0; i--) {
                if (key(tables.get(i)).equals(key(table))) {
                    tables.remove(i);
                }
            }
        }
        tables.addAll(added);
        save(tables);
    }

    /** The store's version: the highest aft_version of its first page of teams, 0 when unknown. */
    public static int loadStoreVersion() {
        int version = 0;
        try {
            JSONArray teams = new org.json.JSONObject(HttpUtils.request(
                    "http://filters.example/Server/FilterTeams", "page_size=5&offset=0")).getJSONArray("result");
            for (int i = 0; i < teams.length(); i++) {
                version = Math.max(version, teams.getJSONObject(i).getInt("aft_version"));
            }
        } catch (Exception e) {
            // no store reachable: no red dot
        }
        return version;
    }

    private static void save(List<FilterTable> tables) {
        File file = new File(context.getFilesDir(), FILE);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (FilterTable t : tables) {
                out.write(text(t.type) + "\t" + text(t.name) + "\t" + text(t.color) + "\t" + t.usedFlag + "\t"
                        + t.newFlag + "\t" + text(t.customType) + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static FilterTable parse(String[] c) {
        FilterTable t = new FilterTable();
        t.type = column(c, 0);
        t.name = column(c, 1);
        t.color = column(c, 2);
        if (c.length > 4) {
            t.usedFlag = Integer.parseInt(c[3]);
            t.newFlag = Integer.parseInt(c[4]);
        }
        t.customType = column(c, 5);
        return t;
    }

    private static String key(FilterTable t) {
        return t.customType == null ? t.type : t.customType;
    }

    private static String column(String[] c, int i) {
        return i < c.length && !c[i].isEmpty() ? c[i] : null;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
