/*
 * Checks how the game activity answers permission checks and requests by sending SDKManager
 * messages that end in a status code. Robolectric is used to grant permissions and to make a
 * rationale due. Check methods answer at once. Request methods ask the system with a fixed request
 * code per kind, and onRequestPermissionsResult answers by that code. An OAID result is answered
 * by permission name, and PermissonActivity requests the channel permission list and reports back
 * through a callback.
 */
package com.dravorio.miniworld;

import static com.dravorio.miniworld.AppTestSupport.assertSent;
import static com.dravorio.miniworld.AppTestSupport.unityMessages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torsavo.cnchannel.base.permission.PermissonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Short names for the grant values used in the result arrays below.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private Application app;
    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcess();
        app = RuntimeEnvironment.getApplication();
        game = AppTestSupport.startGame();
    }

    /**
     * Makes shouldShowRequestPermissionRationale return true for this permission. Without it, a
     * denied camera permission is answered as 3.
     */
    private void rationale(String permission) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    }

    @Test
    public void checkCameraAnswersGrantedTurnedDownAndDontAsk() {
        // Not granted with no rationale gives 3, with a rationale 2, and granted 1. Matching the
        // test's name, these are don't ask, turned down and granted.
        game.checkCameraPermission();
        assertSent("SDKManager|OnAndroidCheckCameraPermissionCallBack|3");
        rationale(Manifest.permission.CAMERA);
        game.checkCameraPermission();
        assertSent("SDKManager|OnAndroidCheckCameraPermissionCallBack|2");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        game.checkCameraPermission();
        assertSent("SDKManager|OnAndroidCheckCameraPermissionCallBack|1");
    }

    @Test
    public void checkStorageTurnedDownWhenOneOfTwoIsDenied() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        rationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // READ is granted and WRITE is denied with a rationale. The pair is reported as a single
        // message with 2.
        game.checkExternalStoragePermissions();
        assertEquals("[SDKManager|OnAndroidCheckExternalStoragePermissionsCallBack|2]", unityMessages().toString());
    }

    @Test
    public void requestCameraAsksWithCode1AndAnswersTheResult() {
        // The request is left to the system, so nothing is sent until a result arrives.
        game.requestCameraPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertTrue(unityMessages().isEmpty());

        // A denial under request code 1 gives 2.
        game.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{DENIED});
        assertSent("SDKManager|OnAndroidPermissionsCameraCallBack|2");
        // An empty grant array, which Android delivers when a request is interrupted, must be
        // handled without throwing. The message count is then checked as 2.
        game.onRequestPermissionsResult(1, request.requestedPermissions, new int[0]);
        assertEquals(2, unityMessages().size());
        game.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{GRANTED});
        assertSent("SDKManager|OnAndroidPermissionsCameraCallBack|1");
    }

    @Test
    public void requestCameraAlreadyGrantedAnswersAtOnce() {
        // Already granted: the answer is 1 right away, and no request is made.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        game.requestCameraPermission();
        assertEquals("[SDKManager|OnAndroidPermissionsCameraCallBack|1]", unityMessages().toString());
        assertEquals(null, shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void requestStorageAsksOnlyForWhatIsMissingWithCode2() {
        // Only WRITE is missing, so only WRITE is requested.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        game.requestExternalStoragePermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A denial here, with no rationale set, gives 3. WRITE is then granted before the second
        // result, so both storage permissions are held when it answers 1.
        game.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{DENIED});
        assertSent("SDKManager|OnAndroidPermissionsExternalStorageCallBack|3");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{GRANTED});
        assertSent("SDKManager|OnAndroidPermissionsExternalStorageCallBack|1");
    }

    @Test
    public void readPhoneStateIsNotAskedOnThisSdkAndItsResultIsAnswered() {
        // Answered with 3 at once and no system request, at the SDK level this test runs on.
        game.requestReadPhoneStatePermission();
        assertEquals("[SDKManager|OnAndroidPermissionsReadPhoneStateCallBack|3]", unityMessages().toString());
        // Results under code 3 are still answered: a denial gives 2 and a grant gives 1.
        game.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{DENIED});
        assertSent("SDKManager|OnAndroidPermissionsReadPhoneStateCallBack|2");
        game.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{GRANTED});
        assertSent("SDKManager|OnAndroidPermissionsReadPhoneStateCallBack|1");
    }

    @Test
    public void oaidResultIsAnsweredPerPermission() {
        String oaid = "com.oplus.permission.OBTAIN_OAID";
        // 999 is not one of the request codes above. The OAID entry is answered by its own grant,
        // 1 here at index 1, while the CAMERA entry beside it sends nothing.
        game.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA, oaid}, new int[]{DENIED, GRANTED});
        game.onRequestPermissionsResult(999, new String[]{oaid}, new int[]{DENIED});
        // An empty grant array gives 0.
        game.onRequestPermissionsResult(999, new String[]{oaid}, new int[0]);
        assertEquals("[KuaiShouAnalyticsUtils|onOaidPermissionsResult|1, KuaiShouAnalyticsUtils|onOaidPermissionsResult|0, "
                + "KuaiShouAnalyticsUtils|onOaidPermissionsResult|0]", unityMessages().toString());
    }

    @Test
    public void permissonActivityAsksForTheChannelPermissionsAndCallsBack() {
        final String[] over = new String[1];
        // The result is stored in a one-element array so the lambda can set it. request only
        // starts PermissonActivity, which is then built from the started intent.
        PermissonActivity.request(game, null, result -> over[0] = result);
        Intent intent = shadowOf(game).getNextStartedActivity();
        PermissonActivity step = Robolectric.buildActivity(PermissonActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(step).getLastRequestedPermission();
        // The activity requests exactly the channel_permissions resource array.
        assertArrayEquals(app.getResources().getStringArray(com.torsavo.cnchannel.base.R.array.channel_permissions),
                request.requestedPermissions);
        // No answer is given until the result comes back.
        assertEquals(null, over[0]);
        assertFalse(step.isFinishing());

        // With every permission denied, the callback still receives an empty string and the
        // activity finishes.
        step.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{DENIED, DENIED});
        assertEquals("", over[0]);
        assertTrue(step.isFinishing());
    }

    @Test
    public void permissonActivityWithAllGrantedCallsBackAtOnce() {
        final String[] over = new String[1];
        // With all channel permissions already granted, the activity requests nothing, calls back
        // with an empty string and finishes during setup.
        shadowOf(app).grantPermissions(app.getResources().getStringArray(com.torsavo.cnchannel.base.R.array.channel_permissions));
        PermissonActivity.request(game, null, result -> over[0] = result);
        PermissonActivity step = Robolectric.buildActivity(PermissonActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(null, shadowOf(step).getLastRequestedPermission());
        assertEquals("", over[0]);
        assertTrue(step.isFinishing());
    }
}
