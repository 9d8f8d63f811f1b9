/*
 * Builds the launcher as on a first launch and checks its start screen: the four title texts read
 * Happy, Birthday, Video, Maker, each of the four image buttons has a drawable, and the permission
 * request it made carries code 34 with camera and storage-read permissions in that order.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ImageButton;
import android.widget.TextView;

import galsavio.birthday_videos.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void firstLaunchShowsTitlesButtonsAndAsksForCameraAndStorage() {
        // setup() takes the activity through create, start, resume and visible, so a request made
        // during startup is already recorded when the shadow is read.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        String[] titles = new String[4];
        int[] titleIds = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        for (int i = 0; i < 4; i++) {
            titles[i] = ((TextView) launcher.findViewById(titleIds[i])).getText().toString();
        }
        assertArrayEquals(new String[]{"Happy", "Birthday", "Video", "Maker"}, titles);
        for (int id : new int[]{R.id.start, R.id.creations, R.id.rate_us, R.id.more_apps}) {
            assertNotNull(((ImageButton) launcher.findViewById(id)).getDrawable());
        }

        // Only the latest request is returned, so a later one would replace it.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(34, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
    }
}
