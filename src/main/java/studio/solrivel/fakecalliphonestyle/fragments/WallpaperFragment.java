/*
 * Inflates the wallpapers page and fills its grid from a WallpaperAdapter built on the fragment's
 * context.
 */
package studio.solrivel.fakecalliphonestyle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import studio.solrivel.fakecalliphonestyle.R;
import studio.solrivel.fakecalliphonestyle.adapters.WallpaperAdapter;

/**
 * The wallpapers page: a grid of thumbnails from WallpaperAdapter.
 */
public class WallpaperFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_wallpapers, container, false);
        ((GridView) v.findViewById(R.id.wallpaper_grid)).setAdapter(new WallpaperAdapter(requireContext()));
        return v;
    }
}
