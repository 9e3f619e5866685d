/*
 * Tracks live activities in a list that BaseActivity fills on create and empties on destroy, so
 * exitApp can finish all of them.
 */
package com.jylib;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The open screens, so that the application can be closed at once. */
public class ViewManager {
    private static final ViewManager INSTANCE = new ViewManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ViewManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exitApp(Context context) {
        // Loops over a copy, so changes to the list while activities finish cannot disturb the
        // iteration. The list is then emptied, and the calling activity is finished as well.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
