/*
 * Backs the plugin's Flutter method channel and a set of media callbacks from one class.
 * onMethodCall drives the RTC engine held in PluginState.engine. join creates and configures the
 * engine and registers JoinResultListener and RemoteTrackNotifier, whose callbacks reach Flutter
 * through PluginState.sendEvent. The mute, speaker and video calls act only while an engine
 * exists, and leave tears it down and clears the field. getConstructor, the no-argument
 * createExtractors and apply branch on kind; the other methods ignore it and forward their
 * arguments to static helpers.
 */
package plugin.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Format;
import androidx.media3.common.Label;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.StreamKey;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.image.BitmapFactoryImageDecoder;
import androidx.media3.exoplayer.image.ImageDecoderException;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.text.SubtitleParser;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import kotlin.jvm.internal.Intrinsics;

import convert.Converter;

// Shared implementation of many callback interfaces; the behaviour is selected by kind.
public final class DispatchingHandler implements MethodChannel.MethodCallHandler, ViewUtils.ViewVisitor,
    DebugViewProvider, Converter, ListenerSet.Event, CacheKeyFactory, ListenerSet.IterationFinishedEvent,
    BitmapFactoryImageDecoder.BitmapDecoder, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier,
    ExtractorsFactory {
  /**
   * Fixed at construction. getConstructor tests 25, createExtractors() tests 27 and 28, and apply
   * tests 5 to 20; every other value takes each switch's default branch.
   */
  public final int kind;
  /**
   * Ignores kind and passes data and length unchanged to a static helper on
   * BitmapFactoryImageDecoder.Factory.
   */
  @Override
  public final Bitmap decode(byte[] data, int length) throws ImageDecoderException {
    return BitmapFactoryImageDecoder.Factory.a(data, length);
  }

  @Override
  public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Kotlin null checks: a null call or result throws here, before any engine work.
    Intrinsics.checkNotNullParameter(call, "call");
    Intrinsics.checkNotNullParameter(result, "result");
    String method = call.method;
    // A null method name, or any name not matched below, ends in notImplemented.
    if (method != null) {
      switch (method) {
        case "join": {
          // Missing arguments fall back to token "", mode "video" and name "user". For example, a
          // call with only mode "audio" joins as "user" with an empty token and publishes audio
          // but not video.
          String token = call.argument("token");
          if (token == null) token = "";
          String mode = call.argument("mode");
          if (mode == null) mode = "video";
          String name = call.argument("name");
          if (name == null) name = "user";
          // Without an app context no engine is created, yet the call still replies true below.
          Context context = PluginState.appContext;
          if (context != null) {
            AliRtcEngineImpl engine = AliRtcEngine.getInstance(context);
            // Stored in shared state; leave and the mute, speaker and video calls act only while
            // this field is non-null.
            PluginState.engine = engine;
            engine.setChannelProfile(AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive);
            engine.setClientRole(AliRtcEngine.AliRTCSdkClientRole.AliRTCSdkInteractive);
            // Both listeners send their events through PluginState.sendEvent, which drops them
            // while no Flutter listener holds the sink.
            engine.setRtcEngineEventListener(new JoinResultListener());
            engine.setRtcEngineNotify(new RemoteTrackNotifier());
            engine.publishLocalAudioStream(true);
            // Video is published only when mode is exactly "video"; audio is always published.
            engine.publishLocalVideoStream(mode.equals("video"));
            engine.setDefaultSubscribeAllRemoteAudioStreams(true);
            // The two middle arguments are passed as null; only token and name come from the call.
            engine.joinChannel(token, null, null, name);
            // A failure turning on the speaker is swallowed, so the join still replies true.
            try { engine.enableSpeakerphone(true); } catch (Throwable ignored) { }
          }
          result.success(true);
          return;
        }
        case "leave": {
          AliRtcEngineImpl engine = PluginState.engine;
          if (engine != null) {
            // Each teardown step has its own try, so a throw from stopPreview or leaveChannel
            // still lets the later steps run.
            try { engine.stopPreview(); } catch (Throwable ignored) { }
            try { engine.leaveChannel(); } catch (Throwable ignored) { }
            try { engine.destroy(); } catch (Throwable ignored) { }
          }
          // Cleared even when no engine existed, so later calls do nothing until the next join.
          PluginState.engine = null;
          result.success(true);
          return;
        }
        case "muteMic": {
          AliRtcEngineImpl engine = PluginState.engine;
          if (engine != null) {
            Boolean mute = call.argument("mute");
            // A missing mute argument counts as false, which unmutes; the camera case below uses
            // the same default.
            engine.muteLocalMic(mute != null ? mute.booleanValue() : false,
                AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault);
          }
          result.success(true);
          return;
        }
        case "muteCamera": {
          AliRtcEngineImpl engine = PluginState.engine;
          if (engine != null) {
            Boolean mute = call.argument("mute");
            engine.muteLocalCamera(mute != null ? mute.booleanValue() : false,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
          }
          result.success(true);
          return;
        }
        case "setSpeaker": {
          AliRtcEngineImpl engine = PluginState.engine;
          if (engine != null) {
            Boolean on = call.argument("on");
            // A missing on argument turns the speaker on.
            engine.enableSpeakerphone(on != null ? on.booleanValue() : true);
          }
          result.success(true);
          return;
        }
        case "publishVideo": {
          AliRtcEngineImpl engine = PluginState.engine;
          if (engine != null) {
            Boolean on = call.argument("on");
            // A missing on argument stops publishing video.
            engine.publishLocalVideoStream(on != null ? on.booleanValue() : false);
          }
          result.success(true);
          return;
        }
        default:
          break;
      }
    }
    result.notImplemented();
  }
  @Override
  public final SurfaceView getDebugPreviewSurfaceView(int w, int h) {
    return androidx.media3.common.b_2.a(w, h);
  }
  /**
   * Ignores kind and forwards the listener and flags to a static helper on
   * DefaultAnalyticsCollector.
   */
  @Override
  public final void invoke(Object o, FlagSet event) { DefaultAnalyticsCollector.o0((AnalyticsListener) o, event); }
  /**
   * The object must be a Player.Listener; anything else throws ClassCastException.
   */
  @Override
  public final void invoke(Object o){ ((Player.Listener) o).onRenderedFirstFrame(); }

  /**
   * Kind 25 takes the first DefaultExtractorsFactory helper; every other kind takes the second.
   */
  @Override
  public final Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException { switch (kind) {
    case 25:
      return DefaultExtractorsFactory.a();
    default:
      return DefaultExtractorsFactory.b();
  }
  }
  /**
   * Ignores kind and hands this instance, the uri and the map to a shared extractor helper.
   */
  @Override
  public final Extractor[] createExtractors(Uri uri, java.util.Map map) { int k = kind;
    return androidx.media3.extractor.c_2.a(this, uri, map);
  }
  /**
   * Kind 27 goes to the shared extractor helper and 28 to AmrExtractor; anything else, including
   * 25, goes to FlacExtractor.
   */
  @Override
  public final Extractor[] createExtractors() { switch (kind) {
    case 27:
      return androidx.media3.extractor.c_2.d();
    case 28:
      return AmrExtractor.a();
    default:
      return FlacExtractor.a();
  }
  }
  @Override
  public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) { int k = kind;
    return androidx.media3.extractor.c_2.c(this, factory);
  }
  @Override
  public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) { int k = kind;
    return androidx.media3.extractor.c_2.b(this, enabled);
  }
  /**
   * Each kind converts one way: 5 and 6 turn a Label from and to a Bundle, 8 and 10 a StreamKey to
   * and from a Bundle, 9 and 11 a SubtitleConfiguration, 16 and 17 a TrackSelectionOverride, 18
   * and 19 a Tracks.Group. Input of the wrong type throws ClassCastException.
   */
  @Override
  public final Object apply(Object o) { switch (kind) {
    case 5:
      return Label.fromBundle((Bundle) o);
    case 6:
      return ((Label) o).toBundle();
    case 7:
      return Format.a((androidx.media3.common.Label) o);
    case 8:
      return ((StreamKey) o).toBundle();
    case 9:
      return ((MediaItem.SubtitleConfiguration) o).toBundle();
    case 10:
      return StreamKey.fromBundle((Bundle) o);
    case 11:
      return MediaItem.SubtitleConfiguration.fromBundle((Bundle) o);
    case 13:
      return Timeline.Window.fromBundle((Bundle) o);
    case 14:
      return Timeline.Period.fromBundle((Bundle) o);
    case 15:
      return Format.fromBundle((Bundle) o);
    case 16:
      return ((TrackSelectionOverride) o).toBundle();
    case 17:
      return TrackSelectionOverride.fromBundle((Bundle) o);
    case 18:
      return ((Tracks.Group) o).toBundle();
    case 19:
      return Tracks.Group.fromBundle((Bundle) o);
    case 20:
      return Cue.fromBundle((Bundle) o);
    // Kind 12, 21 or any other unlisted value expects a Cue and converts it with
    // toBinderBasedBundle.
    default:
      return ((androidx.media3.common.text.Cue) o).toBinderBasedBundle();
  }
  }

  /**
   * Ignores kind and forwards the DataSpec to a static cache helper.
   */
  @Override
  public String buildCacheKey(DataSpec p) { return androidx.media3.datasource.cache.a_2.a(p);}
  /**
   * kind is the only state, so two instances built with the same value behave alike.
   */
  public DispatchingHandler(int value) {
    this.kind = value;
  }
  /**
   * Ignores kind and forwards the view to a static helper on ViewUtils.
   */
  @Override
  public boolean run(View p) { return ViewUtils.a(p); }
}
