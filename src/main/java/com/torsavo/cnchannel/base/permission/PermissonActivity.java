/*
 * Runs a runtime permission step as its own activity and reports its end through a static
 * callback. request() stores the callback and launches the activity, and onCreate asks
 * PermissionUtils whether the permissions are held, then either requests them in bulk or ends at
 * once. Each ending path calls onPermissionOver, clears the callback and finishes.
 */
package com.torsavo.cnchannel.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.LinearLayout;

import com.torsavo.cnchannel.base.util.LogUtil;

public class PermissonActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private LinearLayout layout;

    public static final String KEY_PERMISSIONS = "permissions";
    /**
     * Static, so each request() call replaces the previous callback, and only the latest caller is
     * notified. It is cleared once it has been told, so the caller is not held.
     */
    private static PermissionCallback CALLBACK ;
    public static final String TAG = "permisson_util";
    /**
     * Passed to PermissionUtils; on a grant it ends the step the same way startGameActivity does.
     */
    public PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if(CALLBACK != null){
                CALLBACK.onPermissionOver("");
                CALLBACK = null;
            }
            finish();
        }
    };

    /**
     * 申请权限
     * @param context  上下文
     * @param permissions 权限列表
     * @param callback 回调 权限申请环节结束的回调
     */
    public static void request(Context context, String[] permissions, PermissionCallback callback){
        // Stored before launching, since onCreate may end the step and read it straight away.
        CALLBACK = callback;

        Intent intent = new Intent(context,PermissonActivity.class);
        if(permissions!=null){
            intent.putExtra(KEY_PERMISSIONS, permissions);
        }
        // Needed because context may not be an Activity, and starting an activity from such a
        // context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // 权限未全部授予时批量申请，否则直接结束申请环节
        if (!PermissionUtils.checkPermissions(this)) {
            LogUtil.LogInfo(TAG,"into toutiao permission---check,false");
            PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
        } else {
            LogUtil.LogInfo(TAG,"into toutiao permission---check,true");
            startGameActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.LogInfo(TAG,"into onRequestPermissionsResult");
        // grantResults is not checked, so a denial also ends the step with the same empty-string
        // result.
        startGameActivity();
    }

    private void startGameActivity() {
        // The null check and clearing mean that if both the grant listener and this result path
        // run, the caller is told only once.
        if(CALLBACK != null){
            CALLBACK.onPermissionOver("");
            CALLBACK = null;
        }
        finish();
    }
}
