package com.netease.loftercam.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.netease.ttsbk.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> picked = new ArrayList<>();

    @Test
    public void genderChoiceReachesListenerAndCloses() {
        GenderChooserDialog dialog = new GenderChooserDialog(activity, android.R.style.Theme);
        dialog.show();
        // without a listener a choice leaves the dialog open
        dialog.findViewById(R.id.ll_gender_female).performClick();
        assertTrue(dialog.isShowing());
        dialog.setGenderListener(gender -> picked.add(gender));
        dialog.findViewById(R.id.ll_gender_male).performClick();
        assertEquals("男", picked.get(0));
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.tv_gender_selected_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, picked.size());
    }

    @Test
    public void headImageSourceReportsGalleryAsOne() {
        HeadImgSourceDialog dialog = new HeadImgSourceDialog(activity, android.R.style.Theme);
        dialog.setSourceListener(source -> picked.add(source));
        dialog.show();
        dialog.findViewById(R.id.tv_from_gallery).performClick();
        assertEquals(1, picked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateDialogShowsMessageAndButtonsReachListeners() {
        UpdateDialog dialog = new UpdateDialog(activity);
        dialog.show();
        dialog.setMessage("修复了一些问题");
        dialog.setConfirmListener(v -> picked.add("confirm"));
        dialog.setCancelListener(v -> picked.add("cancel"));
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.update_message_view)).getText().toString());
        dialog.findViewById(R.id.update_cancel).performClick();
        dialog.findViewById(R.id.update_confirm).performClick();
        assertEquals("[cancel, confirm]", picked.toString());
    }
}
