package book.utils;

import android.app.Application;

/** The book package's start-up hook, which MyApplication calls. */
public class AppUtils {

    public static void init(Application application) {
    }
}
