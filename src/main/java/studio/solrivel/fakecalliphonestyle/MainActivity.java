/*
 * Hosts two ViewPager pages under tabs, the call set-up (CallFragment) and the wallpaper grid, and
 * reopens whichever page was last selected, saving each new selection to Prefs. The CallFragment
 * instance is caught as the fragment manager attaches it and kept in callFragment. Activity
 * results, permission answers, the resume check, the ad callback and the back key are passed on to
 * it. Results, permission answers and the resume check are dropped while callFragment is null.
 */
package studio.solrivel.fakecalliphonestyle;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import studio.solrivel.fakecalliphonestyle.dialog.HelpDialog;
import studio.solrivel.fakecalliphonestyle.fragments.CallFragment;
import studio.solrivel.fakecalliphonestyle.fragments.WallpaperFragment;
import studio.solrivel.fakecalliphonestyle.util.Prefs;

/**
 * The start: two pages, the call set-up and the wallpapers, with the page last chosen coming back.
 * It hands CallFragment the results, permissions and ads that arrive at the activity.
 */
public class MainActivity extends AppCompatActivity implements CallFragment.CallFragmentListener {

    /**
     * Set only by the attach listener, so it stays null until the pager or a restore has attached
     * the call page.
     */
    private CallFragment callFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Joined as soon as the fragment is made, whether by the pager or restored after a restart.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof CallFragment) {
                callFragment = (CallFragment) fragment;
                callFragment.init(this, this);
            }
        });
        // The listener is registered before super.onCreate, which re-attaches fragments saved
        // before a restart; the other order would leave callFragment null for a restored page.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        ViewPager viewPager = findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches the resumed
        // state; the other page is held at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the call page and any other position the wallpaper page; the
                // adapter is asked for a new fragment only when the manager holds none for that
                // position.
                return position == 0 ? new CallFragment() : new WallpaperFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.page_call : R.string.page_wallpapers);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // The saved page is restored before the change listener is added, so this jump is not
        // written back to Prefs.
        viewPager.setCurrentItem(Prefs.getSelectedFragmentPage(this));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Prefs.setSelectedFragmentPage(MainActivity.this, position);
            }
        });

        App.initAds(this);

        // HelpDialog opens when Prefs reports a first launch.
        if (Prefs.isFirstLaunch(this)) {
            new HelpDialog(this).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callFragment == null) {
            return;
        }
        // Idle again once the call has come: CallActivity sets the start time to 0.
        callFragment.updateViewState(!(Prefs.getLastStartTime(this) > System.currentTimeMillis()));
        // Visit status 1 asks for the wallpaper hint on the call page.
        if (Prefs.getWallpaperFragmentVisitStatus(this) == 1) {
            callFragment.showWallpaperHintLayout();
        }
    }

    @Override
    public void showInterstitialAd() {
        // The call starts from the callback that App.showInterstitialAd runs, not straight away.
        App.showInterstitialAd(this, () -> callFragment.startCall());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callFragment == null) {
            return;
        }
        // 1001 comes back from the voice list whatever the result code, so the chosen voice name
        // is re-read; 1002 is handled only with RESULT_OK and passes its data intent on to the
        // fragment.
        if (requestCode == 1001) {
            callFragment.updateVoiceName();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            callFragment.updateContactFromPicker(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty answer does nothing; once granted, code 201 repeats the voice click
        // and 202 the contacts click that asked for the permission.
        if (callFragment == null || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == 201) {
            callFragment.onVoiceClick();
        } else if (requestCode == 202) {
            callFragment.onContactsClick();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back only hides the wallpaper hint.
        if (callFragment == null || !callFragment.hideWallpaperHintLayout()) {
            super.onBackPressed();
        }
    }
}
