/*
 * Shows a GenderChooserDialog on a Robolectric activity and checks that clicking the female option
 * with no listener set leaves it showing, while clicking the cancel view dismisses it.
 */
package com.netease.loftercam.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ttsbk.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void genderClickWithNoListenerKeepsTheDialogUntilCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GenderChooserDialog dialog = new GenderChooserDialog(activity, android.R.style.Theme);
        dialog.show();
        dialog.findViewById(R.id.ll_gender_female).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_gender_selected_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
