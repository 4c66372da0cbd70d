/*
 * Tests for VideoDumpManager, which writes encoded frames into per-codec stream files, each with a
 * .txt index, and writes YUV frames as per-frame files plus a frame_info.txt inside a folder, all
 * under the directory given to its constructor. Writing is asynchronous, so the tests poll the
 * file system with await until the expected files and rows appear. With 100 as the first argument
 * the worker goes inactive after writing, and the next frame reactivates it. tearDown force-stops
 * the manager.
 */
package com.alivc.rtc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDumpManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VideoDumpManager vdm;

    @After
    public void tearDown() {
        vdm.forceStop();
    }

    private static AliRtcEngine.AliRtcVideoEncodedData encoded(int format, long pictureId, int frameType, byte... data) {
        AliRtcEngine.AliRtcVideoEncodedData d = new AliRtcEngine.AliRtcVideoEncodedData();
        d.format = format;
        d.pictureId = pictureId;
        d.frameType = frameType;
        d.width = 4;
        d.height = 2;
        d.data = data;
        return d;
    }

    /**
     * A pictureId of 0 sends frames to a pre_encode_yuv_ folder; 40 sends them to a decoded_yuv_
     * folder.
     */
    private static AliRtcEngine.AliRtcVideoSample yuv(long pictureId, int size) {
        AliRtcEngine.AliRtcVideoSample s = new AliRtcEngine.AliRtcVideoSample();
        s.pictureId = pictureId;
        s.width = 4;
        s.height = 2;
        s.data = new byte[size];
        return s;
    }

    /**
     * Up to 800 polls at 10 ms, about 8 s; the final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 800 && !c.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(c.getAsBoolean());
    }

    private List<String> lines(String name) throws Exception {
        return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
    }

    private String[] names(String suffix) {
        String[] n = tmp.getRoot().list((d, f) -> f.endsWith(suffix));
        Arrays.sort(n);
        return n;
    }

    private String[] yuvDirs() {
        return tmp.getRoot().list((d, f) -> new File(d, f).isDirectory());
    }

    /**
     * A missing or unreadable file counts as 0 rows, so await keeps polling.
     */
    private int rows(String name) {
        try {
            return lines(name).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void framesAreWrittenUnderFolderWithMatchingIndexes() throws Exception {
        vdm = new VideoDumpManager(5000, 2000, tmp.getRoot().getPath());
        vdm.dumpFrame(encoded(0, 5, 1, (byte) 1, (byte) 2, (byte) 3));
        vdm.dumpYuvFrame(yuv(0, 6));
        // Two rows means the header plus one frame line.
        await(() -> names(".h264").length == 1 && yuvDirs().length == 1 && rows(yuvDirs()[0] + "/frame_info.txt") == 2);
        String stream = names(".h264")[0];
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(tmp.getRoot(), stream).toPath()));
        List<String> index = lines(stream.replace(".h264", ".txt"));
        assertEquals("# PictureId,FrameType,Resolution,Timestamp", index.get(0));
        assertTrue(index.get(1), index.get(1).matches("5,I,4x2,\\d+"));
        // The data row has as many comma-separated columns as the header names.
        assertEquals(index.get(0).split(",").length, index.get(1).split(",").length);

        String dir = yuvDirs()[0];
        assertTrue(dir, dir.startsWith("pre_encode_yuv_"));
        // The first pre-encode frame is given frame id 1 in its file name, even though its
        // pictureId was 0.
        assertEquals(6, new File(tmp.getRoot(), dir + "/yuv420p_4x2_1.yuv").length());
        List<String> info = lines(dir + "/frame_info.txt");
        assertEquals("# FrameId,Type,Resolution,DataSize,Timestamp", info.get(0));
        assertTrue(info.get(1), info.get(1).matches("1,yuv420p,4x2,6,\\d+"));
        assertEquals(info.get(0).split(",").length, info.get(1).split(",").length);
    }

    @Test
    public void idleWorkerStopsAndRestartsOnNextFrame() throws Exception {
        // The subfolder does not exist beforehand; the .h264 file still appears inside it.
        vdm = new VideoDumpManager(100, 2000, tmp.getRoot().getPath() + "/sub");
        assertTrue(vdm.isActive());
        vdm.dumpFrame(encoded(0, 1, 0, (byte) 7));
        await(() -> !vdm.isActive());
        assertEquals(1, new File(tmp.getRoot(), "sub").list((d, f) -> f.endsWith(".h264")).length);
        // A frame after the idle stop makes the manager active again and writes a second stream
        // file.
        vdm.dumpFrame(encoded(0, 2, 0, (byte) 8));
        assertTrue(vdm.isActive());
        await(() -> new File(tmp.getRoot(), "sub").list((d, f) -> f.endsWith(".h264")).length == 2);
    }

    @Test
    public void codecChangeStartsNewFilesAndDecodedFramesKeepTheirIds() throws Exception {
        vdm = new VideoDumpManager(5000, 2000, tmp.getRoot().getPath());
        vdm.dumpFrame(encoded(0, 1, 1, (byte) 1));
        await(() -> names(".h264").length == 1);
        Thread.sleep(5);  // file names are the creation millisecond
        // Switching the format starts a new .h265 stream, and the .h264 file keeps its single
        // byte.
        vdm.dumpFrame(encoded(14, 2, 3, (byte) 2, (byte) 2));
        // The decoded frame keeps its id 40 in the file name; the following pictureId-0 frame
        // lands in the same folder as frame 1.
        vdm.dumpYuvFrame(yuv(40, 3));
        vdm.dumpYuvFrame(yuv(0, 3));
        await(() -> names(".h265").length == 1 && yuvDirs().length == 1 && rows(yuvDirs()[0] + "/frame_info.txt") == 3);
        String h265 = names(".h265")[0];
        assertEquals(2, new File(tmp.getRoot(), h265).length());
        assertTrue(lines(h265.replace(".h265", ".txt")).get(1).startsWith("2,P,4x2,"));
        assertEquals(1, new File(tmp.getRoot(), names(".h264")[0]).length());
        // One index file per stream, two in all.
        assertEquals(2, names(".txt").length);
        String dir = yuvDirs()[0];
        assertTrue(dir, dir.startsWith("decoded_yuv_"));
        assertTrue(new File(tmp.getRoot(), dir + "/yuv420p_4x2_40.yuv").exists());
        // After forceStop the manager reports inactive and the index can be read in full.
        vdm.forceStop();
        assertFalse(vdm.isActive());
        List<String> info = lines(dir + "/frame_info.txt");
        assertTrue(info.get(1).startsWith("40,") && info.get(2).startsWith("1,"));
    }
}
