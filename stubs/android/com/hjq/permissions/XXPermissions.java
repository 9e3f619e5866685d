// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: own code, only the members the app calls.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions (com.hjq.permissions): checks the permissions, asks the system for the
 * missing ones through a headless fragment when the context is an Activity, then calls back.
 */
public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public static boolean isGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
        } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
            RequestFragment fragment = new RequestFragment();
            fragment.asked = permissions;
            fragment.missing = denied;
            fragment.callback = callback;
            FragmentManager fm = ((Activity) context).getFragmentManager();
            fm.beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
        } else {
            callback.onDenied(denied, false);
        }
    }

    /** Asks for the missing permissions and reports the answer; removes itself afterwards. */
    public static class RequestFragment extends Fragment {
        List<String> asked;
        List<String> missing;
        OnPermissionCallback callback;
        private boolean requested;

        @Override
        public void onResume() {
            super.onResume();
            if (callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else if (!requested) {
                requested = true;
                requestPermissions(missing.toArray(new String[0]), 1025);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String p : asked) {
                if (isGranted(getActivity(), p)) {
                    granted.add(p);
                } else {
                    denied.add(p);
                    never |= !shouldShowRequestPermissionRationale(p);
                }
            }
            OnPermissionCallback cb = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                cb.onGranted(granted, true);
            } else {
                if (!granted.isEmpty()) {
                    cb.onGranted(granted, false);
                }
                cb.onDenied(denied, never);
            }
        }
    }
}
