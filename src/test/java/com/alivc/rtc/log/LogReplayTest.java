/*
 * Checks two things. First, LogWrapper buffers log lines and keeps the directory and level
 * settings while the native library is not loaded, then replays those lines once
 * NativeLibraryLoader.load succeeds. Second, FileUtils.getDiskFileDir resolves the log directory
 * once and caches it, falling back to internal storage when the card is removed. The background
 * replay and the info-folder creation both finish asynchronously, so the tests wait for them. All
 * static LogWrapper state is cleared after each test.
 */
package com.alivc.rtc.log;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import com.alivc.rtc.loader.NativeLibraryLoader;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.ali.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
public class LogReplayTest {
    @After
    public void reset() {
        // Clears the static buffer, directory and level so state written by one test does not leak
        // into the next.
        LogWrapper.pendingLogs.setLength(0);
        LogWrapper.logDirPath = "";
        LogWrapper.logEnv = 0;
    }

    @Test
    public void settingsAndLinesBeforeLoadAreReplayedAfterIt() throws Exception {
        // Forcing the flag off makes LogWrapper collect lines in pendingLogs instead of passing
        // them on.
        NativeLibraryLoader.loaded = false;
        LogWrapper.pendingLogs.setLength(0);
        LogWrapper.logInfo("T", "early info");
        LogWrapper.logError("T", "early error");
        // Before load, the path and level are only stored; the next two assertions show them kept
        // exactly as given.
        assertEquals(0, LogWrapper.setLogDirPath("/data/rtc-logs"));
        LogWrapper.setLogLevel(2);
        assertEquals("/data/rtc-logs", LogWrapper.logDirPath);
        assertEquals(2, LogWrapper.logEnv);

        assertTrue(NativeLibraryLoader.load(RuntimeEnvironment.getApplication(), ""));
        assertTrue(NativeLibraryLoader.loaded);
        CountDownLatch replayed = new CountDownLatch(1);
        ThreadUtils.executeInBackground(replayed::countDown); // the replay runs on the same single background thread
        assertTrue(replayed.await(5, TimeUnit.SECONDS));
        // Both early lines come back as a single message, each followed by a newline, logged under
        // the loader's tag.
        assertTrue(ShadowLog.getLogsForTag("AbstractNativeLoader").stream()
                .anyMatch(l -> l.msg.equals("early info\nearly error\n")));
        LogWrapper.logInfo("T", "late");
        assertFalse("loaded: no more buffering", LogWrapper.pendingLogs.toString().contains("late"));
    }

    @Test
    public void diskDirResolvedOnceAndInfoDirMade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the cache so this test sees a fresh resolution.
        ReflectionHelpers.setStaticField(FileUtils.class, "cachedDir", "");
        // A null context gives the empty string instead of a path.
        assertEquals("", FileUtils.getDiskFileDir(null));
        String dir = FileUtils.getDiskFileDir(app);
        assertEquals(app.getExternalFilesDir(null).getPath(), dir);
        // Removing a removable card would change the choice, but the earlier string is returned as
        // the very same object.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        assertSame("resolved once", dir, FileUtils.getDiskFileDir(app));
        // Clears the cache again so the removed-card state is actually evaluated.
        ReflectionHelpers.setStaticField(FileUtils.class, "cachedDir", "");
        dir = FileUtils.getDiskFileDir(app);
        assertEquals("removed card: internal storage", app.getFilesDir().getPath(), dir);
        File info = new File(dir, "Ali_RTC_INFO");
        // The Ali_RTC_INFO folder is made off the calling thread, so this polls at most 200 times
        // at 10 ms, about two seconds.
        for (int i = 0; i < 200 && !info.isDirectory(); i++) {
            Thread.sleep(10);
        }
        assertTrue(info.isDirectory());
        assertTrue(FileUtils.ensureInfoDir(dir));
        // An empty base would place the folder at the filesystem root, so ensureInfoDir refuses
        // it.
        assertFalse("never at the filesystem root", FileUtils.ensureInfoDir(""));
        // Leaves the cache empty for any later test.
        ReflectionHelpers.setStaticField(FileUtils.class, "cachedDir", "");
    }
}
