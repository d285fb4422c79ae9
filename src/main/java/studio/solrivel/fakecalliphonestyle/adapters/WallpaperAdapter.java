/*
 * Supplies a grid of bundled wallpapers. Each cell loads the small drawable with Picasso, and
 * tapping it opens WallpaperActivity with the full-size drawable id in the "drawableId" extra. The
 * list is fixed in the constructor, and item ids are the small drawable ids.
 */
package studio.solrivel.fakecalliphonestyle.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import studio.solrivel.fakecalliphonestyle.R;
import studio.solrivel.fakecalliphonestyle.WallpaperActivity;

public class WallpaperAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater mInflater;
    private final List<Item> mItems = new ArrayList<>();

    /**
     * Items appear in the grid in the order they are added here.
     */
    public WallpaperAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        mItems.add(new Item(R.drawable.o20, R.drawable.o20_small));
        mItems.add(new Item(R.drawable.o19, R.drawable.o19_small));
        mItems.add(new Item(R.drawable.o16, R.drawable.o16_small));
        mItems.add(new Item(R.drawable.o17, R.drawable.o17_small));
        mItems.add(new Item(R.drawable.o18, R.drawable.o18_small));
        mItems.add(new Item(R.drawable.o1, R.drawable.o1_small));
        mItems.add(new Item(R.drawable.o3, R.drawable.o3_small));
        mItems.add(new Item(R.drawable.o2, R.drawable.o2_small));
        mItems.add(new Item(R.drawable.o7, R.drawable.o7_small));
        mItems.add(new Item(R.drawable.o10, R.drawable.o10_small));
        mItems.add(new Item(R.drawable.o8, R.drawable.o8_small));
        mItems.add(new Item(R.drawable.o9, R.drawable.o9_small));
        mItems.add(new Item(R.drawable.o15, R.drawable.o15_small));
        mItems.add(new Item(R.drawable.o14, R.drawable.o14_small));
        mItems.add(new Item(R.drawable.o5, R.drawable.o5_small));
        mItems.add(new Item(R.drawable.o4, R.drawable.o4_small));
        mItems.add(new Item(R.drawable.o6, R.drawable.o6_small));
        mItems.add(new Item(R.drawable.o13, R.drawable.o13_small));

    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the small drawable's resource id, which is distinct per item, in place of the
        // position.
        return mItems.get(position).smallDrawableId;
    }

    /**
     * Scratch slot. getView writes the current item's full drawable id here, and the listener's
     * field initializer copies it when the listener is created. Each listener therefore keeps its
     * own value after id is overwritten on the next bind.
     */
    private int id;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.grid_item, parent, false);
            // Caches the ImageView in the view's tag so recycled cells skip the lookup.
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
        }
        final ImageView picture = (ImageView) view.getTag(R.id.picture);
        final Item item = getItem(position);
        Picasso.get().load(item.smallDrawableId).into(picture);
        this.id = item.drawableId;

        // A new listener replaces the old one on every bind, so a recycled cell opens the
        // wallpaper of the item it now shows.
        picture.setOnClickListener(new View.OnClickListener() {
            int drawableId = id;
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WallpaperActivity.class);
                intent.putExtra("drawableId", drawableId);
                context.startActivity(intent);
            }
        });

        return view;
    }

    private static class Item {
        public final int smallDrawableId;
        public final int drawableId;
        /**
         * Argument order is full-size drawable first, then the small preview.
         */
        Item(int drawableId, int smallDrawableId) {
            this.drawableId = drawableId;
            this.smallDrawableId = smallDrawableId;
        }
    }
}
