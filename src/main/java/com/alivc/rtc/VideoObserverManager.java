/*
 * Keeps at most one video observer for a native engine handle and passes it the video frames that
 * the native layer hands over. setVideoObserver and unregisterObserver store or clear the observer
 * under a lock and tell the engine through nativeHandle, so the getters and dispatch methods see
 * either the current observer or null. The dispatch methods copy frame bytes from the given
 * ByteBuffer into a new array and build a sample from the other arguments. They call the observer
 * while holding the lock. For raw frames, if the observer returns true, the array and any changed
 * texture id are written back for the caller to read.
 */
package com.alivc.rtc;

import com.alivc.rtc.log.LogWrapper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

class VideoObserverManager {

    /**
     * Guarded by lock; null means no observer is registered, and each getter then returns a fixed
     * default instead of asking the observer.
     */
    private AliRtcEngine.AliRtcVideoObserver observer = null;
    /**
     * Set once by the constructor and passed unchanged to the engine's native register and
     * unregister calls.
     */
    long nativeHandle;
    private final Object lock = new Object();

    /**
     * Passing a null observer unregisters, and passing a non-null one registers, replacing any
     * earlier observer without a native unregister in between.
     */
    public void setVideoObserver(final AliRtcEngine.AliRtcVideoObserver observer, AliRtcEngineImpl engine) {
        // With a null engine the call does nothing, so the stored observer stays as it was.
        if (engine == null) return;
        if (observer == null) {//unregister
            // The native unregister runs only when an observer is stored, and before the field is
            // cleared, so a frame already on its way can still reach the old observer.
            if (null != this.observer) {
                engine.nativeUnRegisterVideoCallback(nativeHandle);
                synchronized (lock) {
                    this.observer = null;
                }
            }
        } else {//register
            // The position value is a bit mask; for example, with both the post-capture and
            // pre-render bits set, both of the following log lines are written. These checks only
            // log.
            if (((observer.onGetObservedFramePosition()
                        & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0)
                    || (observer.onGetObservedFramePosition()
                        & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0) {
                LogWrapper.logInfo("AliRtcVideoObserverManager", "[API]RegisterVideoSampleObserver:nativeSetVideoCaptureByteBuffer success");
            }

            if ((observer.onGetObservedFramePosition()
                    & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0) {
                LogWrapper.logInfo("AliRtcVideoObserverManager", "[API]RegisterVideoSampleObserver:nativeSetPreEncodeByteBuffer success");
            }
            // The observer is stored before the native register call, so frames that arrive right
            // after registering find it in place.
            synchronized (lock) {
                this.observer = observer;
            }
            engine.nativeRegisterVideoCallback(nativeHandle);
        }
    }

    public void unregisterObserver(AliRtcEngineImpl engine) {
        // Reads the field once under the lock. With no observer set, the native side is not told
        // to unregister.
        AliRtcEngine.AliRtcVideoObserver observer;
        synchronized (lock) {
            observer = this.observer;
        }
        // Position bits are checked here only to choose log lines.
        if (null != observer && null != engine) {
            if (((observer.onGetObservedFramePosition() & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0)
                    || (observer.onGetObservedFramePosition() & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0) {
                LogWrapper.logInfo("AliRtcVideoObserverManager", "[API]unRegisterVideoSampleObserver, byteBufferCapture clear");
            }

            if ((observer.onGetObservedFramePosition() & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0) {
                LogWrapper.logInfo("AliRtcVideoObserverManager", "[API]unRegisterVideoSampleObserver, byteBufferPreEncode clear");
            }
            LogWrapper.logInfo("AliRtcVideoObserverManager", "[API]UnRegisterVideoSampleObserver");
            // Native unregister comes before the field is cleared, matching the order in
            // setVideoObserver.
            engine.nativeUnRegisterVideoCallback(nativeHandle);

            synchronized (lock) {
                this.observer = null;
            }
        }
    }

    public VideoObserverManager(long nativei) {
        this.nativeHandle = nativei;
    }

    /**
     * -1 signals that no observer is set; otherwise the observer's bit mask is returned as is.
     */
    public int getObservedFramePosition() {
        synchronized (lock) {
            return observer == null ? -1 : observer.onGetObservedFramePosition();
        }
    }

    public boolean isObserverDataMirrorApplied() {
        synchronized (lock) {
            return observer == null ? false : observer.onGetObserverDataMirrorApplied();
        }
    }

    public boolean isSmoothRenderingEnabled() {
        synchronized (lock) {
            return observer == null ? false : observer.onGetSmoothRenderingEnabled();
        }
    }

    public int getVideoAlignment() {
        synchronized (lock) {
            // Defaults to 0 when no observer is set.
            return observer == null ? 0 : observer.onGetVideoAlignment();
        }
    }

    public int getVideoFormatPreference() {
        synchronized (lock) {
            // Returns -1 with no observer; otherwise the numeric value of the observer's preferred
            // format enum.
            return observer == null ? -1 : observer.onGetVideoFormatPreference().getValue();
        }
    }

    public boolean isUserFetchEnabled() {
        synchronized (lock) {
            return observer == null ? false : observer.onGetIfUserFetchObserverData();
        }
    }

    public boolean hasObserver() {
        synchronized (lock) {
            return observer != null;
        }
    }

    /**
     * Passes a pre-encode frame to the observer and writes the returned data back into the buffer.
     * @return always true
     */
    public boolean dispatchPreEncodeSample(ByteBuffer buffer, int sourceType, int dataSize, int fmt, int width,
                                           int height, long dataFrameY, long dataFrameU, long dataFrameV, int strideY,
                                           int strideU, int strideV, int rotate, long extendedData, long textureid
                                            , float[] matrix, long glContext) {
        //通过videoobserver分发数据
        synchronized (lock) {
            // A missing observer or a null buffer skips the frame, and the method still returns
            // true.
            if (null != observer && buffer != null) {
                byte[] data = new byte[dataSize];
                // get reads from the buffer's current position up to the new limit; with position
                // 0 and dataSize 1000, it copies 1000 bytes and leaves position 1000, then flip
                // resets position to 0 and limit to 1000 so the later put starts at the front.
                buffer.limit(dataSize);
                buffer.get(data);
                buffer.flip();
                AliRtcEngine.AliRtcVideoSample sample = new AliRtcEngine.AliRtcVideoSample();
                sample.dataFrameY = dataFrameY;
                sample.dataFrameU = dataFrameU;
                sample.dataFrameV = dataFrameV;
                sample.data = data;
                sample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(fmt);
                sample.width = width;
                sample.height = height;
                sample.strideY = strideY;
                sample.strideU = strideU;
                sample.strideV = strideV;
                sample.rotate = rotate;
                sample.extraData = extendedData;
                sample.textureid = textureid;
                if (null != matrix) {
                    // copyOf(…, 16) truncates a longer array or pads a shorter one with zeros, so
                    // the sample always holds exactly 16 entries. The GL context is attached only
                    // when a matrix is given.
                    sample.matrix = Arrays.copyOf(matrix, 16);
                    sample.glContex = glContext;
                }

                // sourceType indexes the enum's values() array directly, so a value outside its
                // range throws ArrayIndexOutOfBoundsException.
                if (observer.onPreEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType.values()[sourceType], sample)) {
                    //回写buffer
                    buffer.put(data);
                    // After putting dataSize bytes from position 0, flip leaves position 0 and
                    // limit dataSize for the native reader.
                    buffer.flip();
                    return true;
                }
            } else {
                LogWrapper.logInfo("AliRtcVideoObserverManager", "OnPreEncodeVideoSample:VideoSampleObserver is not register or it may be destroyed ");
            }
        }
        // Also reached when the observer returns false, so callers can't tell from the result
        // whether data was written back.
        return true;
    }

    /**
     * Passes a remote frame to the observer.
     * @return true if the buffer or the texture id was written back
     */
    public boolean dispatchRemoteVideoSample(ByteBuffer buffer,ByteBuffer textureidBuffer, String alirtcUid, int sourceType,
                                             int dataSize, int fmt, int pictureId, int width, int height, long dataFrameY,
                                             long dataFrameU, long dataFrameV, int strideY, int strideU, int strideV,
                                             int rotate, long extendedData, long textureid,float[] matrix, long glContext) {
        //通过remotesampleobserver分发数据
        synchronized (lock) {
            if (null != observer) {
                byte[] data = null;
                // With dataSize 0 or below, the sample carries no byte array, only the native
                // plane pointers and texture fields.
                if (dataSize > 0) {
                    data = new byte[dataSize];
                    buffer.limit(dataSize);
                    buffer.get(data);
                    buffer.flip();
                }
                AliRtcEngine.AliRtcVideoSample sample = new AliRtcEngine.AliRtcVideoSample();
                sample.data = data;
                sample.dataFrameY = dataFrameY;
                sample.dataFrameU = dataFrameU;
                sample.dataFrameV = dataFrameV;
                sample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(fmt);
                sample.width = width;
                sample.height = height;
                sample.strideY = strideY;
                sample.strideU = strideU;
                sample.strideV = strideV;
                sample.rotate = rotate;
                sample.extraData = extendedData;
                sample.textureid = textureid;
                // Unlike the local and pre-encode paths, the GL context is set even when no matrix
                // is given.
                sample.glContex = glContext;
                sample.pictureId = pictureId;

                if (null != matrix) {
                    sample.matrix = Arrays.copyOf(matrix, 16);
                }

                // String.valueOf turns a null uid into the text "null".
                boolean ret = observer.onRemoteVideoSample(String.valueOf(alirtcUid),
                        AliRtcEngine.AliRtcVideoSourceType.values()[sourceType], sample);
                if (ret) {
                    boolean isupdate = false;
                    if (null != data) {//回写buffer
                        buffer.put(data);
                        buffer.flip();
                        isupdate = true;
                    }
                    // A texture change is found by comparing the sample's id with the argument
                    // passed in, so an observer that leaves the id unchanged causes no texture
                    // write-back.
                    if (sample.textureid != textureid){//回写纹理id
                        isupdate = true;
                        // Native byte order lets native code read the int as written; the put is
                        // absolute at index 0 and does not move the byte buffer's position.
                        textureidBuffer.order(ByteOrder.nativeOrder());
                        textureidBuffer.asIntBuffer().put(0,(int)sample.textureid);
                        textureidBuffer.flip();
                    }
                    // False when the observer accepted the frame but there was neither byte data
                    // to return nor a changed texture id.
                    return isupdate;
                }
            } else {
                LogWrapper.logInfo("AliRtcVideoObserverManager", "OnRemoteVideoSampleJNI:" +
                        "VideoSampleObserver is not register or it may be destroyed ");
            }
        }
        return false;
    }

    /**
     * Passes a local frame to the observer.
     * @param helpdata receives the new texture id at index 0 and the color format at index 1
     * @return true if the buffer or the texture id was written back
     */
    public boolean dispatchLocalVideoSample(ByteBuffer buffer, int[] helpdata, int sourceType, int dataSize, int fmt,
                                            int width, int height, long dataFrameY, long dataFrameU, long dataFrameV,
                                            int strideY, int strideU, int strideV, int rotate, long extendedData,
                                            long textureid,float[] matrix, long glContext) {
        //通过videoobserver分发数据
        synchronized (lock) {
            // Unlike the remote path, a null buffer skips the frame here even when dataSize is 0.
            if (null != observer && buffer != null) {
                byte[] data = null;
                if (dataSize > 0) {
                    data = new byte[dataSize];
                    buffer.limit(dataSize);
                    buffer.get(data);
                    buffer.flip();
                }
                AliRtcEngine.AliRtcVideoSample sample = new AliRtcEngine.AliRtcVideoSample();
                sample.dataFrameY = dataFrameY;
                sample.dataFrameU = dataFrameU;
                sample.dataFrameV = dataFrameV;
                sample.data = data;
                sample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(fmt);
                sample.width = width;
                sample.height = height;
                sample.strideY = strideY;
                sample.strideU = strideU;
                sample.strideV = strideV;
                sample.rotate = rotate;
                sample.extraData = extendedData;
                sample.textureid = textureid;
                if (null != matrix) {
                    sample.matrix = Arrays.copyOf(matrix, 16);
                    sample.glContex = glContext;
                }

                if (observer.onLocalVideoSample(AliRtcEngine.AliRtcVideoSourceType.values()[sourceType], sample)) {
                    //回写buffer
                    boolean ret = false;
                    if (null != data) {
                        // Writing starts at index 0 whatever the position was, so the returned
                        // bytes overwrite the frame in place.
                        buffer.position(0);
                        buffer.put(data);
                        buffer.flip();
                        ret = true;
                    }

                    if (sample.textureid != textureid) {
                        // helpdata needs at least two elements; the format sent back is the
                        // sample's, which the observer may have changed along with the texture.
                        helpdata[0] = (int)sample.textureid;
                        helpdata[1] = sample.format.getValue();
                        ret = true;
                    }

                    return ret;
                }
            } else {
                LogWrapper.logInfo("AliRtcVideoObserverManager", "OnVideoCaptureData:VideoSampleObserver is not register or it may be destroyed ");
            }
        }
        return false;
    }

    /**
     * Passes an encoded frame to the observer.
     * @return the observer's result, false if no observer or buffer
     */
    public boolean postEncodedVideoSample(int sourceType, ByteBuffer buffer, int dataSize, int fmt, int type,
                                          int width, int height, int rotate, long timeStamp, int offset,
                                          int frameType, float score, float blurScore, float illuminationScore,
                                          float conformScore) {
        //通过videoobserver分发数据
        synchronized (lock) {
            if (null != observer && buffer != null) {
                // The copy runs even when dataSize is 0, yielding an empty array rather than null.
                byte[] data = new byte[dataSize];
                buffer.limit(dataSize);
                buffer.get(data);
                buffer.flip();
                AliRtcEngine.AliRtcVideoEncodedData sample = new AliRtcEngine.AliRtcVideoEncodedData();
                sample.format = fmt;
                sample.type = type;
                sample.data = data;
                sample.width = width;
                sample.height = height;
                sample.rotate = rotate;
                sample.timeStamp = timeStamp;
                // Arguments are stored under different field names: offset becomes encodeCostMs
                // and the three extra scores fill scoreQP, scoreLight and scoreMotion in order.
                sample.encodeCostMs = offset;
                sample.frameType = frameType;
                sample.scoreTotal = score;
                sample.scoreQP = blurScore;
                sample.scoreLight = illuminationScore;
                sample.scoreMotion = conformScore;
                // Encoded data is never written back; the observer's answer is passed straight to
                // the caller.
                boolean ret = observer.onPostEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType.values()[sourceType], sample);

                return ret;

            } else {
                // Unlike the other dispatch paths, a missing observer or buffer is not logged
                // here.
                return false;
            }
        }
    }

    /**
     * 预解码数据
     */
    public boolean preDecodeRemoteVideoSample(String alirtcUid,int sourceType,
                                             ByteBuffer buffer, int dataSize, int fmt, int frameType, int pictureId,
                                             int width, int height) {
        synchronized (lock) {
            if (null != observer) {
                byte[] data = null;
                // As in the remote raw path, dataSize 0 or below gives the observer a sample with
                // null data.
                if (dataSize > 0) {
                    data = new byte[dataSize];
                    buffer.limit(dataSize);
                    buffer.get(data);
                    buffer.flip();
                }
                AliRtcEngine.AliRtcVideoEncodedData sample = new AliRtcEngine.AliRtcVideoEncodedData();
                sample.format = fmt;
                sample.data = data;
                sample.width = width;
                sample.height = height;
                sample.frameType = frameType;
                sample.pictureId = pictureId;
                // Only format, data, size, frame type and picture id are filled; the other fields
                // of the encoded-data sample keep their defaults.
                boolean ret = observer.onPreDecodeRemoteVideoSample(String.valueOf(alirtcUid), AliRtcEngine.AliRtcVideoSourceType.values()[sourceType], sample);

                return ret;

            } else {
                LogWrapper.logInfo("AliRtcVideoObserverManager", "OnRemoteVideoSampleJNI:" +
                        "VideoSampleObserver is not register or it may be destroyed ");
                return false;
            }
        }
    }

}
