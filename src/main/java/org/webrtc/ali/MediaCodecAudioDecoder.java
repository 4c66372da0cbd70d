/*
 * Drives an Android MediaCodec audio decoder for native code and hands decoded audio back through
 * one shared direct buffer. initDecoder creates, configures and starts the codec and gives native
 * that buffer, and it must succeed before decodeDataInputOutput is used. Each
 * decodeDataInputOutput call queues at most one packet or an end-of-stream marker, then pulls at
 * most one decoded buffer. copyToReadBuffer splits that buffer into chunks of up to 96 KiB and
 * reports each chunk to native with the current sample rate and channel count.
 */
package org.webrtc.ali;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.CalledByNative;

@CalledByNative
public class MediaCodecAudioDecoder {
    
    private static String TAG = MediaCodecAudioDecoder.class.getSimpleName();
    
    /**
     * Capacity in bytes (98304) of the direct read buffer, and the largest chunk reported to
     * native in one callback.
     */
    private static int DECODE_READ_BUFFER_SIZE = 96 * 1024;
    
    /**
     * Number of consecutive empty output polls after which, on Meizu or Vivo devices only, output
     * is treated as ended.
     */
    private static int MAX_DECODER_RETRY_COUNT = 64;
    
    private MediaCodec mediaCodec_;

    /**
     * Set once an end-of-stream buffer is queued; after that, calls without valid data only drain
     * output.
     */
    private boolean inputStreamEnd_;
    
    /**
     * Set by an end-of-stream output flag or by the retry limit; while true decodeDataOutput
     * returns -1 at once, and only releaseDecoder clears it.
     */
    private boolean outputStreamEnd_;
    
    private ByteBuffer[] inputBuffers_;
    
    private ByteBuffer[] outputBuffers_;
    
    /**
     * Direct so native code can read it through the address cached in initDecoder; every chunk
     * overwrites it from offset 0.
     */
    private ByteBuffer decodeReadBuffer_;
    
    private int sampleRate_;
    
    private int channels_;
    
    /**
     * Counts consecutive INFO_TRY_AGAIN_LATER results; reset by any real output buffer and by
     * initDecoder.
     */
    private int retryCount_;
    
    @CalledByNative
    private long nativeAudioCodec_;
    
    private Context context_;
    
    private boolean isMeizu_;
    
    private boolean isVivo_;
    
    private boolean isMeizuMX4_;
    
    @CalledByNative
    private native void nativeCacheDirectBufferAddress(ByteBuffer byteBuffer, long nativeCodec);
    
    @CalledByNative
    private native void nativeDataBufferIsReady(int size, int sampleRate, int channels, long nativeCodec);
    
    MediaCodec.BufferInfo info;
    @CalledByNative
    public MediaCodecAudioDecoder() {
        this.context_ = null;
        this.inputStreamEnd_ = false;
        this.outputStreamEnd_ = false;
        this.decodeReadBuffer_ = ByteBuffer.allocateDirect(DECODE_READ_BUFFER_SIZE);
        this.mediaCodec_ = null;
        this.sampleRate_ = 48000;
        this.channels_ = 2;
        this.retryCount_ = 0;
        this.nativeAudioCodec_ = 0L;
        this.isMeizu_ = false;
        this.isVivo_ = false;
        this.isMeizuMX4_ = false;
        this.info = new MediaCodec.BufferInfo();
        this.context_ = ContextHolder.getContext();
        // Case-insensitive substring match, so a vendor name in either brand or manufacturer sets
        // the flag.
        this.isMeizu_ = Build.BRAND.toLowerCase().contains("meizu") || Build.MANUFACTURER.toLowerCase().contains("meizu");
        this.isVivo_ = Build.BRAND.toLowerCase().contains("vivo") || Build.MANUFACTURER.toLowerCase().contains("vivo");
        this.isMeizuMX4_ = this.isMeizu_ && Build.MODEL.equals("MX4");
    }
    
    /**
     * Caches the codec's current output channel count and sample rate and returns true only if
     * either differs from the cached pair; if reading the format throws, the old values stay and
     * the result is false.
     */
    private boolean checkAudioForamtChange() {
        boolean changed = false;
        try {
            MediaFormat output = this.mediaCodec_.getOutputFormat();
            int channels = output.getInteger("channel-count");
            int sampleRate = output.getInteger("sample-rate");
            if (this.sampleRate_ != sampleRate || this.channels_ != channels) {
                changed = true;
            }
            this.sampleRate_ = sampleRate;
            this.channels_ = channels;
        } catch (Exception e) {
            AlivcLog.e(TAG, "Failed to get new audio format!");
        }
        return changed;
    }
    
    /**
     * For 200000 bytes: chunk one gets position 0 and limit 98304, chunk two 98304 to 196608,
     * chunk three 196608 to 200000 (3392 bytes). Once one chunk is capped, every later chunk also
     * gets its window set. A buffer of 98304 bytes or less is put whole, with its position and
     * limit untouched.
     */
    private void copyToReadBuffer(ByteBuffer sourceBuffer, int bufferSize) {
        try {
            // Runs first so the rate and channel count sent with each chunk match the codec's
            // current output format.
            boolean formatChanged = checkAudioForamtChange();
            
            boolean modifiyLimit = false;
            int copyedDataLen = 0;
            AlivcLog.e(TAG, "output buffer len=" + bufferSize + ", limit=" + sourceBuffer.limit());
            while (copyedDataLen < bufferSize) {
                int copyLen = bufferSize - copyedDataLen;
                if (copyLen > DECODE_READ_BUFFER_SIZE) {
                    copyLen = DECODE_READ_BUFFER_SIZE;
                    modifiyLimit = true;
                }
                if (modifiyLimit) {
                    sourceBuffer.position(copyedDataLen);
                    sourceBuffer.limit(copyedDataLen + copyLen);
                }
                // Rewinding keeps each chunk at offset 0, where native reads it; the next chunk
                // overwrites this one, so native must be done with it by the time the callback
                // returns.
                this.decodeReadBuffer_.position(0);
                this.decodeReadBuffer_.put(sourceBuffer);
                nativeDataBufferIsReady(copyLen, this.sampleRate_, this.channels_, this.nativeAudioCodec_);
                copyedDataLen += copyLen;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Polls once without waiting. Returns -1 when output has ended or on an exception, and 0
     * otherwise, including when nothing was ready.
     */
    private int decodeDataOutput() {
        
        try {
            if (this.outputStreamEnd_) {
                return -1;
            }
            int outputIndex = this.mediaCodec_.dequeueOutputBuffer(this.info, 0L);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                this.retryCount_++;
                // On Meizu or Vivo, 64 empty polls in a row mark output as ended; this call still
                // returns 0 and the next one returns -1.
                if (this.retryCount_ >= MAX_DECODER_RETRY_COUNT && (this.isMeizu_ || this.isVivo_)) {
                    AlivcLog.e(TAG, "Failed to dequeueBuffer trycount=" + this.retryCount_ + " presentationTime=" + this.info.presentationTimeUs);
                    this.retryCount_ = 0;
                    this.outputStreamEnd_ = true;
                }
            }
            // Other negative codes, such as a format-change notice, also return 0 but leave the
            // retry count as it is.
            if (outputIndex < 0) {
                return 0;
            }else {
                this.retryCount_ = 0;
            }
            // The end-of-stream buffer is still copied and released below.
            if ((this.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                this.outputStreamEnd_ = true;
                AlivcLog.e(TAG, "output buffer end");
            }
            
            ByteBuffer outData = this.mediaCodec_.getOutputBuffer(outputIndex);
            copyToReadBuffer(outData, outData.limit());
            // Released only after the copy, because the codec may reuse the buffer once it is
            // returned.
            this.mediaCodec_.releaseOutputBuffer(outputIndex, false);
        } catch (Exception e2) {
            AlivcLog.e(TAG, "Failed to decode data!");
            e2.printStackTrace();
            return -1;
        }
        return 0;
        
    }
    
    /**
     * Discards data pending in the codec; the stream-end flags and retry count stay as they are,
     * and a failure is only logged.
     */
    @CalledByNative
    public void flushCache() {
        AlivcLog.e(TAG, "flush decoder");
        try {
            if (this.mediaCodec_ != null) {
                this.mediaCodec_.flush();
            }
        } catch (Exception e2) {
            AlivcLog.e(TAG, "failed to flush");
        }
    }
    
    /**
     * Returns decodeDataOutput's result, or -1 on a missing input buffer, an oversized packet or
     * an exception. The first call with dataValid false sends end of stream; later ones skip input
     * and only drain.
     */
    @CalledByNative
    public int decodeDataInputOutput(byte[] data, long currentTime, int flag, boolean dataValid) {
        if (!dataValid && this.inputStreamEnd_) {
            return decodeDataOutput();
        }
        try {
            // Non-blocking: if no input buffer is free, the packet is not queued and the call goes
            // straight to draining output.
            int inputIndex = this.mediaCodec_.dequeueInputBuffer(0L);
            if (inputIndex >= 0) {
                ByteBuffer inData = this.mediaCodec_.getInputBuffer(inputIndex);
                if (inData == null) {
                    AlivcLog.e(TAG, "Failed to get input buffer");
                    return -1;
                }
                if (!dataValid) {
                    this.mediaCodec_.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    this.inputStreamEnd_ = true;
                    AlivcLog.e(TAG, "input buffer end");
                }else {
                    // Clearing resets the position to 0. Data larger than the buffer is not
                    // queued: the buffer goes back to the codec empty, and this returns -1.
                    inData.clear();
                    if (data.length > inData.remaining()) {
                        this.mediaCodec_.queueInputBuffer(inputIndex, 0, 0, currentTime, 0);
                        return -1;
                    }
                    inData.put(data, 0, data.length);
                    // The caller's flag goes to MediaCodec unchanged as the buffer flags, with
                    // currentTime as the presentation timestamp.
                    this.mediaCodec_.queueInputBuffer(inputIndex, 0, data.length, currentTime, flag);
                    AlivcLog.e(TAG, "input buffer len=" + data.length + ", pts=" + currentTime + ", flag=" + flag + ", limit=" + inData.limit());
                }
            }
        } catch (Exception ee) {
            AlivcLog.e(TAG, "Failed to decode data!");
            ee.printStackTrace();
            return -1;
        }
        return decodeDataOutput();
    }
    
    /**
     * Returns 0 on success, -6 if no decoder was created for the MIME type, and -7 if any step
     * throws.
     */
    @CalledByNative
    public int initDecoder(String codeName, int sampleRate, int channels, int extradata) {
        try {
            this.retryCount_ = 0;
            this.decodeReadBuffer_.clear();
            AlivcLog.d(TAG, "Init Audio MediaCodec Decoder with mimeType:" + codeName);
            // A format built from extradata is preferred; a plain MIME, rate and channel format is
            // only the fallback.
            MediaFormat mediaFormat = MediaCodecAudioDemuxer.getMediaFormat(extradata);
            if (mediaFormat == null) {
                mediaFormat = MediaFormat.createAudioFormat(codeName, sampleRate, channels);
            }
            this.mediaCodec_ = MediaCodec.createDecoderByType(codeName);
            if (this.mediaCodec_ == null) {
                AlivcLog.d(TAG, "Init Audio MediaCodec failed!!!");
                return -6;
            }
            // Only the input flag is reset here; outputStreamEnd_ is cleared by releaseDecoder, so
            // after output ends, releaseDecoder must run before initializing again.
            this.inputStreamEnd_ = false;
            this.sampleRate_ = sampleRate;
            this.channels_ = channels;
            this.mediaCodec_.configure(mediaFormat, null, null, 0);
            this.mediaCodec_.start();
            // Runs after the codec starts; the read buffer is one object for the decoder's whole
            // life, so the address native caches stays valid across reinitialization.
            nativeCacheDirectBufferAddress(this.decodeReadBuffer_, this.nativeAudioCodec_);
        } catch (Exception e3) {
            e3.printStackTrace();
            return -7;
        }
        return 0;
    }
    
    /**
     * If stop throws, release is skipped and the reference is kept; outputStreamEnd_ is cleared
     * either way.
     */
    @CalledByNative
    public void releaseDecoder() {
        try {
            if (this.mediaCodec_ != null) {
                this.mediaCodec_.stop();
                this.mediaCodec_.release();
                this.mediaCodec_ = null;
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "Failed to releaseDecoder file!");
            e.printStackTrace();
        }
        AlivcLog.d(TAG, "releaseDecoder!");
        this.outputStreamEnd_ = false;
    }
}
