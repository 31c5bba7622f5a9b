/*
 * Checks, requests and sorts Android runtime permissions for an Activity. Every path starts from
 * getNoGrantedPermissions, which keeps only the permissions not yet granted. The check path splits
 * those by whether the system would show a rationale and calls one of three callback methods. The
 * request path asks the system only for the missing ones and leaves the answer to the Activity's
 * onRequestPermissionsResult. There, isPermissionRequestSuccess reads the grant array and
 * onRequestMorePermissionsResult runs the check again to sort what is still missing.
 */
package com.telvevio.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtils {

    /**
     * Exactly one of the three methods is called per check.
     */
    public interface PermissionCheckCallBack {
        void onHasPermission();

        /**
         * Denied, and the system would show a rationale for these.
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * Denied with no rationale: the user asked not to be asked again.
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    /**
     * The permissions of the list that are not granted yet.
     */
    public static List<String> getNoGrantedPermissions(Context context, String[] permissions) {
        // Keeps the input order, and keeps duplicates if the input has them.
        List<String> noGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                noGranted.add(permission);
            }
        }
        return noGranted;
    }

    /**
     * Wraps the single permission in a one-element array, so one code path serves both methods.
     */
    public static void checkPermission(Activity activity, String permission, PermissionCheckCallBack callBack) {
        checkMorePermissions(activity, new String[]{permission}, callBack);
    }

    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> noGranted = getNoGrantedPermissions(activity, permissions);
        if (noGranted.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        List<String> rationale = new ArrayList<>();
        for (String permission : noGranted) {
            // A permission that was never requested also has no rationale, so it falls into the
            // don't-ask group as well.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(permission);
            }
        }
        // When some permissions have a rationale, only those are reported. For example, with A and
        // B missing and only B having a rationale, onUserHasAlreadyTurnedDown gets B alone and A
        // is not reported.
        if (!rationale.isEmpty()) {
            callBack.onUserHasAlreadyTurnedDown(rationale.toArray(new String[0]));
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(noGranted.toArray(new String[0]));
        }
    }

    /**
     * On a grant, the success callback is not called here; the caller has to read the Activity's
     * result for requestCode.
     */
    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode, PermissionRequestSuccessCallBack callBack) {
        checkAndRequestMorePermissions(activity, new String[]{permission}, requestCode, callBack);
    }

    /**
     * Asks only for what is not granted; the answer reaches the Activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode, PermissionRequestSuccessCallBack callBack) {
        List<String> noGranted = getNoGrantedPermissions(activity, permissions);
        if (noGranted.isEmpty()) {
            callBack.onHasPermission();
        } else {
            ActivityCompat.requestPermissions(activity, noGranted.toArray(new String[0]), requestCode);
        }
    }

    /**
     * A cancelled request delivers empty arrays, so empty counts as failure, the same as any
     * single denied entry.
     */
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ignores the grant array and re-checks the live state, so the callbacks reflect what is
     * granted now.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        checkMorePermissions(activity, permissions, callBack);
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void toAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The flag is required when the context is not an Activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
