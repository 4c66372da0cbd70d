/*
 * Writes video frames to files on a background thread. dumpFrame and dumpYuvFrame copy each frame
 * into a VideoDumpFrame and offer it to a bounded queue, dropping it when 200 are already waiting.
 * One daemon worker polls the queue and appends encoded frames to a bitstream file per stream
 * type, with a CSV index line in a companion .txt. Each YUV frame goes to its own file in a
 * session directory that also holds frame_info.txt. The worker flushes periodically, closes its
 * files and shuts its executor down after an idle period, and the next dump call starts a fresh
 * worker.
 */
package com.alivc.rtc;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class VideoDumpManager {
    private static final String TAG = "VideoDumpManager";
    private static final String BASE_DIR = "/storage/emulated/0/artc_video_dump/";
    /**
     * Both defaults are overwritten by the constructor; the no-argument constructor passes the
     * same 5000 and 2000 ms.
     */
    private long mIdleTimeoutMs = 5000;           // 线程空闲超时
    private long mForceFlushIntervalMs = 2000;    // 数据落盘间隔
    /**
     * Always ends with a slash, because file and directory names are appended to it directly.
     */
    private String mDumpDir;

    // 合并写入：码流 + 帧信息
    private FileOutputStream combinedOutputStream;
    /**
     * One CSV line per encoded frame, paired with combinedOutputStream; the two are opened and
     * closed together.
     */
    private PrintWriter pictureIdWriter;

    // YUV写入：YUV数据 + 帧信息
    private PrintWriter yuvInfoWriter;

    private String currentStreamFile;
    private String currentPictureIdFile;
    private String currentYuvDir;
    private String currentYuvInfoFile;
    private String currentStreamType;

    /**
     * Numbers YUV frames whose pictureId is 0 or negative; since a new session sets it to 0, the
     * first such frame in a session gets 1.
     */
    private long sequenceId = 0;

    // 内部类定义
    public static class VideoDumpFrame {
        /**
         * timestampMs is taken when the frame is built on the caller's thread, not when the worker
         * writes it.
         */
        final byte[] data;
        final String streamType;
        final long pictureId;
        final int frameType;
        final int width;
        final int height;
        final long timestampMs;
        final boolean isYuv;

        //编码帧构造
        public VideoDumpFrame(AliRtcEngine.AliRtcVideoEncodedData data, String streamType) {
            // The clone gives the frame its own bytes, so the caller may reuse its array once
            // dumpFrame returns.
            this.data = data.data.clone();
            this.streamType = streamType;
            this.pictureId = data.pictureId;
            this.frameType = data.frameType;
            this.width = data.width;
            this.height = data.height;
            this.timestampMs = System.currentTimeMillis();
            this.isYuv = false;
        }
        
        //YUV帧构造
        public VideoDumpFrame(AliRtcEngine.AliRtcVideoSample localdata, String streamType) {
            this.data = localdata.data.clone();
            this.streamType = streamType;
            this.width = localdata.width;
            this.height = localdata.height;
            this.timestampMs = System.currentTimeMillis();
            // YUV frames have no frame type; pictureId later decides whether a new session is
            // named decoded or pre_encode.
            this.frameType = 0;
            this.isYuv = true;
            this.pictureId = localdata.pictureId;
        }
    }

    private BlockingQueue<VideoDumpFrame> frameQueue;
    /**
     * offer never blocks: once 200 frames wait, new ones are logged and dropped instead of
     * stalling the caller.
     */
    private static final int QUEUE_SIZE = 200;

    /**
     * volatile so callers, which read it without the lock, see the executor that restartWorker
     * installs.
     */
    private volatile ExecutorService dumpExecutor;

    public VideoDumpManager() {
        this(5000, 2000, BASE_DIR);
    }

    /**
     * Adds a trailing slash if missing, e.g. /data/dump becomes /data/dump/, and submits the
     * worker at once.
     */
    public VideoDumpManager(long idleTimeoutMs, long forceFlushIntervalMs, String dumpDir) {
        this.mIdleTimeoutMs = idleTimeoutMs;
        this.mForceFlushIntervalMs = forceFlushIntervalMs;
        this.mDumpDir = dumpDir.endsWith("/") ? dumpDir : dumpDir + "/";

        frameQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);
        dumpExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return createDumpThread(r);
            }
        });
        startDumpWorker();
    }

    static Thread createDumpThread(Runnable r) {
        Thread t = new Thread(r, "ARTCVideoDumpThread");
        // A daemon thread does not keep the JVM from exiting.
        t.setDaemon(true);
        return t;
    }

    private void startDumpWorker() {
        dumpExecutor.submit(() -> {
            long lastFlushTime = 0;
            long lastWriteTime = 0;
            boolean hasData = false;

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // The one-second poll lets the idle and flush checks run with no frames; with
                    // a 5000 ms timeout the worker stops between 5 and about 6 seconds after its
                    // last write.
                    VideoDumpFrame frame = frameQueue.poll(1, TimeUnit.SECONDS);
                    long currentTime = System.currentTimeMillis();

                    if (frame != null) {
                        if (frame.isYuv) {
                            writeYuvFrameToFile(frame);
                        } else {
                            writeEncodedFrameToFile(frame);
                        }
                        hasData = true;
                        lastWriteTime = currentTime;
                    }

                    // 空闲关闭
                    if (frame == null && lastWriteTime > 0 &&
                            currentTime - lastWriteTime > mIdleTimeoutMs) {
                        // Reached only after at least one write, since lastWriteTime starts at 0,
                        // so a worker that never gets a frame keeps polling. shutdown on its own
                        // executor lets this task end by the break and makes isShutdown true for
                        // the next dump call.
                        Log.i(TAG, "Idle timeout, closing files and shutting down thread");
                        closeAllFiles();
                        dumpExecutor.shutdown();
                        break;
                    }

                    // 定期落盘
                    if (hasData && lastWriteTime > 0 &&
                            currentTime - lastFlushTime > mForceFlushIntervalMs) {
                        // lastFlushTime starts at 0, so the first flush comes on the first pass
                        // after a write, later ones at most once per interval and only after new
                        // writes. On failure neither lastFlushTime nor hasData changes, so the
                        // flush is retried on the next pass.
                        try {
                            forceFlushAll();
                            lastFlushTime = currentTime;
                            hasData = false;
                        } catch (IOException e) {
                            Log.e(TAG, "Force flush failed", e);
                        }
                    }

                } catch (InterruptedException e) {
                    // Interruption comes from shutdownNow in forceStop; leaving the loop reaches
                    // closeAllFiles below.
                    Log.i(TAG, "Dump worker interrupted");
                    break;
                } catch (Exception e) {
                    // Any other exception is logged and the loop continues, so one failing frame
                    // does not stop the worker.
                    Log.e(TAG, "Dump worker error", e);
                }
            }

            closeAllFiles();
            Log.i(TAG, "Dump worker thread terminated");
        });
    }


    // 写入方法实现
    private synchronized void writeEncodedFrameToFile(VideoDumpFrame frame) {
        try {
            if (needNewEncodedFile(frame.streamType)) {
                closeEncodedFiles();
                createNewEncodedFiles(frame.streamType);
            }

            // Both stay null when file creation failed, and the frame is then skipped.
            if (combinedOutputStream != null && pictureIdWriter != null) {
                combinedOutputStream.write(frame.data);
                combinedOutputStream.flush();

                String frameTypeStr = frame.frameType == 1 ? "I" : "P";
                pictureIdWriter.printf("%d,%s,%dx%d,%d%n",
                        frame.pictureId, frameTypeStr, frame.width, frame.height, frame.timestampMs);
                pictureIdWriter.flush();
            }

        } catch (IOException e) {
            Log.e(TAG, "Write encoded frame failed", e);
            closeEncodedFiles();
        }
    }

    private synchronized void writeYuvFrameToFile(VideoDumpFrame frame) {
        try {
            // The session name comes from the frame that opens it; later frames join the same
            // directory whatever their pictureId.
            String typeKey = "";

            if (frame.pictureId > 0) {
                typeKey = "decoded";
            } else {
                typeKey = "pre_encode";
            }

            // A new session opens only when none is open; it lasts until a write error or
            // closeAllFiles.
            if (needNewYuvSession()) {
                closeYuvFiles();
                createNewYuvSession(typeKey);
            }

            // 新会话会重置序号，因此在会话创建之后再取序号
            long currentId = frame.pictureId > 0 ? frame.pictureId : ++sequenceId;

            // 写入单帧YUV文件，文件名包含序号
            String frameFileName = String.format("%s_%dx%d_%d.yuv",
                    frame.streamType, frame.width, frame.height, currentId);
            // Each frame gets its own file, e.g. yuv420p_640x480_7.yuv; a repeated pictureId
            // reuses that name and the earlier file is truncated.
            String frameFilePath = currentYuvDir + frameFileName;

            try (FileOutputStream frameStream = new FileOutputStream(frameFilePath)) {
                frameStream.write(frame.data);
                frameStream.flush();
            }

            // 写入信息文件
            if (yuvInfoWriter != null) {
                yuvInfoWriter.printf("%d,%s,%dx%d,%d,%d%n",
                        currentId, frame.streamType, frame.width, frame.height,
                        frame.data.length, frame.timestampMs);
                yuvInfoWriter.flush();
            }


        } catch (IOException e) {
            Log.e(TAG, "Write YUV frame failed", e);
            closeYuvFiles();
        }
    }

    // 文件管理方法
    private boolean needNewEncodedFile(String streamType) {
        return combinedOutputStream == null ||
                !streamType.equals(currentStreamType);
    }

    private boolean needNewYuvSession() {
        return currentYuvDir == null || yuvInfoWriter == null;
    }

    /**
     * Names both files video_ plus the current milliseconds, with the stream type as the bitstream
     * extension (.h265, say) and .txt for the index, truncating any existing file. On failure the
     * stream stays null, so needNewEncodedFile stays true and the next frame retries.
     */
    private void createNewEncodedFiles(String streamType) {
        try {
            File dir = new File(mDumpDir);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "Failed to create dump directory: " + mDumpDir);
                return;
            }

            long timestamp = System.currentTimeMillis();
            String fileTag = "video_" + String.valueOf(timestamp);

            // 创建码流文件
            String extension = streamType;
            currentStreamFile = mDumpDir + fileTag + "." + extension;
            combinedOutputStream = new FileOutputStream(currentStreamFile, false);

            // 创建帧信息文件
            currentPictureIdFile = mDumpDir + fileTag + ".txt";
            pictureIdWriter = new PrintWriter(new FileWriter(currentPictureIdFile, false));
            pictureIdWriter.println("# PictureId,FrameType,Resolution,Timestamp");
            pictureIdWriter.flush();

            currentStreamType = streamType;
            Log.i(TAG, "Created encoded dump files: " + currentStreamFile);

        } catch (IOException e) {
            Log.e(TAG, "Failed to create encoded dump files", e);
            closeEncodedFiles();
        }
    }

    private void createNewYuvSession(String typeKey) {
        try {
            long timestamp = System.currentTimeMillis();
            // Each session gets its own folder named typeKey_yuv_ plus the current milliseconds,
            // under the dump root.
            currentYuvDir = mDumpDir + typeKey + "_yuv_" + String.valueOf(timestamp) + "/";

            File yuvDir = new File(currentYuvDir);
            if (!yuvDir.exists() && !yuvDir.mkdirs()) {
                Log.e(TAG, "Failed to create YUV dump directory: " + currentYuvDir);
                return;
            }

            // 创建帧信息文件
            currentYuvInfoFile = currentYuvDir + "frame_info.txt";
            yuvInfoWriter = new PrintWriter(new FileWriter(currentYuvInfoFile, false));
            yuvInfoWriter.println("# FrameId,Type,Resolution,DataSize,Timestamp");
            yuvInfoWriter.flush();

            // 重置序号
            sequenceId = 0;

            Log.i(TAG, "Created YUV dump session: " + currentYuvDir );

        } catch (IOException e) {
            Log.e(TAG, "Failed to create YUV dump session", e);
            closeYuvFiles();
        }
    }

    /**
     * Every caller already holds the manager's lock. Fields are nulled even when close fails, and
     * clearing currentStreamType forces new files on the next encoded frame.
     */
    private void closeEncodedFiles() {
        if (combinedOutputStream != null) {
            try {
                combinedOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close encoded file", e);
            }
            combinedOutputStream = null;
        }

        if (pictureIdWriter != null) {
            try {
                pictureIdWriter.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close pictureId file", e);
            }
            pictureIdWriter = null;
        }

        if (currentStreamFile != null) {
            Log.i(TAG, "Closed encoded files: " + currentStreamFile);
        }

        currentStreamFile = null;
        currentPictureIdFile = null;
        currentStreamType = null;
    }

    /**
     * Per-frame YUV files are closed as soon as they are written, so only the info writer is held
     * open; sequenceId is left for the next session to reset.
     */
    private void closeYuvFiles() {
        if (yuvInfoWriter != null) {
            try {
                yuvInfoWriter.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close YUV info file", e);
            }
            yuvInfoWriter = null;
        }

        if (currentYuvDir != null) {
            Log.i(TAG, "Closed YUV session: " + currentYuvDir);
        }

        currentYuvDir = null;
        currentYuvInfoFile = null;
    }

    /**
     * Synchronized because both the worker and the thread calling forceStop run it.
     */
    private synchronized void closeAllFiles() {
        closeEncodedFiles();
        closeYuvFiles();
    }

    private synchronized void forceFlushAll() throws IOException {
        if (combinedOutputStream != null) {
            combinedOutputStream.flush();
            // sync pushes the bitstream to the storage device; the text writers are only flushed
            // to the OS.
            combinedOutputStream.getFD().sync();
        }

        if (pictureIdWriter != null) {
            pictureIdWriter.flush();
        }

        if (yuvInfoWriter != null) {
            yuvInfoWriter.flush();
        }
    }

    // 公共接口
    public String dumpFrame(AliRtcEngine.AliRtcVideoEncodedData frameData) {
        // A stopped worker is restarted before the frame is queued, so dumping resumes after an
        // idle shutdown or forceStop.
        if (dumpExecutor.isShutdown()) {
            restartWorker();
        }

        // format 14 selects h265 and every other value h264; the result is the file extension and
        // a change of it opens new files.
        String streamType = frameData.format == 14 ? "h265" : "h264";
        VideoDumpFrame frame = new VideoDumpFrame(frameData, streamType);

        if (!frameQueue.offer(frame)) {
            Log.w(TAG, "Frame queue full, dropping encoded frame pictureId: " + frameData.pictureId);
        }

        // Returns the file the worker is writing now, which is null until it creates one and does
        // not yet hold this frame.
        return currentStreamFile;
    }

    public String dumpYuvFrame(AliRtcEngine.AliRtcVideoSample yuvData) {
        if (dumpExecutor.isShutdown()) {
            restartWorker();
        }

        VideoDumpFrame frame = new VideoDumpFrame(yuvData, "yuv420p");

        if (!frameQueue.offer(frame)) {
            Log.w(TAG, "Frame queue full, dropping YUV frame");
        }

        return currentYuvDir;
    }

    private synchronized void restartWorker() {
        // Callers on two threads may both have seen the stopped worker; only the first restarts.
        if (!dumpExecutor.isShutdown()) {
            return;
        }
        // Holding the manager's lock makes this wait for any write in progress; frames still
        // queued are then discarded before the new worker starts.
        frameQueue.clear();
        dumpExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                return createDumpThread(r);
            }
        });
        startDumpWorker();
    }

    /**
     * shutdownNow interrupts the worker, which then closes files itself; closeAllFiles here also
     * runs on the caller thread, after any write in progress.
     */
    public void forceStop() {
        // The next dump call sees isShutdown and starts a new worker, so forceStop does not end
        // dumping for good.
        if (!dumpExecutor.isShutdown()) {
            dumpExecutor.shutdownNow();
        }
        closeAllFiles();
    }

    public boolean isActive() {
        // False after an idle shutdown or forceStop, until the next dump call restarts the worker.
        return !dumpExecutor.isShutdown();
    }
}
