// Stand-in for the RTC SDK's native library liball_in_one.so: the engine, texture reader, audio codec bridges, thread hooks and log settings.
// Each JNI function prints one line with its name and arguments to stderr. The state kept is only what a
// line or a result reads back: the callback object, whether and when the engine joined, and each converter's size.
// Only join and leave do the engine's part: they report their result through the callback object.
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <time.h>

#define LOG(...) do { fprintf(stderr, "[all_in_one] " __VA_ARGS__); fputc('\n', stderr); fflush(stderr); } while (0)
#define H(h) ((void *)(intptr_t)(h))

/* ---- helpers ---- */

static char *dup_str(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

#define S(p) ((p) ? (p) : "(null)")

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Parcel writer: big-endian, fields in declaration order; String = int length + UTF-8 (-1 = null). */
typedef struct { unsigned char b[1024]; int n; } parcel;

static void put_int(parcel *p, int32_t v) {
    for (int i = 3; i >= 0; i--) p->b[p->n++] = (unsigned char)(v >> (i * 8));
}

static void put_long(parcel *p, int64_t v) {
    for (int i = 7; i >= 0; i--) p->b[p->n++] = (unsigned char)(v >> (i * 8));
}

static void put_str(parcel *p, const char *s) {
    if (s == NULL) { put_int(p, -1); return; }
    int len = (int)strlen(s);
    if (len > 400) len = 400;
    put_int(p, len);
    memcpy(p->b + p->n, s, len);
    p->n += len;
}

/* ---- engine (com.alivc.rtc.AliRtcEngineImpl) ---- */

/* The handle DeviceMonitor gets: holds the callback object. */
typedef struct {
    jobject callback; /* global ref to AliRtcEngineNativeCallback */
} native_callback;

typedef struct {
    native_callback cb;
    int joined;
    long long join_ms;
} engine;

static void notify_event(JNIEnv *env, engine *e, int event, parcel *p) {
    jclass cls = (*env)->GetObjectClass(env, e->cb.callback);
    jmethodID m = (*env)->GetMethodID(env, cls, "OnEventNotifyJNI2", "(I[B)V");
    (*env)->DeleteLocalRef(env, cls);
    if (m == NULL) return;
    jbyteArray data = (*env)->NewByteArray(env, p->n);
    (*env)->SetByteArrayRegion(env, data, 0, p->n, (const jbyte *)p->b);
    LOG("-> OnEventNotifyJNI2(event=%d, %d bytes)", event, p->n);
    (*env)->CallVoidMethod(env, e->cb.callback, m, event, data);
    (*env)->DeleteLocalRef(env, data);
}

#define ENGINE(name) Java_com_alivc_rtc_AliRtcEngineImpl_##name

JNIEXPORT jlong JNICALL ENGINE(nativeCreate)(JNIEnv *env, jobject self, jobject callback) {
    engine *e = calloc(1, sizeof(engine));
    e->cb.callback = (*env)->NewGlobalRef(env, callback);
    LOG("nativeCreate(callback=%p) -> %p", (void *)callback, (void *)e);
    return (jlong)(intptr_t)e;
}

JNIEXPORT jlong JNICALL ENGINE(nativeGetNativeCallback)(JNIEnv *env, jobject self, jlong h) {
    engine *e = H(h);
    LOG("nativeGetNativeCallback(handle=%p) -> %p", (void *)e, e ? (void *)&e->cb : NULL);
    return e ? (jlong)(intptr_t)&e->cb : 0;
}

JNIEXPORT void JNICALL ENGINE(nativeDestroy)(JNIEnv *env, jobject self, jlong h) {
    engine *e = H(h);
    LOG("nativeDestroy(handle=%p)", (void *)e);
    if (e == NULL) return;
    (*env)->DeleteGlobalRef(env, e->cb.callback);
    free(e);
}

#define SET_INT(name) \
    JNIEXPORT jint JNICALL ENGINE(name)(JNIEnv *env, jobject self, jlong h, jint v) { \
        LOG(#name "(handle=%p, %d)", H(h), v); \
        return 0; \
    }

#define SET_BOOL(name) \
    JNIEXPORT jint JNICALL ENGINE(name)(JNIEnv *env, jobject self, jlong h, jboolean v) { \
        LOG(#name "(handle=%p, %s)", H(h), v ? "true" : "false"); \
        return 0; \
    }

SET_INT(nativeSetChannelProfile)
SET_INT(nativeSetClientRole)
SET_BOOL(nativePublishLocalAudioStream)
SET_BOOL(nativePublishLocalVideoStream)
SET_BOOL(nativeSetDefaultSubscribeAllRemoteAudioStreams)
SET_BOOL(nativeEnableSpeakerphone)

JNIEXPORT jint JNICALL ENGINE(nativeJoinChannel)(JNIEnv *env, jobject self, jlong h, jstring jtoken,
                                                 jstring jchannel, jstring juser, jstring jname) {
    engine *e = H(h);
    char *token = dup_str(env, jtoken), *channel = dup_str(env, jchannel);
    char *user = dup_str(env, juser), *name = dup_str(env, jname);
    LOG("nativeJoinChannel(handle=%p, token=%s, channelId=%s, userId=%s, userName=%s)",
        (void *)e, S(token), S(channel), S(user), S(name));
    int result = (token == NULL || token[0] == 0) ? -1 : 0;
    if (e != NULL) {
        if (result == 0) {
            e->joined = 1;
            e->join_ms = now_ms();
        }
        parcel p = {{0}, 0};
        put_int(&p, result);
        put_str(&p, channel);
        put_str(&p, user);
        put_int(&p, 0); /* elapsed */
        notify_event(env, e, 3, &p);
    }
    free(token); free(channel); free(user); free(name);
    return result;
}

JNIEXPORT jint JNICALL ENGINE(nativeLeaveChannel)(JNIEnv *env, jobject self, jlong h) {
    engine *e = H(h);
    LOG("nativeLeaveChannel(handle=%p)", (void *)e);
    if (e == NULL) return -1;
    long long duration = e->joined ? (now_ms() - e->join_ms) / 1000 : 0;
    e->joined = 0;
    parcel p = {{0}, 0};
    put_int(&p, 0);                                        /* result */
    put_int(&p, 0); put_int(&p, 0); put_int(&p, 0);        /* availableSend, sent, rcvd kbitrate */
    put_long(&p, 0); put_long(&p, 0);                      /* sentBytes, rcvdBytes */
    put_int(&p, 0); put_int(&p, 0);                        /* videoRcvd, videoSent kbitrate */
    put_long(&p, duration);                                /* callDuration */
    for (int i = 0; i < 7; i++) put_int(&p, 0);            /* loss counters, lastmileDelay */
    notify_event(env, e, 4, &p);
    return 0;
}

JNIEXPORT jint JNICALL ENGINE(nativeMuteLocalMic)(JNIEnv *env, jobject self, jlong h, jboolean mute, jint mode) {
    LOG("nativeMuteLocalMic(handle=%p, mute=%s, mode=%d)", H(h), mute ? "true" : "false", mode);
    return 0;
}

JNIEXPORT jint JNICALL ENGINE(nativeMuteLocalCamera)(JNIEnv *env, jobject self, jlong h, jboolean mute, jint track) {
    LOG("nativeMuteLocalCamera(handle=%p, mute=%s, track=%d)", H(h), mute ? "true" : "false", track);
    return 0;
}

JNIEXPORT jint JNICALL ENGINE(nativeStartPreview)(JNIEnv *env, jobject self, jlong h) {
    LOG("nativeStartPreview(handle=%p)", H(h));
    return 0;
}

JNIEXPORT jint JNICALL ENGINE(nativeStopPreview)(JNIEnv *env, jobject self, jlong h) {
    LOG("nativeStopPreview(handle=%p)", H(h));
    return 0;
}

JNIEXPORT void JNICALL ENGINE(nativeInternalReportFeedback)(JNIEnv *env, jobject self, jlong h, jstring juid,
                                                             jstring jchannel, jstring jmsg) {
    char *uid = dup_str(env, juid), *channel = dup_str(env, jchannel), *msg = dup_str(env, jmsg);
    LOG("nativeInternalReportFeedback(handle=%p, uid=%s, channel=%s, msg=%s)", H(h), S(uid), S(channel), S(msg));
    free(uid); free(channel); free(msg);
}

JNIEXPORT void JNICALL ENGINE(nativeUpdateViewOrientation)(JNIEnv *env, jobject self, jlong h, jboolean force, jint degrees) {
    LOG("nativeUpdateViewOrientation(handle=%p, force=%s, degrees=%d)", H(h), force ? "true" : "false", degrees);
}

/* Render configs (DisplayViewManager); the config object may be null. */
JNIEXPORT void JNICALL ENGINE(nativeSetRemoteRenderConfig)(JNIEnv *env, jobject self, jlong h, jobject config,
                                                            jstring juid, jint track) {
    char *uid = dup_str(env, juid);
    LOG("nativeSetRemoteRenderConfig(handle=%p, config=%p, uid=%s, track=%d)", H(h), (void *)config, S(uid), track);
    free(uid);
}

JNIEXPORT void JNICALL ENGINE(nativeSetLocalRenderConfig)(JNIEnv *env, jobject self, jlong h, jobject config, jint track) {
    LOG("nativeSetLocalRenderConfig(handle=%p, config=%p, track=%d)", H(h), (void *)config, track);
}

JNIEXPORT void JNICALL ENGINE(nativeUpdateRenderConfig)(JNIEnv *env, jobject self, jlong h, jobject config) {
    LOG("nativeUpdateRenderConfig(handle=%p, config=%p)", H(h), (void *)config);
}

JNIEXPORT void JNICALL ENGINE(nativeUpdateLiveStreamingRenderConfig)(JNIEnv *env, jobject self, jlong h, jobject config,
                                                                      jstring juid) {
    char *uid = dup_str(env, juid);
    LOG("nativeUpdateLiveStreamingRenderConfig(handle=%p, config=%p, uid=%s)", H(h), (void *)config, S(uid));
    free(uid);
}

JNIEXPORT void JNICALL ENGINE(nativeSetLiveStreamingRenderConfig)(JNIEnv *env, jobject self, jlong h, jobject config) {
    LOG("nativeSetLiveStreamingRenderConfig(handle=%p, config=%p)", H(h), (void *)config);
}

JNIEXPORT void JNICALL ENGINE(nativeShowDebugView)(JNIEnv *env, jobject self, jlong h, jstring juid, jint type) {
    char *uid = dup_str(env, juid);
    LOG("nativeShowDebugView(handle=%p, uid=%s, type=%d)", H(h), S(uid), type);
    free(uid);
}

/* Video observer (VideoObserverManager). */
JNIEXPORT void JNICALL ENGINE(nativeRegisterVideoCallback)(JNIEnv *env, jobject self, jlong h) {
    LOG("nativeRegisterVideoCallback(handle=%p)", H(h));
}

JNIEXPORT void JNICALL ENGINE(nativeUnRegisterVideoCallback)(JNIEnv *env, jobject self, jlong h) {
    LOG("nativeUnRegisterVideoCallback(handle=%p)", H(h));
}

/* External video input (ExternalTextureHelper). No GPU here: frames are taken and dropped. */
JNIEXPORT jint JNICALL ENGINE(nativePushExternalVideoFrame)(JNIEnv *env, jobject self, jlong h, jobject frame, jint track) {
    LOG("nativePushExternalVideoFrame(handle=%p, frame=%p, track=%d)", H(h), (void *)frame, track);
    return 0;
}

JNIEXPORT jint JNICALL ENGINE(nativePushExternalVideoFrameWithTexture)(JNIEnv *env, jobject self, jlong h, jobject frame,
                                                                       jint track, jboolean surfaceHelper) {
    LOG("nativePushExternalVideoFrameWithTexture(handle=%p, frame=%p, track=%d, surfaceHelper=%s)",
        H(h), (void *)frame, track, surfaceHelper ? "true" : "false");
    return 0;
}

JNIEXPORT void JNICALL ENGINE(nativePushExternalRemoveEGLContext)(JNIEnv *env, jobject self, jlong h, jint track, jboolean remove) {
    LOG("nativePushExternalRemoveEGLContext(handle=%p, track=%d, remove=%s)", H(h), track, remove ? "true" : "false");
}

JNIEXPORT jobject JNICALL ENGINE(nativeGetExternalSurfaceTextureHelper)(JNIEnv *env, jobject self, jlong h, jint type) {
    LOG("nativeGetExternalSurfaceTextureHelper(handle=%p, type=%d) -> null", H(h), type);
    return NULL;
}

/* Device monitor (DeviceMonitor): engine handle or native callback handle. */
JNIEXPORT jint JNICALL ENGINE(nativeGetCpuAndMemInterval)(JNIEnv *env, jobject self, jlong h) {
    LOG("nativeGetCpuAndMemInterval(handle=%p) -> 2000", H(h));
    return 2000; /* ms */
}

JNIEXPORT void JNICALL ENGINE(nativeSetCurrentNetworkType)(JNIEnv *env, jobject self, jlong cb, jint type) {
    LOG("nativeSetCurrentNetworkType(callback=%p, type=%d)", H(cb), type);
}

JNIEXPORT void JNICALL ENGINE(nativeSetCurrentNetworkStatus)(JNIEnv *env, jobject self, jlong cb, jint status) {
    LOG("nativeSetCurrentNetworkStatus(callback=%p, status=%d)", H(cb), status);
}

JNIEXPORT void JNICALL ENGINE(nativeReportAppBackgroundState)(JNIEnv *env, jobject self, jlong cb, jboolean background) {
    LOG("nativeReportAppBackgroundState(callback=%p, background=%s)", H(cb), background ? "true" : "false");
}

JNIEXPORT void JNICALL ENGINE(nativeApplicationWillResignActive)(JNIEnv *env, jobject self, jlong h) {
    LOG("nativeApplicationWillResignActive(handle=%p)", H(h));
}

JNIEXPORT void JNICALL ENGINE(nativeApplicationWillBecomeActive)(JNIEnv *env, jobject self, jlong h) {
    LOG("nativeApplicationWillBecomeActive(handle=%p)", H(h));
}

/* ---- texture reader (com.alivc.rtc.SimpleTextureToYUV): no GPU, a blank frame ---- */

typedef struct { int width, height; } converter;

JNIEXPORT jlong JNICALL Java_com_alivc_rtc_SimpleTextureToYUV_nativeCreateConverter(JNIEnv *env, jobject self,
                                                                                    jlong egl, jint w, jint h) {
    converter *c = calloc(1, sizeof(converter));
    c->width = w;
    c->height = h;
    LOG("nativeCreateConverter(eglContext=0x%llx, width=%d, height=%d) -> %p", (long long)egl, w, h, (void *)c);
    return (jlong)(intptr_t)c;
}

JNIEXPORT jboolean JNICALL Java_com_alivc_rtc_SimpleTextureToYUV_nativeReadTextureToYUV(JNIEnv *env, jobject self,
                                                                                        jlong h, jint texture, jbyteArray out) {
    converter *c = H(h);
    jsize len = out ? (*env)->GetArrayLength(env, out) : 0;
    LOG("nativeReadTextureToYUV(converter=%p, texture=%d, buffer=%d bytes)", (void *)c, texture, (int)len);
    if (c == NULL || out == NULL) return JNI_FALSE;
    jsize y = (jsize)c->width * c->height;
    if (y > len) y = len;
    jbyte *b = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
    memset(b, 16, y);            /* Y: black */
    memset(b + y, 128, len - y); /* U, V: neutral */
    (*env)->ReleasePrimitiveArrayCritical(env, out, b, 0);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_alivc_rtc_SimpleTextureToYUV_nativeReleaseConverter(JNIEnv *env, jobject self, jlong h) {
    LOG("nativeReleaseConverter(converter=%p)", H(h));
    free(H(h));
}

JNIEXPORT jboolean JNICALL Java_com_alivc_rtc_SimpleTextureToYUV_nativeHasCurrentGLContext(JNIEnv *env, jobject self) {
    LOG("nativeHasCurrentGLContext() -> false");
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_alivc_rtc_SimpleTextureToYUV_nativeGetCurrentGLContext(JNIEnv *env, jobject self) {
    LOG("nativeGetCurrentGLContext() -> 0");
    return 0;
}

/* ---- audio codec bridges (org.webrtc.ali.MediaCodecAudioDemuxer / MediaCodecAudioDecoder) ---- */

static void cache_buffer(JNIEnv *env, const char *who, jobject buf, jlong owner) {
    LOG("%s.nativeCacheDirectBufferAddress(buffer=%p, capacity=%lld, native=0x%llx)", who,
        buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL,
        buf ? (long long)(*env)->GetDirectBufferCapacity(env, buf) : 0LL, (long long)owner);
}

JNIEXPORT void JNICALL Java_org_webrtc_ali_MediaCodecAudioDemuxer_nativeCacheDirectBufferAddress(JNIEnv *env, jobject self,
                                                                                                 jobject buf, jlong owner) {
    cache_buffer(env, "MediaCodecAudioDemuxer", buf, owner);
}

JNIEXPORT void JNICALL Java_org_webrtc_ali_MediaCodecAudioDemuxer_nativeDemuxerInit(JNIEnv *env, jobject self, jstring jmime,
                                                                                    jint rate, jint channels, jlong duration, jlong owner) {
    char *mime = dup_str(env, jmime);
    LOG("MediaCodecAudioDemuxer.nativeDemuxerInit(mime=%s, samplerate=%d, channels=%d, duration=%lld, native=0x%llx)",
        S(mime), rate, channels, (long long)duration, (long long)owner);
    free(mime);
}

JNIEXPORT void JNICALL Java_org_webrtc_ali_MediaCodecAudioDemuxer_nativeDataBufferIsReady(JNIEnv *env, jobject self, jint size,
                                                                                          jlong pts, jint flags, jint eos, jlong owner) {
    LOG("MediaCodecAudioDemuxer.nativeDataBufferIsReady(size=%d, ptsUs=%lld, flags=%d, eos=%d, native=0x%llx)",
        size, (long long)pts, flags, eos, (long long)owner);
}

JNIEXPORT void JNICALL Java_org_webrtc_ali_MediaCodecAudioDecoder_nativeCacheDirectBufferAddress(JNIEnv *env, jobject self,
                                                                                                 jobject buf, jlong owner) {
    cache_buffer(env, "MediaCodecAudioDecoder", buf, owner);
}

JNIEXPORT void JNICALL Java_org_webrtc_ali_MediaCodecAudioDecoder_nativeDataBufferIsReady(JNIEnv *env, jobject self, jint size,
                                                                                          jint rate, jint channels, jlong owner) {
    LOG("MediaCodecAudioDecoder.nativeDataBufferIsReady(size=%d, sampleRate=%d, channels=%d, native=0x%llx)",
        size, rate, channels, (long long)owner);
}

/* ---- thread hooks (com.alivc.rtc.ThreadHookMonitor) ---- */

JNIEXPORT void JNICALL Java_com_alivc_rtc_ThreadHookMonitor_enableJavaThreadHookNative(JNIEnv *env, jclass cls) {
    LOG("enableJavaThreadHookNative()");
}

JNIEXPORT void JNICALL Java_com_alivc_rtc_ThreadHookMonitor_enableNativeThreadHookNative(JNIEnv *env, jclass cls, jboolean hook) {
    LOG("enableNativeThreadHookNative(is_hook=%s)", hook ? "true" : "false");
}

/* ---- log settings (org.webrtc.utils.AlivcLog) ---- */

JNIEXPORT jint JNICALL Java_org_webrtc_utils_AlivcLog_setLogDirPath(JNIEnv *env, jclass cls, jstring path) {
    char *dir = dup_str(env, path);
    LOG("AlivcLog.setLogDirPath(%s)", S(dir));
    free(dir);
    return 0;
}

JNIEXPORT void JNICALL Java_org_webrtc_utils_AlivcLog_setLogEnv(JNIEnv *env, jclass cls, jint v) {
    LOG("AlivcLog.setLogEnv(%d)", v);
}

JNIEXPORT void JNICALL Java_org_webrtc_utils_AlivcLog_uploadLog(JNIEnv *env, jclass cls) {
    LOG("AlivcLog.uploadLog() (no network: nothing sent)");
}

JNIEXPORT void JNICALL Java_org_webrtc_utils_AlivcLog_setUploadAppID(JNIEnv *env, jclass cls, jstring id) {
    char *app_id = dup_str(env, id);
    LOG("AlivcLog.setUploadAppID(%s)", S(app_id));
    free(app_id);
}

JNIEXPORT void JNICALL Java_org_webrtc_utils_AlivcLog_changeLogLevel(JNIEnv *env, jclass cls, jint v) {
    LOG("AlivcLog.changeLogLevel(%d)", v);
}

JNIEXPORT void JNICALL Java_org_webrtc_utils_AlivcLog_setAppContext(JNIEnv *env, jclass cls, jobject context) {
    LOG("AlivcLog.setAppContext(%p)", (void *)context);
}

JNIEXPORT void JNICALL Java_org_webrtc_utils_AlivcLog_enableUpload(JNIEnv *env, jclass cls, jboolean enable) {
    LOG("AlivcLog.enableUpload(%s)", enable ? "true" : "false");
}
