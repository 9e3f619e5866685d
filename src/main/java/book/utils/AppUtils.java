package book.utils;

import android.app.Application;
import android.content.Context;

/** Holds the application context for the book package. */
public class AppUtils {
    private static Context sContext;

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
