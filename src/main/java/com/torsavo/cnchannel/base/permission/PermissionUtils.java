package com.torsavo.cnchannel.base.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.torsavo.cnchannel.base.R;

import java.util.List;

/**
 * The channel's permissions, listed in R.array.channel_permissions.
 */
public class PermissionUtils {
    public static final int CODE_MULTI_PERMISSION = 100;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    private static List<String> getNoGrantedPermissions(Activity activity) {
        return com.telvevio.base.util.PermissionUtils.getNoGrantedPermissions(activity,
                activity.getResources().getStringArray(R.array.channel_permissions));
    }

    public static boolean checkPermissions(Activity activity) {
        return getNoGrantedPermissions(activity).isEmpty();
    }

    /**
     * Asks for the missing permissions; the answer reaches the Activity's onRequestPermissionsResult.
     * With none missing, the grant is told at once.
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> noGranted = getNoGrantedPermissions(activity);
        if (noGranted.isEmpty()) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, noGranted.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }
}
