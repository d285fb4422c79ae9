package studio.solrivel.fakecalliphonestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import studio.solrivel.fakecalliphonestyle.fragments.WallpaperFragment;
import studio.solrivel.fakecalliphonestyle.util.Prefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GridView grid;

    private int loadedThumbnails() {
        int loaded = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i)).getDrawable() != null) loaded++;
        }
        return loaded;
    }

    private WallpaperActivity open(int tile) {
        grid.getChildAt(tile).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private int color(int drawableId) {
        return BitmapFactory.decodeResource(app.getResources(), drawableId).getPixel(0, 0);
    }

    private AlertDialog pressSet(WallpaperActivity activity, int answer) {
        activity.findViewById(R.id.set_wallpaper_button).performClick();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        asked.getButton(answer).performClick();
        AppStart.idle(10);
        return asked;
    }

    @Test
    public void gridShowsTheThumbnailsAndATapSetsThatTilesWallpaper() throws Exception {
        Prefs.isFirstLaunch(app);
        MainActivity main = AppStart.launch().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppStart.idle(100);
        grid = (GridView) AppStart.fragment(main, WallpaperFragment.class).getView();
        assertEquals(18, grid.getAdapter().getCount());
        for (int tries = 0; tries < 40 && loadedThumbnails() < grid.getChildCount(); tries++) {
            Thread.sleep(50);
            AppStart.idle(50);
        }
        assertTrue(grid.getChildCount() > 0);
        assertEquals(grid.getChildCount(), loadedThumbnails());

        WallpaperActivity second = open(1);
        assertEquals(R.drawable.o19, second.getIntent().getIntExtra("drawableId", 0));
        WallpaperActivity first = open(0);
        assertEquals(color(R.drawable.o20), ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) first.findViewById(R.id.wallpaper_image)).getDrawable()).getBitmap().getPixel(0, 0));

        pressSet(first, DialogInterface.BUTTON_NEGATIVE);
        assertNull(wallpaper());
        pressSet(first, DialogInterface.BUTTON_POSITIVE);
        assertEquals(color(R.drawable.o20), wallpaper().getPixel(0, 0));

        AlertDialog asked = pressSet(second, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(Prefs.getWallpaperConfirmationDialogVisibility(app));
        assertEquals(color(R.drawable.o19), wallpaper().getPixel(0, 0));

        first.findViewById(R.id.set_wallpaper_button).performClick();
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertEquals(color(R.drawable.o20), wallpaper().getPixel(0, 0));
    }
}
