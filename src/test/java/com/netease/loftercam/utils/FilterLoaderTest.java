package com.netease.loftercam.utils;

import static org.junit.Assert.assertEquals;

import com.netease.loftercam.entity.FilterItem2;
import com.netease.loftercam.entity.filters.FilterTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterLoaderTest {
    @Test
    public void theElevenBuiltInFiltersKeepANewOrderAndHiddenFlags() {
        List<FilterTable> tables = FilterLoader.loadFilterTables();
        assertEquals(11, tables.size());
        assertEquals("origin", tables.get(0).type);
        List<FilterItem2> shown = new ArrayList<>();
        for (int i = tables.size() - 1; i >= 1; i--) shown.add(new FilterItem2(tables.get(i), null));
        List<FilterItem2> hidden = new ArrayList<>();
        hidden.add(new FilterItem2(tables.get(0), null));
        FilterLoader.saveFilterOrder(shown, hidden);

        List<FilterTable> again = FilterLoader.loadFilterTables();
        assertEquals("暮", again.get(0).name);
        assertEquals(1, again.get(0).usedFlag);
        assertEquals("原", again.get(10).name);
        assertEquals(0, again.get(10).usedFlag);
    }
}
