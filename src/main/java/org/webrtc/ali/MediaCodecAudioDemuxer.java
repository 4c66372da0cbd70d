/*
 * Lets native code pull compressed audio packets from an asset, a content URI, an HTTP URL or a
 * plain path through an Android MediaExtractor. initDemuxer opens the source and selects the first
 * audio track. It reports that track's MIME type, sample rate, channel count and duration to
 * native code, then registers the direct read buffer's address. Each readNextPacket then copies
 * one sample into that shared buffer and signals its size, timestamp and flags, or end of stream.
 * Seeks and rewinds move the extractor between reads, and releaseDemuxer frees it and drops the
 * track format from the static map.
 */
package org.webrtc.ali;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.CalledByNative;

@CalledByNative
public class MediaCodecAudioDemuxer {
  private static String TAG = "MediaCodecAudioDemuxer";

  private boolean inputStreamEnd_ = false;
  private MediaExtractor extractor_;
  private MediaFormat trackFormat_;
  private String curMimeType;
  private ByteBuffer demuxerReadBuffer_;
  /**
   * 98304 bytes (3 * 32 * 1024); every sample must fit, since readNextPacket always reads into
   * this one buffer at offset 0.
   */
  private static int DEMUXER_READ_BUFFER_SIZE = 3 * 32 * 1024;
  private int sampleRate_;
  private int channels_;
  private Context context_ = null;
  private long fileLength_;
  /**
   * Passed as the last argument of every native call so native code can find its own object;
   * nothing in this class assigns it.
   */
  @CalledByNative private long nativeAudioDemuxer_;
  private static int HTTP_REQUEST_TIMEOUT = 6*1000;
  private boolean isMeizu_ = false;
  private boolean isVivo_ = false;
  private boolean isMeizuMX4_ = false;
  /**
   * Stays 0 until an audio track is found; releaseDemuxer treats 0 as nothing registered and skips
   * removal.
   */
  private int mediaKey = 0;
  // track formats of opened files, keyed by media key
  public static HashMap<Integer, MediaFormat> mediaFormatMap = new HashMap<Integer, MediaFormat>();
  public static void addMediaFormat(int key, MediaFormat format) {
    AlivcLog.d(TAG, "add media format key" + key);
    mediaFormatMap.put(key, format);
  }
  public static void delMediaFormat(int key) {
    AlivcLog.d(TAG, "remove media format key" + key);
    mediaFormatMap.remove(key);
  }
  public static MediaFormat getMediaFormat(int key) {
    return mediaFormatMap.get(key);
  }

  @CalledByNative
  public MediaCodecAudioDemuxer() {
    // A direct allocation gives the buffer a fixed native address, which initDemuxer hands to
    // native code so it can read each packet where readNextPacket wrote it.
    demuxerReadBuffer_ = ByteBuffer.allocateDirect(DEMUXER_READ_BUFFER_SIZE);
    extractor_ = null;
    trackFormat_ = null;
    sampleRate_ = 48000;
    channels_ = 2;
    fileLength_ = 0;
    context_ = ContextHolder.getContext();

    String ss = Build.BRAND;
    isMeizu_ = ss.toLowerCase().contains("meizu") ||
        Build.MANUFACTURER.toLowerCase().contains("meizu");
    isVivo_ = ss.toLowerCase().contains("vivo") ||
            Build.MANUFACTURER.toLowerCase().contains("vivo");
    isMeizuMX4_ = isMeizu_ && Build.MODEL.equals("MX4");
  }

  @CalledByNative
  public long getFilePosition() {
    // Timestamp in microseconds of the sample the extractor will read next, or -1 once none
    // remain; after readNextPacket advances, it already refers to the following packet.
    long sampleTime = extractor_.getSampleTime();
    return sampleTime;
  }

  /**
   * Returns 0 on success or a negative code: -1 no Context for an asset or content URI, -2 the
   * asset or content file can't be opened, -3 an HTTP status other than 200, 301 or 302, -4 HTTP
   * timeout, -5 other HTTP I/O error, -6 no audio track, -7 any other exception, -8 mp3 on the
   * rejected model, -9 the content resolver gave no descriptor.
   */
  @CalledByNative
  public int initDemuxer(String fileName, long startTime, int aMediaKey) {
    try {
      demuxerReadBuffer_.clear();
      AlivcLog.d(TAG, "open Audio File name:" + fileName);
      boolean isHttpFile = fileName.toLowerCase().startsWith("http");
      // mp3 is recognized by extension only, in exactly lower or upper case; a name like a.Mp3 is
      // not caught.
      boolean isMp3 = fileName.endsWith(".mp3") || fileName.endsWith(".MP3");
      boolean isAssert = fileName.startsWith("/assets/");
      boolean isAssert2 = fileName.startsWith("file:///android_asset/");
      boolean contentUri = fileName.startsWith("content://");
      extractor_ = new MediaExtractor();
      if (isMeizuMX4_ && isMp3) {
        AlivcLog.e(TAG, " Meizu mx4 does not support mp3 hw decoder:" + fileName);
        return -8;
      }

      if (isAssert) {
        if(context_ == null){
          return -1;
        }
        // Drops the 8-character "/assets/" prefix, e.g. "/assets/music/a.mp3" becomes
        // "music/a.mp3" for AssetManager.openFd.
        String fn = fileName.substring(8);
        try (AssetFileDescriptor fd = context_.getAssets().openFd(fn)) {
          extractor_.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (IOException e) {
          AlivcLog.e(TAG, "Failed to open assert File:" + fileName);
          return -2;
        }
      } else if (isAssert2) {
        if(context_ == null){
          return -1;
        }
        String fn = fileName.substring(22);
        try (AssetFileDescriptor fd = context_.getAssets().openFd(fn)) {
          extractor_.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (IOException e) {
          AlivcLog.e(TAG, "Failed to open assert2 File:" + fileName);
          return -2;
        }
      } else if (isHttpFile) {
        try {
          HttpURLConnection.setFollowRedirects(true);
          HttpURLConnection urlconn = null;
          URL url = new URL(fileName);
          urlconn = (HttpURLConnection) url.openConnection();
          urlconn.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
          urlconn.setReadTimeout(HTTP_REQUEST_TIMEOUT);
          urlconn.connect();
          int responseCode = urlconn.getResponseCode();
          // The connection only probes reachability; the extractor opens the URL again on its own,
          // so this connection is disconnected once its status is read.
          urlconn.disconnect();
          // 301 and 302 pass too, since a redirect that HttpURLConnection does not follow, such as
          // one between http and https, returns that status here.
          if(responseCode != HttpURLConnection.HTTP_OK
              && responseCode != HttpURLConnection.HTTP_MOVED_PERM
              && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
            AlivcLog.e(TAG, "Failed to Connect URL: " + fileName + ", responseCode: " + responseCode);
            return -3;
          }
          // Because the probe ran first, an unreachable server yields codes -3 to -5 rather than
          // the generic -7 from the outer catch.
          extractor_.setDataSource(fileName);
        } catch (SocketTimeoutException e) {
          AlivcLog.e(TAG, "Failed to Connect URL:" + fileName + " timeout!");
          return -4;
        } catch (IOException e) {
          AlivcLog.e(TAG, "Failed to Connect URL:" + fileName + " exception!");
          e.printStackTrace();
          return -5;
        }
      } else if (contentUri) {
        if(context_ == null){
          return -1;
        }
        Uri uri = Uri.parse(fileName);
        try (ParcelFileDescriptor descriptor = context_.getContentResolver().openFileDescriptor(uri, "r")) {
          if (null != descriptor) {
            extractor_.setDataSource(descriptor.getFileDescriptor());
          } else {
            return -9;
          }
        } catch (IOException e) {
          AlivcLog.e(TAG, "Failed to open storage File:" + fileName);
          return -2;
        }
      } else {
        extractor_.setDataSource(fileName);
      }

      int numTracks = extractor_.getTrackCount();
      // Clearing every selection first makes readSampleData return samples only from the one audio
      // track chosen below.
      for (int i = 0; i < numTracks; ++i) {
        extractor_.unselectTrack(i);
      }
      for (int i = 0; i < numTracks; ++i) {
        MediaFormat format = extractor_.getTrackFormat(i);
        // Overwritten on each pass, but the loop stops at the first audio track, so when one
        // exists trackFormat_ ends up as its format.
        trackFormat_ = format;
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.contains("audio/")) {
          extractor_.selectTrack(i);
          curMimeType = mime;
          mediaKey = aMediaKey;
          addMediaFormat(aMediaKey, trackFormat_);
          break;
        }
      }
      if (null == curMimeType) {
        return -6;
      }
      if (startTime > 0) {
        extractor_.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
      }
      // getInteger and getLong throw if the format lacks the key; that lands in the outer catch
      // and returns -7.
      sampleRate_ = trackFormat_.getInteger(MediaFormat.KEY_SAMPLE_RATE);
      channels_ = trackFormat_.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
      fileLength_ = trackFormat_.getLong(MediaFormat.KEY_DURATION);
      nativeDemuxerInit(curMimeType, sampleRate_, channels_, fileLength_, nativeAudioDemuxer_);
      nativeCacheDirectBufferAddress(demuxerReadBuffer_, nativeAudioDemuxer_);
      AlivcLog.d(TAG, "open Audio File name:" + fileName + " succ!");
      return 0;
    } catch (Exception e) {
      AlivcLog.e(TAG, "Failed to open file:" + fileName);
      e.printStackTrace();
      return -7;
    }
  }

  @CalledByNative
  public int readNextPacket() {
    demuxerReadBuffer_.position(0);
    int sampleSize = extractor_.readSampleData(demuxerReadBuffer_, 0);
    if (sampleSize <= 0) {
      inputStreamEnd_ = true;
      // End of stream is reported with size, time and flags all 0 and the eos argument set to 1.
      nativeDataBufferIsReady(0, 0, 0, 1, nativeAudioDemuxer_);
      return -1;
    } else {
      nativeDataBufferIsReady(sampleSize, extractor_.getSampleTime(), extractor_.getSampleFlags(), 0, nativeAudioDemuxer_);
      // Advancing after the callback keeps getSampleTime and getSampleFlags describing the sample
      // just copied; advancing first would report the next one.
      extractor_.advance();
      return 0;
    }
  }

  @CalledByNative
  public void releaseDemuxer() {
    try {
      if(mediaKey != 0) {
        delMediaFormat(mediaKey);
      }
      if(extractor_ != null) {
        extractor_.release();
        extractor_ = null;
      }
    } catch (Exception e) {
      AlivcLog.e(TAG, "Failed to releaseDecoder file!");
      e.printStackTrace();
    }
    AlivcLog.d(TAG, "releaseDecoder!");
    inputStreamEnd_ = false;
  }

  @CalledByNative
  public void rewindDemuxer() {
    try {
      // Seeking to 0 with SEEK_TO_NEXT_SYNC lands on the first sync sample; a failure is only
      // logged, and the end flag is cleared either way.
      extractor_.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
    } catch (Exception e) {
      AlivcLog.e(TAG, "Failed to rewind file!");
    }
    inputStreamEnd_ = false;
  }

  @CalledByNative
  public void setFilePosition(long position) {
    extractor_.seekTo(position, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
  }

  @CalledByNative
  private native void nativeCacheDirectBufferAddress(ByteBuffer buffer, long nativeAudioDemuxer);

  @CalledByNative
  private native void nativeDemuxerInit(
      String mime, int samplerate, int channels, long duration, long nativeAudioDemuxer);

  @CalledByNative
  private native void nativeDataBufferIsReady(
      int sampleSize, long presentationTimeUs, int flags, int eos, long nativeAudioDemuxer);

  /**
   * Native MediaCodec 是否支持aac解码
   */
  @CalledByNative
  public static boolean isAACSupported() {
    // Returns false as soon as any decoder's name contains a particular vendor substring, or if
    // listing codecs throws; otherwise true, without checking which MIME types the decoders
    // handle.
    try {
      MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
      for (MediaCodecInfo info : codecList.getCodecInfos()) {
        if (!info.isEncoder()) {
          String decoderName = info.getName();
          if (decoderName.toLowerCase().contains("nvidia")) {
            return false;
          }
        }
      }
    } catch (Exception e) {
      AlivcLog.e(TAG, "Failed to get aac decoder");
      e.printStackTrace();
      return false;
    }
    return true;
  }
}
