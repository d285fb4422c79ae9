/*
 * Keeps the app's settings and counters in one private SharedPreferences file, read and written
 * through static methods that each take a Context. Every accessor goes through getSharedPrefs, so
 * all calls share one file whatever Context is passed in. Setters write with apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a getter called
 * right after sees the new value. Getters return a fixed default for keys never written, and the
 * delay is kept in seconds that TimerOption maps back to an option.
 */
package studio.solrivel.fakecalliphonestyle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Prefs {

    private static final String MY_PREFS_FILE = "my_prefs_file";

    private static final String INSTALL_VERSION_CODE = "install_version_code_key";
    private static final String CALLER_NAME_KEY = "caller_name_key";
    private static final String VIBRATION_KEY = "vibration_key";
    private static final String DELAY_KEY = "delay_key";
    private static final String DISPLAY_NAME_KEY = "display_name_key";
    private static final String VOICE_DATA_KEY = "voice_data_key";
    private static final String LAST_START_TIME_KEY = "last_start_time_key";
    private static final String FIRST_LAUNCH_KEY = "first_launch_key";
    private static final String SELECTED_FRAGMENT_PAGE = "selected_fragment_page_key";
    private static final String WALLPAPER_CONFIRMATION_DIALOG = "wallpaper_confirmation_dialog_key";
    private static final String WALLPAPER_FRAGMENT_VISIT_STATUS = "wallpaper_fragment_visit_status_key";
    private static final String PROMOTION_CALL_KEY = "promotion_call_key";
    private static final String CALLS_SHOWN_KEY = "games_played";

    /**
     * Returns true only on the first call for this install: the flag defaults to true, and that
     * call flips it to false and records the install version code in the same edit.
     */
    public static boolean isFirstLaunch(Context context) {
        boolean isFirstLaunch = getSharedPrefs(context).getBoolean(FIRST_LAUNCH_KEY, true);
        Log.i("Prefs", "isFirstLaunch: " + isFirstLaunch);
        if (isFirstLaunch)
            getSharedPrefs(context).edit().putBoolean(FIRST_LAUNCH_KEY, false).putInt(INSTALL_VERSION_CODE, 15).apply();

        Log.i("Prefs", "isFirstLaunch: " + isFirstLaunch);
        return isFirstLaunch;
    }

    public static int getInstallVersionCode(Context context) {
        // Matches the value isFirstLaunch writes, so the result is the same whether or not
        // isFirstLaunch has run yet.
        return getSharedPrefs(context).getInt(INSTALL_VERSION_CODE, 15);
    }

    public static void setCallerName(Context context, String callerName) {
        getSharedPrefs(context).edit().putString(CALLER_NAME_KEY, callerName).apply();
    }

    public static String getCallerName(Context context) {
        return getSharedPrefs(context).getString(CALLER_NAME_KEY, "Unknown");
    }

    public static void setVibration(Context context, boolean isVibration) {
        getSharedPrefs(context).edit().putBoolean(VIBRATION_KEY, isVibration).apply();
    }

    public static boolean getVibration(Context context) {
        return getSharedPrefs(context).getBoolean(VIBRATION_KEY, true);
    }

    /**
     * Stores seconds, not a TimerOption id; TimerOption.getId and getShortText turn it back into
     * an option and fall back to T1 for a count no option uses.
     */
    public static void setDelay(Context context, int delay) {
        getSharedPrefs(context).edit().putInt(DELAY_KEY, delay).apply();
    }

    public static int getDelay(Context context) {
        // The default is T1, the same option TimerOption falls back to.
        return getSharedPrefs(context).getInt(DELAY_KEY, TimerOption.T1.getSeconds());
    }

    /**
     * Name and data go under separate keys, and both getters return null until this has been
     * called.
     */
    public static void setVoice(Context context, String displayName, String voiceData) {
        getSharedPrefs(context).edit().putString(DISPLAY_NAME_KEY, displayName).apply();
        getSharedPrefs(context).edit().putString(VOICE_DATA_KEY, voiceData).apply();
    }

    public static String getVoiceName(Context context) {
        return getSharedPrefs(context).getString(DISPLAY_NAME_KEY, null);
    }

    public static String getVoiceData(Context context) {
        return getSharedPrefs(context).getString(VOICE_DATA_KEY, null);
    }

    public static void setLastStartTime(Context context, long lastStartTime) {
        getSharedPrefs(context).edit().putLong(LAST_START_TIME_KEY, lastStartTime).apply();
    }

    public static long getLastStartTime(Context context) {
        return getSharedPrefs(context).getLong(LAST_START_TIME_KEY, 0);
    }

    public static void setSelectedFragmentPage(Context context, int lastSelectedPage) {
        getSharedPrefs(context).edit().putInt(SELECTED_FRAGMENT_PAGE, lastSelectedPage).apply();
    }

    public static int getSelectedFragmentPage(Context context) {
        return getSharedPrefs(context).getInt(SELECTED_FRAGMENT_PAGE, 0);
    }

    public static void setWallpaperConfirmationDialogVisibility(Context context, boolean visibility) {
        getSharedPrefs(context).edit().putBoolean(WALLPAPER_CONFIRMATION_DIALOG, visibility).apply();
    }

    public static boolean getWallpaperConfirmationDialogVisibility(Context context) {
        return getSharedPrefs(context).getBoolean(WALLPAPER_CONFIRMATION_DIALOG, true);
    }

    /**
     * Only ever raises the stored status: with 2 stored, passing 1 or 2 changes nothing, while 3
     * is written.
     */
    public static void setWallpaperFragmentVisitStatus(Context context, int status) {
        if (getWallpaperFragmentVisitStatus(context) < status)
            getSharedPrefs(context).edit().putInt(WALLPAPER_FRAGMENT_VISIT_STATUS, status).apply();
    }

    public static int getWallpaperFragmentVisitStatus(Context context) {
        return getSharedPrefs(context).getInt(WALLPAPER_FRAGMENT_VISIT_STATUS, 0);
    }

    /**
     * Each call bumps the counter but decides on the count read before the bump, so prompts thin
     * out over time: counts 0, 2 and 4 return true, then 6 and 9, then every multiple of 4 from 12
     * on, and a fresh install's first call returns true.
     */
    public static boolean showPromotion(Context context) {
        int count = getSharedPrefs(context).getInt(PROMOTION_CALL_KEY, 0);
        getSharedPrefs(context).edit().putInt(PROMOTION_CALL_KEY, count + 1).apply();
        if (count < 5)
            return count % 2 == 0;
        else if (count < 10)
            return count % 3 == 0;
        else
            return count % 4 == 0;
    }

    /**
     * Returns the count after incrementing, so the first call yields 1.
     */
    public static int addCallsShown(Context context) {
        // Reads through getCallsShown, so an unset counter starts from 0.
        int calls = getCallsShown(context);
        getSharedPrefs(context).edit().putInt(CALLS_SHOWN_KEY, calls + 1).apply();
        return calls + 1;
    }

    public static int getCallsShown(Context context) {
        return getSharedPrefs(context).getInt(CALLS_SHOWN_KEY, 0);
    }

    private static SharedPreferences getSharedPrefs(Context context) {
        // Using the application context ties the file to the app rather than to whichever Activity
        // or Service supplied the Context; MODE_PRIVATE limits access to this app.
        return context.getApplicationContext().getSharedPreferences(MY_PREFS_FILE, Context.MODE_PRIVATE);
    }
}
