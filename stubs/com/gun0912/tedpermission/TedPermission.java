/*
 * Stand-in for TedPermission (gun0912.ted:tedpermission 2.x), which is not served here. check()
 * reports granted at once when every permission is held; otherwise it shows the rationale, asks
 * the system for the missing ones from a headless fragment of the calling activity, and reports
 * granted, or denied with those refused.
 */
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private String rationaleMessage;
    private PermissionListener listener;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        if (rationaleMessage == null) {
            request(asked);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(rationaleMessage)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request(asked))
                .show();
    }

    /**
     * The request runs in a headless fragment added to the calling screen, so the context must be
     * a FragmentActivity here. The public library instead starts its own activity for the request.
     */
    private void request(String[] asked) {
        RequestFragment fragment = new RequestFragment();
        fragment.asked = asked;
        fragment.listener = listener;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "tedpermission").commitNow();
    }

    /** Asks the system for the permissions and hands its answer to the listener. */
    public static class RequestFragment extends Fragment {
        String[] asked;
        PermissionListener listener;

        @Override
        public void onStart() {
            super.onStart();
            if (asked != null) {
                requestPermissions(asked, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(names[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commit();
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
