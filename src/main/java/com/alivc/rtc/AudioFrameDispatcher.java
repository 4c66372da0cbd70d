/*
 * Keeps one reusable 2048-byte direct ByteBuffer per audio source and passes the raw audio in
 * those buffers to a registered AliRtcAudioFrameObserver. acquireSourceBuffer returns a source's
 * buffer, created on first use and optionally cleared. The matching dispatch method later reads
 * dataLen bytes from position 0 of that same buffer, copies them into a new array and passes the
 * array with the frame format to the observer. It then writes the array back, so edits the
 * observer makes reach the buffer. Dispatch and observer replacement share one lock.
 */
package com.alivc.rtc;

import java.nio.ByteBuffer;

class AudioFrameDispatcher {
    /**
     * Monitor for setFrameObserver and every dispatch method; acquireSourceBuffer and ensureBuffer
     * run without it.
     */
    private final Object lock =  new Object();
    /**
     * While null, every dispatch method returns without touching its buffer.
     */
    private AliRtcEngine.AliRtcAudioFrameObserver frameObserver = null;
    private ByteBuffer captureBuffer;   // Capture buffer
    private ByteBuffer playbackBuffer;
    private ByteBuffer publishBuffer;
    private ByteBuffer processCapturedBuffer;
    private ByteBuffer mixedAllBuffer;
    private ByteBuffer remoteUserBuffer;
    
    /**
     * Returns the given buffer unchanged, with its position, limit and contents, or a new direct
     * buffer with position 0 and limit 2048 when it is null. It does not store the result, so
     * callers assign it back to their field. The 2048 bytes bound one frame: 480 samples of 16-bit
     * stereo is 480 × 2 × 2 = 1920 bytes and fits, while 1024 such samples (4096 bytes) do not.
     */
    public ByteBuffer ensureBuffer(ByteBuffer buffer) {
        if (buffer != null) {
            return buffer;
        } else {
            return ByteBuffer.allocateDirect(2048);
        }
    }

    /**
     * Maps a source to its buffer, allocating it on first request, and returns the same object on
     * each call, so data placed in it is what the matching dispatch method reads next.
     */
    public ByteBuffer acquireSourceBuffer(boolean needClear,AliRtcEngine.AliRtcAudioSource aliRtcAudioSource) {
        switch (aliRtcAudioSource) {
            case AliRtcAudioSourceRemoteUser: {
                remoteUserBuffer = ensureBuffer(remoteUserBuffer);
                // clear sets position 0 and limit back to capacity without zeroing bytes; without
                // it the limit stays at the last dispatched length, so a longer frame would not
                // fit.
                if (needClear) {
                    remoteUserBuffer.clear();
                }
                return remoteUserBuffer;
            }
            case AliRtcAudioSourceCaptured: {
                captureBuffer = ensureBuffer(captureBuffer);
                if (needClear) {
                    captureBuffer.clear();
                }
                return captureBuffer;
            }
            case AliRtcAudioSourcePlayback: {
                playbackBuffer = ensureBuffer(playbackBuffer);
                if (needClear) {
                    playbackBuffer.clear();
                }
                return playbackBuffer;
            }
            case AliRtcAudioSourcePub: {
                publishBuffer = ensureBuffer(publishBuffer);
                if (needClear) {
                    publishBuffer.clear();
                }
                return publishBuffer;
            }
            case AliRtcAudioSourceProcessCaptured: {
                processCapturedBuffer = ensureBuffer(processCapturedBuffer);
                if (needClear) {
                    processCapturedBuffer.clear();
                }
                return processCapturedBuffer;
            }
            case AliRtcAudioSourceMixedAll: {
                mixedAllBuffer = ensureBuffer(mixedAllBuffer);
                if (needClear) {
                    mixedAllBuffer.clear();
                }
                return mixedAllBuffer;
            }
            // 不应该出现的buffer
            default:
                // Any source without a case above gets null, so callers must check the result
                // before use.
                return null;
        }
    }

    /**
     * Taking the lock makes the swap wait for a dispatch in progress; passing null turns every
     * dispatch method into a no-op.
     */
    public void setFrameObserver(AliRtcEngine.AliRtcAudioFrameObserver frameObserver) {
        synchronized (lock) {
            this.frameObserver = frameObserver;
        }
    }

    // 回调原始音频数据
    public void dispatchRemoteUserAudio(String uid, long dataPtr, int numSamples, int bytesPerSample, int numChannels,
                                        int samplesPerSec, int streamType, int dataLen, boolean isMuteSample) {
        // Does nothing when no observer is set or dataLen is zero or negative. Requires dataLen of
        // at most 2048 and the buffer at position 0, as after acquireSourceBuffer with clear or an
        // earlier dispatch; otherwise limit throws IllegalArgumentException or get throws
        // BufferUnderflowException.
        synchronized (lock) {
            if (frameObserver != null && dataLen > 0) {
                remoteUserBuffer = ensureBuffer(remoteUserBuffer);
                byte[] data = new byte[dataLen];
                // Trace for dataLen 1920: limit caps the read at 1920, get leaves position at
                // 1920, and flip sets limit 1920 and position 0 so the put below rewrites the same
                // bytes.
                remoteUserBuffer.limit(dataLen);
                remoteUserBuffer.get(data);
                remoteUserBuffer.flip();
                AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
                frame.dataPtr = dataPtr;
                frame.data = data;
                frame.numSamples = numSamples;
                frame.bytesPerSample = bytesPerSample;
                frame.numChannels = numChannels;
                frame.samplesPerSec = samplesPerSec;
                // Only the remote-user frame carries streamType, in streamIndex; the other
                // dispatch methods leave that field at its default.
                frame.streamIndex = streamType;
                frame.generatedMuteFrame = isMuteSample;

                if (frameObserver != null) {
                    // The observer runs while the lock is held, so another thread calling
                    // setFrameObserver blocks until this callback returns.
                    frameObserver.onRemoteUserAudioFrame(uid, frame);
                }
                // Writing the array back carries any edits made to frame.data into the buffer; the
                // second flip leaves position 0 and limit dataLen, so the buffer exposes exactly
                // this frame's bytes.
                remoteUserBuffer.put(data);
                remoteUserBuffer.flip();
            }
        }
    }

    // 回调原始音频数据
    public void dispatchCapturedAudio(long dataPtr, int numSamples, int bytesPerSample, int numChannels,
                                      int samplesPerSec, int dataLen, boolean isMuteSample) {
        // Same copy, callback and write-back sequence as dispatchRemoteUserAudio, on captureBuffer
        // and without uid or streamIndex; the same size and position preconditions apply.
        synchronized (lock) {
            if (frameObserver != null && dataLen > 0) {
                captureBuffer = ensureBuffer(captureBuffer);
                byte[] data = new byte[dataLen];
                captureBuffer.limit(dataLen);
                captureBuffer.get(data);
                captureBuffer.flip();
                AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
                frame.dataPtr = dataPtr;
                frame.data = data;
                frame.numSamples = numSamples;
                frame.bytesPerSample = bytesPerSample;
                frame.numChannels = numChannels;
                frame.samplesPerSec = samplesPerSec;
                frame.generatedMuteFrame = isMuteSample;

                if (frameObserver != null) {
                    frameObserver.onCapturedAudioFrame(frame);
                }
                captureBuffer.put(data);
                captureBuffer.flip();
            }
        }
    }

    // 回调原始音频数据
    public void dispatchPlaybackAudio(long dataPtr, int numSamples, int bytesPerSample, int numChannels,
                                      int samplesPerSec, int dataLen, boolean isMuteSample) {
        // Same sequence on playbackBuffer, delivered through onPlaybackAudioFrame.
        synchronized (lock) {
            if (frameObserver != null && dataLen > 0) {
                playbackBuffer = ensureBuffer(playbackBuffer);
                byte[] data = new byte[dataLen];
                playbackBuffer.limit(dataLen);
                playbackBuffer.get(data);
                playbackBuffer.flip();
                AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
                frame.dataPtr = dataPtr;
                frame.data = data;
                frame.numSamples = numSamples;
                frame.bytesPerSample = bytesPerSample;
                frame.numChannels = numChannels;
                frame.samplesPerSec = samplesPerSec;
                frame.generatedMuteFrame = isMuteSample;

                if (frameObserver != null) {
                    frameObserver.onPlaybackAudioFrame(frame);
                }
                playbackBuffer.put(data);
                playbackBuffer.flip();
            }
        }
    }

    // 回调原始音频数据
    public void dispatchPublishAudio(long dataPtr, int numSamples, int bytesPerSample, int numChannels,
                                     int samplesPerSec, int dataLen, boolean isMuteSample) {
        // Same sequence on publishBuffer, delivered through onPublishAudioFrame.
        synchronized (lock) {
            if (frameObserver != null && dataLen > 0) {
                publishBuffer = ensureBuffer(publishBuffer);
                byte[] data = new byte[dataLen];
                publishBuffer.limit(dataLen);
                publishBuffer.get(data);
                publishBuffer.flip();
                AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
                frame.dataPtr = dataPtr;
                frame.data = data;
                frame.numSamples = numSamples;
                frame.bytesPerSample = bytesPerSample;
                frame.numChannels = numChannels;
                frame.samplesPerSec = samplesPerSec;
                frame.generatedMuteFrame = isMuteSample;

                if (frameObserver != null) {
                    frameObserver.onPublishAudioFrame(frame);
                }
                publishBuffer.put(data);
                publishBuffer.flip();
            }
        }
    }

    // 回调原始音频数据
    public void dispatchProcessCapturedAudio(long dataPtr, int numSamples, int bytesPerSample, int numChannels,
                                             int samplesPerSec, int dataLen, boolean isMuteSample) {
        // Same sequence on processCapturedBuffer, delivered through onProcessCapturedAudioFrame.
        synchronized (lock) {
            if (frameObserver != null && dataLen > 0) {
                processCapturedBuffer = ensureBuffer(processCapturedBuffer);
                byte[] data = new byte[dataLen];
                processCapturedBuffer.limit(dataLen);
                processCapturedBuffer.get(data);
                processCapturedBuffer.flip();
                AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
                frame.dataPtr = dataPtr;
                frame.data = data;
                frame.numSamples = numSamples;
                frame.bytesPerSample = bytesPerSample;
                frame.numChannels = numChannels;
                frame.samplesPerSec = samplesPerSec;
                frame.generatedMuteFrame = isMuteSample;

                if (frameObserver != null) {
                    frameObserver.onProcessCapturedAudioFrame(frame);
                }
                processCapturedBuffer.put(data);
                processCapturedBuffer.flip();
            }
        }
    }

    // 回调原始音频数据
    public void dispatchMixedAllAudio(long dataPtr, int numSamples, int bytesPerSample, int numChannels,
                                      int samplesPerSec, int dataLen, boolean isMuteSample) {
        // Same sequence on mixedAllBuffer, delivered through onMixedAllAudioFrame.
        synchronized (lock) {
            if (frameObserver != null && dataLen > 0) {
                mixedAllBuffer = ensureBuffer(mixedAllBuffer);
                byte[] data = new byte[dataLen];
                mixedAllBuffer.limit(dataLen);
                mixedAllBuffer.get(data);
                mixedAllBuffer.flip();
                AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
                frame.dataPtr = dataPtr;
                frame.data = data;
                frame.numSamples = numSamples;
                frame.bytesPerSample = bytesPerSample;
                frame.numChannels = numChannels;
                frame.samplesPerSec = samplesPerSec;
                frame.generatedMuteFrame = isMuteSample;

                if (frameObserver != null) {
                    frameObserver.onMixedAllAudioFrame(frame);
                }
                mixedAllBuffer.put(data);
                mixedAllBuffer.flip();
            }
        }
    }
}
