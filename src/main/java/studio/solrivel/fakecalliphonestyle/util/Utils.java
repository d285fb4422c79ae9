package studio.solrivel.fakecalliphonestyle.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class Utils {

    /**
     * Stops the app's service of that class. A service that does not run is left as it is.
     */
    public static void stopServiceIfRunning(Context context, Class<? extends Service> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }
}
