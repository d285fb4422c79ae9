package studio.solrivel.fakecalliphonestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import studio.solrivel.fakecalliphonestyle.dialog.HelpDialog;
import studio.solrivel.fakecalliphonestyle.fragments.CallFragment;
import studio.solrivel.fakecalliphonestyle.fragments.WallpaperFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherOpensBothPagesAndHelpAndWritesScreenshot() throws Exception {
        MainActivity activity = AppStart.launch().get();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(AppStart.fragment(activity, CallFragment.class).getView());
        assertNotNull(AppStart.fragment(activity, WallpaperFragment.class).getView());
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File screenshot = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(screenshot.length() > 0);
    }

    @Test
    public void chosenPageComesBackAndHelpShowsOnlyOnFirstLaunch() throws Exception {
        ActivityController<MainActivity> first = AppStart.launch();
        HelpDialog help = (HelpDialog) ShadowDialog.getLatestDialog();
        assertNotNull(help);
        ((ViewPager) first.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        first.pause().stop().destroy();

        MainActivity second = AppStart.launch().get();
        assertEquals(1, ((ViewPager) second.findViewById(R.id.view_pager)).getCurrentItem());
        assertSame(help, ShadowDialog.getLatestDialog());
    }
}
