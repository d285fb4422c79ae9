/*
 * Shows the wallpaper whose drawable id came in the "drawableId" extra. The set button decodes
 * that drawable and hands it to WallpaperManager. Before each set a yes/no dialog asks, unless
 * Prefs says the dialog is switched off; its third button switches the dialog off for later and
 * sets the wallpaper at once.
 */
package studio.solrivel.fakecalliphonestyle;

import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import studio.solrivel.fakecalliphonestyle.util.Prefs;

/**
 * Shows one full-size wallpaper ("drawableId") and sets it as the device wallpaper, asking first
 * until the user stops the asking.
 */
public class WallpaperActivity extends AppCompatActivity {

    private int drawableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        drawableId = getIntent().getIntExtra("drawableId", 0);
        ((ImageView) findViewById(R.id.wallpaper_image)).setImageResource(drawableId);

        findViewById(R.id.set_wallpaper_button).setOnClickListener(v -> {
            // Prefs false means the user chose not to be asked again, so the wallpaper is set with
            // no dialog.
            if (!Prefs.getWallpaperConfirmationDialogVisibility(this)) {
                applyWallpaper();
                return;
            }
            new AlertDialog.Builder(this)
                    .setMessage(R.string.set_wallpaper_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> applyWallpaper())
                    .setNegativeButton(R.string.no, null)
                    .setNeutralButton(R.string.yes_dont_ask_again, (dialog, which) -> {
                        Prefs.setWallpaperConfirmationDialogVisibility(this, false);
                        applyWallpaper();
                    })
                    .show();
        });
    }

    private void applyWallpaper() {
        // The whole drawable is decoded at full size into one bitmap; an IOException from
        // setBitmap is only printed.
        try {
            WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeResource(getResources(), drawableId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
