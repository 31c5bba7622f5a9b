/*
 * Checks the helper classes the channel code relies on, each test starting from a reset process
 * state and a Robolectric activity built in setUp. The areas covered are copying bundled assets
 * and package entries to disk, building a device id from a channel number and the Android ID with
 * a preference cache, number conversions, the shared-preference wrapper, and the hash helpers.
 * Files are written under a JUnit temporary folder, so nothing outlives a test.
 */
package com.dravorio.miniworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.telvevio.smssdk.utils.HashAlgorithm;
import com.torsavo.cnchannel.base.net.SharePreferenceHelper;
import com.torsavo.cnchannel.base.net.SystemUtil;
import com.torsavo.cnchannel.base.util.DataConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Deleted after every test. Copy targets are nested below its root, so the copy helpers must
     * create any missing parent folders.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built so each test starts from the same process-wide state.
        AppTestSupport.resetProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the whole file as UTF-8 so copied contents can be compared as strings with the source
     * asset.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copyAndCopyAssetsWriteTheAssetFile() throws Exception {
        // The asset is read straight from the source tree and serves as the expected contents for
        // both copy paths below.
        String config = read(new File("src/main/assets/DataConfig.json"));
        File target = new File(temp.getRoot(), "a/b/DataConfig.json");
        NativeCopyFile.copy(activity, "DataConfig.json", target.getPath());
        assertEquals(config, read(target));

        File viaAssets = new File(temp.getRoot(), "c/DataConfig.json");
        NativeCopyFile.copyAssets(activity, "DataConfig.json", viaAssets.getPath());
        assertEquals(config, read(viaAssets));

        // An empty asset name must neither throw nor create the target file.
        NativeCopyFile.copy(activity, "", new File(temp.getRoot(), "none").getPath());
        assertFalse(new File(temp.getRoot(), "none").exists());
        // The flavor must equal the ChannelName entry of the loaded data config, and the version
        // code must match the package info Robolectric reports.
        assertEquals(DataConfigUtil.getStringByKey("ChannelName"), NativeCopyFile.ChannelToolsGetFlavor());
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode, NativeCopyFile.GetVersionCode());
        assertFalse(NativeCopyFile.isCheckUpdate());
    }

    @Test
    public void copyMissingAssetThrows() {
        // Any Exception type counts as a pass; reaching the end without one fails the test.
        try {
            NativeCopyFile.copy(activity, "missing.json", new File(temp.getRoot(), "missing.json").getPath());
        } catch (Exception expected) {
            return;
        }
        throw new AssertionError("no exception for a missing asset");
    }

    @Test
    public void copyAllFileTakesOnlyInternalBundlesFromTheApk() throws Exception {
        // Builds a zip with one entry under assets/internalBundles and one outside it, then points
        // the application's sourceDir at it so CopyAllFile reads this file as the installed
        // package.
        File apk = temp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/internalBundles/level1.bundle"));
            zip.write("bundle".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/other.txt"));
            zip.write("other".getBytes(StandardCharsets.UTF_8));
        }
        String sourceDir = activity.getApplicationInfo().sourceDir;
        activity.getApplicationInfo().sourceDir = apk.getPath();
        try {
            File out = new File(temp.getRoot(), "bundles");
            // The output path ends with a separator. The result shows entries are written by bare
            // file name, so level1.bundle lands directly in bundles and other.txt is skipped.
            NativeCopyFile.CopyAllFile(activity, "", out.getPath() + File.separator);
            assertArrayEquals(new String[]{"level1.bundle"}, out.list());
            assertEquals("bundle", read(new File(out, "level1.bundle")));
        } finally {
            // Restored in finally so a failed assertion still leaves sourceDir as it was.
            activity.getApplicationInfo().sourceDir = sourceDir;
        }
    }

    @Test
    public void uniqueIdIsChannelPrefixAndAndroidIdCachedAndCapped() {
        // Robolectric's secure settings then return this value as the Android ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", SystemUtil.getAndroidID(activity));
        assertEquals("", SystemUtil.getAndroidID(RuntimeEnvironment.getApplication()));
        // Channel 255 gives the prefix ff, its two hex digits, before the Android ID. The next
        // call, with channel 3, returns the same string, showing the first result is cached under
        // KEY_ANDROIDID and reused whatever the channel.
        assertEquals("ffa1b2c3d4e5f60718", SystemUtil.getUniqueId(255, activity));
        assertEquals("ffa1b2c3d4e5f60718", SystemUtil.getUniqueId(3, activity));

        // The cache must be cleared before each new Android ID is set, or the cached value from
        // above would come back.
        SharePreferenceHelper.removeKey(SharePreferenceHelper.KEY_ANDROIDID);
        char[] longId = new char[60];
        Arrays.fill(longId, 'x');
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, new String(longId));
        // A 60-character Android ID yields a 44-character result, so the id is capped in length.
        assertEquals(44, SystemUtil.getUniqueId(3, activity).length());

        SharePreferenceHelper.removeKey(SharePreferenceHelper.KEY_ANDROIDID);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // With an empty Android ID, two uncached calls must give different results, so the
        // fallback varies between calls.
        String withoutAndroidId = SystemUtil.getUniqueId(255, activity);
        SharePreferenceHelper.removeKey(SharePreferenceHelper.KEY_ANDROIDID);
        assertNotEquals(withoutAndroidId, SystemUtil.getUniqueId(255, activity));
        // A null context gives an empty string rather than throwing.
        assertEquals("", SystemUtil.getUniqueId(3, null));
    }

    @Test
    public void numberConversions() {
        // convertUserid takes a decimal string; one containing a non-digit, such as 12a, gives an
        // empty string.
        assertEquals("zz", SystemUtil.convertUserid("1295"));
        assertEquals("", SystemUtil.convertUserid("12a"));
        // Pads on the left with 0 to the width. 62 is the digits 1 and 0 in base 62, so width 4
        // gives 0010, and 0 with width 3 gives 000.
        assertEquals("0010", SystemUtil._10_to_62(62, 4));
        assertEquals("000", SystemUtil._10_to_62(0, 3));
        // 61*62+35 splits into the digits 61 and 35. The expected zZ shows the width is only a
        // minimum and the alphabet is case-sensitive, with z for 61 and Z for 35.
        assertEquals("zZ", SystemUtil._10_to_62(61 * 62 + 35, 1));
    }

    @Test
    public void preferencesSetGetRemoveAndKeys() {
        SharePreferenceHelper.setString("s", "v");
        SharePreferenceHelper.setInt("i", 7);
        SharePreferenceHelper.setLong("l", 8L);
        assertEquals("v", SharePreferenceHelper.getString("s", ""));
        assertEquals(7, SharePreferenceHelper.getInt("i", 0));
        assertEquals(8L, SharePreferenceHelper.getLong("l", 0L));
        // getAllKey may hold other keys as well, so only containment is checked.
        assertTrue(SharePreferenceHelper.getAllKey().containsAll(Arrays.asList("s", "i", "l")));
        SharePreferenceHelper.removeKey("s");
        // After removal, the supplied default comes back.
        assertEquals("gone", SharePreferenceHelper.getString("s", "gone"));
    }

    @Test
    public void hashesAreLowercaseHex() {
        // Both are the standard digests of abc, written in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashAlgorithm.md5hash("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashAlgorithm.sha1hash("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashAlgorithm.sha1hash("abc".getBytes(StandardCharsets.UTF_8)));
        // The cast selects the String overload, and null must hash the same as the empty string.
        assertEquals(HashAlgorithm.md5hash(""), HashAlgorithm.md5hash((String) null));
    }
}
