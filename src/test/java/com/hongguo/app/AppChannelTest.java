/*
 * Drives MainActivity's app method channel through the Flutter DartExecutor. The tests cover
 * setIcon switching three activity aliases, getSigningCerts reporting package data with a SHA-256
 * digest, and getChannelCode reading one ID/value pair from the APK signing block in the file
 * named by sourceDir. Helper methods build little-endian signing-block bytes so each malformed
 * layout can be fed in through a temp file. PluginState statics set during activity start are
 * cleared after each test.
 */
package com.hongguo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import plugin.rtc.PluginState;

@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    /**
     * ID of the signing-block pair whose trimmed value getChannelCode returns.
     */
    private static final int CHANNEL_ID = 0x53466368;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        // setup runs the full start sequence, so the engine and its channels exist before any
        // call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void tearDown() {
        PluginState.appContext = null;
        PluginState.eventSink = null;
    }

    private DartExecutor.Reply call(String method, Map<String, Object> args) {
        return dart.invokeMethod(MainActivity.APP_CHANNEL, method, args);
    }

    private int state(String alias) {
        // Reads the enabled state of an activity alias declared under this package.
        return activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, "com.hongguo.app." + alias));
    }

    private void assertIcon(String on) {
        for (String alias : new String[] {"DefaultIcon", "RedIcon", "GreenIcon"}) {
            // Exactly the named alias must be enabled and the other two disabled.
            assertEquals(alias, alias.equals(on) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(alias));
        }
    }

    @Test
    public void startRegistersChannelsAndSetIconSwitchesAliases() {
        // A non-null answer to listen shows the RTC event stream is registered.
        assertNotNull(dart.listen(MainActivity.RTC_EVENTS, null));
        assertNotNull(activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .createView(MainActivity.RTC_VIEW, activity, 0, null).getView());
        // leave answers true even without an earlier join.
        assertEquals(true, dart.invokeMethod(MainActivity.RTC_METHODS, "leave", null).value);

        DartExecutor.Reply r = call("setIcon", Map.of("icon", "red"));
        assertEquals(true, r.value);
        assertIcon("RedIcon");
        // An unknown colour falls back to DefaultIcon.
        assertEquals(true, call("setIcon", Map.of("icon", "blue")).value);
        assertIcon("DefaultIcon");
        call("setIcon", Map.of("icon", "red"));
        // A missing icon key also falls back to DefaultIcon, even right after red was set.
        assertEquals(true, call("setIcon", Map.of()).value);
        assertIcon("DefaultIcon");
    }

    private static String sha256Hex(byte[]... parts) throws Exception {
        // Hashes the parts in the given order and formats each byte as two lowercase hex digits,
        // giving 64 characters.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte[] p : parts) {
            md.update(p);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void getSigningCertsReportsPackageCertsAndDigest() throws Exception {
        byte[] a = {0x30, 1, 2, (byte) 0xff}, b = {0x30, 9, 8};
        // Edits the package info the shadow package manager returns, so getSigningCerts sees these
        // certificates and versions.
        PackageInfo pi = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        SigningInfo si = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(si).setSignatures(new Signature[] {new Signature(a), new Signature(b)});
        pi.signingInfo = si;
        pi.versionName = "2.5";
        pi.setLongVersionCode(7L);

        Map<?, ?> m = (Map<?, ?>) call("getSigningCerts", Map.of("nonce", "n\u00e9")).value;
        assertEquals("com.hongguo.app", m.get("packageName"));
        // 35 is the SDK level this runner reports.
        assertEquals(35, m.get("androidSdk"));
        assertEquals("2.5", m.get("versionName"));
        assertEquals(7L, m.get("versionCode"));
        Base64.Encoder enc = Base64.getEncoder();
        assertEquals(List.of(enc.encodeToString(a), enc.encodeToString(b)), m.get("certs"));
        String hmac = (String) m.get("hmac");
        assertEquals(64, hmac.length());
        // The digest covers the UTF-8 nonce bytes followed by cert a and then cert b; "né"
        // contributes 3 bytes.
        assertEquals(sha256Hex("n\u00e9".getBytes(StandardCharsets.UTF_8), a, b), hmac);
    }

    @Test
    public void getSigningCertsWithoutPackageOrNonceHashesEmptyInput() throws Exception {
        // With the package gone, the version keys are absent and certs is empty. With no nonce
        // either, the digest is of zero bytes.
        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        Map<?, ?> m = (Map<?, ?>) call("getSigningCerts", Map.of()).value;
        assertEquals("com.hongguo.app", m.get("packageName"));
        assertFalse(m.containsKey("versionName"));
        assertFalse(m.containsKey("versionCode"));
        assertEquals(List.of(), m.get("certs"));
        assertEquals(sha256Hex(), m.get("hmac"));
    }

    // One ID/value pair of a signing block: 8-byte length, 4-byte ID, value.
    private static byte[] pair(long len, int id, String value) {
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        // The 12-byte header is the 8-byte length plus the 4-byte ID, written little-endian; the
        // length counts the ID and value but not itself.
        return ByteBuffer.allocate(12 + v.length).order(ByteOrder.LITTLE_ENDIAN).putLong(len).putInt(id).put(v).array();
    }

    private static byte[] pair(int id, String value) {
        // Gives the consistent length, 4 for the ID plus the value's UTF-8 size; for example,
        // "vivo" yields 8.
        return pair(4 + value.getBytes(StandardCharsets.UTF_8).length, id, value);
    }

    private static byte[] concat(byte[]... parts) {
        // Allocates the combined size, then copies each part in order.
        ByteBuffer bb = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) {
            bb.put(p);
        }
        return bb.array();
    }

    // Entries, then the signing block (size, pairs, size, magic), an empty central directory and the EOCD.
    private static byte[] apk(byte[] pairs, String magic, long leadSizeDelta) {
        // The block size counts the pairs, the trailing 8-byte size and the 16-byte magic, hence
        // +24; 20 bytes of pairs give 44.
        long size = pairs.length + 24;
        // Space for 40 zero entry bytes, the leading size, the pairs, the 24 trailer bytes and a
        // 22-byte EOCD with no comment.
        ByteBuffer bb = ByteBuffer.allocate(40 + 8 + pairs.length + 24 + 22).order(ByteOrder.LITTLE_ENDIAN);
        bb.position(40);
        // leadSizeDelta lets a test make the leading size disagree with the trailing one.
        bb.putLong(size + leadSizeDelta).put(pairs).putLong(size).put(magic.getBytes(StandardCharsets.US_ASCII));
        // The central directory is empty, so it starts exactly where the EOCD starts.
        int cd = bb.position();
        // Writes the EOCD signature, then jumps to offset 16 of the record, where the central
        // directory offset is stored.
        bb.putInt(0x06054b50).position(cd + 16);
        // Points the EOCD at cd, so the signing block must end right before it.
        bb.putInt(cd);
        return bb.array();
    }

    private Object channelCode(byte[] file) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), file);
        // getChannelCode reads whatever file sourceDir names.
        activity.getApplicationInfo().sourceDir = f.getPath();
        return call("getChannelCode", null).value;
    }

    private static final String MAGIC = "APK Sig Block 42";

    @Test
    public void getChannelCodeReadsTrimmedValueFromSigningBlock() throws Exception {
        byte[] pairs = concat(pair(0x7109871a, "signature-bytes"), pair(CHANNEL_ID, " \u00a0huawei\t\n"));
        // Trimming removes the no-break space as well as the tab and newline; the pair with the
        // other ID is skipped.
        assertEquals("huawei", channelCode(apk(pairs, MAGIC, 0)));
    }

    @Test
    public void getChannelCodeIsNullForMissingOrBrokenBlocks() throws Exception {
        byte[] good = pair(CHANNEL_ID, "vivo");
        assertEquals("vivo", channelCode(apk(good, MAGIC, 0)));
        // Cutting the file to 31 bytes makes it too short to hold an EOCD.
        assertNull("under 32 bytes", channelCode(Arrays.copyOf(apk(good, MAGIC, 0), 31)));
        // 200 zero bytes contain no EOCD signature.
        assertNull("no EOCD", channelCode(new byte[200]));
        assertNull("wrong magic", channelCode(apk(good, "APK Sig Block 41", 0)));
        // A delta of 1 makes the leading size one larger than the trailing size.
        assertNull("sizes differ", channelCode(apk(good, MAGIC, 1)));
        // Only the first pair with the ID is used; if it is blank after trimming, the result is
        // null and the later good pair is ignored.
        assertNull("first match blank", channelCode(apk(concat(pair(CHANNEL_ID, " \u00a0 "), good), MAGIC, 0)));
        // Eight zero bytes form a pair length of 0, too small to hold even the 4-byte ID.
        assertNull("length under 4", channelCode(apk(concat(new byte[8], good), MAGIC, 0)));
        // A declared length of 500 runs past the end of the block.
        assertNull("pair past block", channelCode(apk(pair(500, CHANNEL_ID, "x"), MAGIC, 0)));
        activity.getApplicationInfo().sourceDir = new File(tmp.getRoot(), "gone.apk").getPath();
        // A sourceDir that names no file gives null instead of an error.
        assertNull("no file", call("getChannelCode", null).value);
    }

    @Test
    public void unknownOrNullMethodIsNotImplemented() {
        // A near-miss name and a null method both come back as not implemented.
        assertTrue(call("setIcons", Map.of()).notImplemented);
        assertTrue(call(null, null).notImplemented);
        assertFalse(call("getChannelCode", null).notImplemented);
    }
}
