package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 6: the chat background is taken from the gallery or from the built-in images and kept in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class ChatBackgroundTest {
    @Test
    public void backgroundFromGalleryAndBuiltInImages() throws Exception {
        SettingChatBackActivity screen = AppRun.launch(SettingChatBackActivity.class, new Intent());
        SettingSharedPrefrences prefs = new SettingSharedPrefrences(screen);

        // the gallery answers the pick with a picture
        screen.findViewById(R.id.more_exist_imag_lay).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/beach.jpg")));
        assertEquals("/sdcard/DCIM/beach.jpg", prefs.getChatBg());

        // a built-in image chosen on the image screen replaces it
        ChooseImageActivity images = MoreRig.open(screen, R.id.more_choose_imag_lay, ChooseImageActivity.class);
        GridView grid = (GridView) images.findViewById(R.id.more_choose_image_grid);
        grid.getAdapter().getView(1, null, grid).performClick();
        images.findViewById(R.id.title_left_btn).performClick();
        assertEquals(R.drawable.bg_chooseimage_02, prefs.getChatBgSource());
        assertEquals("", prefs.getChatBg());
    }
}
