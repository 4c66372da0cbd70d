/*
 * Gathers a description of the device's H.264 (video/avc) and H.265 (video/hevc) video codecs for
 * native code, as maps of string keys to string values. getDecoderDeviceInfo and
 * getEncoderDeviceInfo each check, then set, their own flag in the private "alivc_device_info"
 * SharedPreferences, so each returns data only on its first call and null afterwards. Each records
 * the platform's pick for a 720x1080 AVC and HEVC format, then walks the static codec list and
 * appends one quoted object per matching codec and type into a bracketed string. On API 29 and up
 * only hardware-accelerated codecs are listed; below that, codecs are filtered by name prefix and
 * fields needing newer APIs are omitted or fixed.
 */
package org.webrtc.ali;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.aliyun.aio.keep.CalledByNative;

import java.util.HashMap;

@CalledByNative
public class MediaCodecDeviceInfo {
    /**
     * The returned map holds the default AVC and HEVC decoder names under "davcdn" and "dhevcdn"
     * and the codec list under "ddil".
     */
    @CalledByNative
    private static HashMap<String, String> getDecoderDeviceInfo(Context context) {
        SharedPreferences alivc_device_info = context.getSharedPreferences("alivc_device_info", Context.MODE_PRIVATE);
        boolean dil = alivc_device_info.getBoolean("dil", false);
        if (dil) {
            return null;
        }
        // The flag is stored before any codec is queried, so if a query below throws, the info is
        // not collected on any later call either.
        alivc_device_info.edit().putBoolean("dil", true).apply();
        HashMap<String, String> infoMap = new HashMap<>();
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        // Probes with a 720x1080 (width x height) format; findDecoderForFormat returns null when
        // no decoder matches, so the map value may be null.
        String defaultAVCDecoderName = mediaCodecList.findDecoderForFormat(MediaFormat.createVideoFormat("video/avc", 720, 1080));
        String defaultHEVCDecoderName = mediaCodecList.findDecoderForFormat(MediaFormat.createVideoFormat("video/hevc", 720, 1080));
        infoMap.put("davcdn", defaultAVCDecoderName);
        infoMap.put("dhevcdn", defaultHEVCDecoderName);
        // The list is JSON-like but not JSON: values use single quotes and every object ends with
        // a comma, e.g. "[{...},{...},]", while no match gives "[]".
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                // API 29 is where isHardwareAccelerated and getCanonicalName become available;
                // this branch lists only hardware-accelerated codecs.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (codecInfo.isHardwareAccelerated()) {
                        // A codec that supports both types contributes two objects, one per type.
                        for (String type : codecInfo.getSupportedTypes()) {
                            if (type.equalsIgnoreCase("video/avc") || type.equalsIgnoreCase("video/hevc")) {
                                sb.append("{'dmt':'").append(type).append("','dn':'").append(codecInfo.getName())
                                        .append("','dcn':'").append(codecInfo.getCanonicalName())
                                        .append("','dcisll':'");
                                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                                // FEATURE_LowLatency exists from API 30 (R); the && short-circuits
                                // below it, so the field reads false without querying the
                                // capability.
                                sb.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency))
                                        .append("','dcmsi':'")
                                        .append(capabilities.getMaxSupportedInstances())
                                        .append("','dcdf':'")
                                        .append(capabilities.getDefaultFormat())
                                        .append("','dvcbr':'");
                                // The default MediaFormat appended above and the ranges below are
                                // written through their toString output, so the field text follows
                                // those classes' formats.
                                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                                sb.append(videoCapabilities.getBitrateRange()).append("','dvcfr':'")
                                        .append(videoCapabilities.getSupportedFrameRates()).append("','dvcsw':'")
                                        .append(videoCapabilities.getSupportedWidths()).append("','dvcsh':'")
                                        .append(videoCapabilities.getSupportedHeights()).append("'},");
                            }
                        }
                    }
                } else {
                    for (String type : codecInfo.getSupportedTypes()) {
                        // Below API 29 hardware status can't be queried, so codecs are kept only
                        // when their name starts with "OMX" or "c2", and the canonical name field
                        // is left out.
                        if ((type.equalsIgnoreCase("video/avc") || type.equalsIgnoreCase("video/hevc")) && (codecInfo.getName().startsWith("OMX") || codecInfo.getName().startsWith("c2"))) {
                            sb.append("{'dmt':'").append(type).append("','dn':'").append(codecInfo.getName())
                                    .append("','dcisll':'").append("false").append("',");
                            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                            // getMaxSupportedInstances needs API 23 (M); below it the 'dcmsi' key
                            // is absent, so consumers must not expect every key in every object.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                sb.append("'dcmsi':'").append(capabilities.getMaxSupportedInstances()).append("',");
                            }
                            sb.append("'dcdf':'").append(capabilities.getDefaultFormat()).append("','dvcbr':'");
                            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                            sb.append(videoCapabilities.getBitrateRange()).append("','dvcfr':'")
                                    .append(videoCapabilities.getSupportedFrameRates()).append("','dvcsw':'")
                                    .append(videoCapabilities.getSupportedWidths()).append("','dvcsh':'")
                                    .append(videoCapabilities.getSupportedHeights()).append("'},");
                        }
                    }
                }
            }
        }
        sb.append("]");
        infoMap.put("ddil", sb.toString());
        return infoMap;
    }

    /**
     * Encoder counterpart with its own "eil" flag, so decoder and encoder info are each collected
     * once, independently; keys are "eavcdn", "ehevcdn" and "edil".
     */
    @CalledByNative
    private static HashMap<String, String> getEncoderDeviceInfo(Context context) {
        SharedPreferences alivc_device_info = context.getSharedPreferences("alivc_device_info", Context.MODE_PRIVATE);
        boolean eil = alivc_device_info.getBoolean("eil", false);
        if (eil) {
            return null;
        }
        // Set before querying for the same reason as the "dil" flag: a throw below still leaves
        // the flag set.
        alivc_device_info.edit().putBoolean("eil", true).apply();
        StringBuilder sb = new StringBuilder("[");
        HashMap<String, String> infoMap = new HashMap<>();
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        // Returns null when no encoder accepts the 720x1080 format.
        String avcEncoderName = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat("video/avc", 720, 1080));
        String hevcEncoderName = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat("video/hevc", 720, 1080));
        infoMap.put("eavcdn", avcEncoderName);
        infoMap.put("ehevcdn", hevcEncoderName);
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // Only encoders are listed here, the mirror image of the decoder scan.
            if (codecInfo.isEncoder()) {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (codecInfo.isHardwareAccelerated()) {
                        String[] types = codecInfo.getSupportedTypes();
                        for (String type : types) {
                            if (type.equalsIgnoreCase("video/avc") || type.equalsIgnoreCase("video/hevc")) {
                                sb.append("{'emt':'").append(type).append("','en':'").append(codecInfo.getName())
                                        .append("','ecn':'").append(codecInfo.getCanonicalName()).append("','ecill':'");
                                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                                sb.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency))
                                        .append("','ecmsi':'")
                                        .append(capabilities.getMaxSupportedInstances())
                                        .append("','ecdf':'")
                                        .append(capabilities.getDefaultFormat())
                                        .append("','evcbr':'");
                                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                                sb.append(videoCapabilities.getBitrateRange())
                                        .append("','evcfr':'")
                                        .append(videoCapabilities.getSupportedFrameRates())
                                        .append("','evcsw':'")
                                        .append(videoCapabilities.getSupportedWidths())
                                        .append("','evcsh':'")
                                        .append(videoCapabilities.getSupportedHeights());

                                // Quality and complexity ranges are always written in this branch,
                                // since API 29 is above the API 28 that getQualityRange needs.
                                MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilities.getEncoderCapabilities();
                                sb.append("','eecqr':'")
                                        .append(encoderCapabilities.getQualityRange())
                                        .append("','eeccr':'")
                                        .append(encoderCapabilities.getComplexityRange())
                                        .append("',");
                                // BITRATE_MODE_CBR_FD exists from API 31, so the 'eecicbrf' key
                                // appears only on those devices.
                                if (Build.VERSION.SDK_INT >= 31) {
                                    sb.append("'eecicbrf':'").append(encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR_FD)).append("',");
                                }
                                // Support for each of CQ, CBR and VBR is written as true or false.
                                sb.append("'eecicq':'").append(encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ))
                                        .append("','eecicbr':'")
                                        .append(encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR))
                                        .append("','eecivbr':'")
                                        .append(encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR))
                                        .append("'},");

                            }
                        }
                    }
                } else {
                    String[] types = codecInfo.getSupportedTypes();
                    for (String type : types) {
                        if ((type.equalsIgnoreCase("video/avc") || type.equalsIgnoreCase("video/hevc")) && (codecInfo.getName().startsWith("OMX") || codecInfo.getName().startsWith("c2"))) {
                            // Unlike the decoder's older branch, no canonical name or low-latency
                            // field is written for encoders.
                            sb.append("{'emt':'").append(type).append("','en':'").append(codecInfo.getName()).append("',");
                            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                sb.append("'ecmsi':'").append(capabilities.getMaxSupportedInstances()).append("',");
                            }
                            sb.append("'ecdf':'").append(capabilities.getDefaultFormat()).append("','evcbr':'");
                            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                            sb.append(videoCapabilities.getBitrateRange())
                                    .append("','evcfr':'")
                                    .append(videoCapabilities.getSupportedFrameRates())
                                    .append("','evcsw':'")
                                    .append(videoCapabilities.getSupportedWidths())
                                    .append("','evcsh':'")
                                    .append(videoCapabilities.getSupportedHeights())
                                    .append("',");
                            MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilities.getEncoderCapabilities();
                            // getQualityRange needs API 28 (P), so 'eecqr' is absent on older
                            // devices while 'eeccr' is always present.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                sb.append("'eecqr':'").append(encoderCapabilities.getQualityRange()).append("',");
                            }
                            sb.append("'eeccr':'")
                                    .append(encoderCapabilities.getComplexityRange())
                                    .append("','eecicq':'")
                                    .append(encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ))
                                    .append("','eecicbr':'")
                                    .append(encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR))
                                    .append("','eecivbr':'")
                                    .append(encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR))
                                    .append("'},");
                        }
                    }
                }
            }
        }
        sb.append("]");
        infoMap.put("edil", sb.toString());
        return infoMap;
    }
}
