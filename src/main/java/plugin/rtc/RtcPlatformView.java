/*
 * Builds the native view for an RTC video platform view: it reads kind and uid from the creation
 * parameters, asks the shared PluginState.engine for a render surface, and binds that surface as
 * the local camera preview or as a remote user's camera view. Without an engine or a surface, an
 * empty plain View is shown instead.
 */
package plugin.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineImpl;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public final class RtcPlatformView implements PlatformView {
    public final View view;

    public RtcPlatformView(Context context, Map params) {
        SurfaceView renderView = null;
        Object kindValue = params != null ? params.get("kind") : null;
        // Non-string values are ignored like absent ones, so kind defaults to remote and uid to
        // the empty string.
        String kind = (String) (kindValue instanceof String ? kindValue : null);
        if (kind == null) kind = "remote";
        Object uidValue = params != null ? params.get("uid") : null;
        String uid = (String) (uidValue instanceof String ? uidValue : null);
        if (uid == null) uid = "";
        AliRtcEngine.AliRtcVideoCanvas canvas;
        AliRtcEngineImpl engine = PluginState.engine;
        SurfaceView surfaceView = engine != null ? engine.createRenderSurfaceView(context) : null;
        if (surfaceView != null) {
            // Any kind other than exactly local, including unknown strings, is bound as a remote
            // view.
            if (kind.equals("local")) {
                // The engine is read again from PluginState here, so if it became null after the
                // surface was made, the surface is still shown but left unbound.
                AliRtcEngineImpl engine2 = PluginState.engine;
                if (engine2 != null) {
                    canvas = new AliRtcEngine.AliRtcVideoCanvas();
                    canvas.view = surfaceView;
                    canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
                    engine2.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    try {
                        // Any Throwable from the preview is swallowed so the view is still
                        // created.
                        engine2.startPreview();
                    } catch (Throwable th) {
                    }
                }
            } else {
                AliRtcEngineImpl engine3 = PluginState.engine;
                if (engine3 != null) {
                    canvas = new AliRtcEngine.AliRtcVideoCanvas();
                    canvas.view = surfaceView;
                    canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
                    // With the default empty uid the surface is still passed to the engine under
                    // that uid.
                    engine3.setRemoteViewConfig(canvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                }
            }
            renderView = surfaceView;
        }
        this.view = renderView != null ? renderView : new View(context);
    }

    @Override // io.flutter.plugin.platform.PlatformView
    public void dispose() {
    }

    @Override // io.flutter.plugin.platform.PlatformView
    public View getView() {
        return this.view;
    }
}
