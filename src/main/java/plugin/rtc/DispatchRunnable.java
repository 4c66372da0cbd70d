/*
 * Carries one deferred action. run() casts target and payload to the types its kind expects and
 * performs that action on whichever thread runs it. PluginState.sendEvent posts kind 0 to the main
 * looper to deliver event maps to Flutter. Kinds 1 and 2 attach a handle to an item and move an
 * item into a registry's attached set; the remaining kinds forward target and payload to static
 * helpers. The casts are unchecked, so a kind paired with the wrong objects throws
 * ClassCastException when it runs.
 */
package plugin.rtc;

import events.EventSource;
import events.ListenerEvent;

import items.ItemHandle;
import items.ItemHolder;
import items.ManagedItem;
import items.SelectionRegistry;

import android.graphics.SurfaceTexture;
import android.graphics.Typeface;

import androidx.fragment.app.G_2;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;

import activity.ActivityBase;
import activity.BackPressedCallback;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.HashSet;

import widget.TypefaceCallback;

// Runnable whose work is selected by kind, applied to target and payload.
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 9 have their own cases, and any other value,
     * including a negative one, takes the default typeface branch.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    public DispatchRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Delivers the payload, an event map when posted by PluginState, to the Flutter sink.
            case 0:
                ((EventChannel.EventSink) target).success(payload);
                break;
            case 1:
                ManagedItem mi = (ManagedItem) target;
                ItemHandle handle = (ItemHandle) payload;
                // mi.handle still holds its old value while onAttach runs; onChange runs only
                // after the new handle is stored.
                handle.onAttach.run();
                mi.handle = handle;
                mi.onChange.run();
                break;
            case 2: {
                SelectionRegistry registry = (SelectionRegistry) target;
                ManagedItem item = (ManagedItem) payload;
                // The registry's monitor is held across the move, the id cleanup and all the
                // updates.
                synchronized (registry) {
                    // Snapshot of the attached set taken before the item joins it, so the loop
                    // below revisits only items attached earlier. If the item was already
                    // attached, it is updated twice.
                    HashSet previous = new HashSet<>(registry.attachedItems);
                    registry.pendingItems.remove(item);
                    registry.attachedItems.add(item);
                    ItemHandle itemHandle = item.handle;
                    ItemHolder holder;
                    // Drop the id mapping unless the item's state is to be kept.
                    if (itemHandle == null || (holder = itemHandle.holder) == null
                            || !holder.state.isPersistent()) {
                        ItemHandle current = item.handle;
                        Integer id = null;
                        if ((current != null ? current.getId() : null) != null) {
                            HashMap byId = registry.byId;
                            ItemHandle latest = item.handle;
                            byId.remove(latest != null ? latest.getId() : id);
                        }
                    }
                    // The moved item is updated first, then every item that was attached before
                    // it.
                    registry.update(item);
                    for (ManagedItem other : (HashSet<ManagedItem>) previous) {
                        registry.update(other);
                    }
                }
                break;
            }
            // Cases 3 to 9 only cast target and payload and forward them to static helpers on the
            // named classes.
            case 3:
                SimpleBasePlayer.p((SimpleBasePlayer) target, (ListenerEvent) payload);
                break;
            case 4:
                NetworkTypeObserver.a((NetworkTypeObserver) target, (NetworkTypeObserver.Listener) payload);
                break;
            case 5:
                Util.b((EventSource) target, (ListenerEvent) payload);
                break;
            case 6:
                AudioRendererEventListener.EventDispatcher.l((AudioRendererEventListener.EventDispatcher) target, (String) payload);
                break;
            case 7:
                DefaultAudioSink.a((AudioSink.Listener) target, (AudioSink.AudioTrackConfig) payload);
                break;
            case 8:
                SphericalGLSurfaceView.b((SphericalGLSurfaceView) target, (SurfaceTexture) payload);
                break;
            case 9:
                ActivityBase._access$addObserverForBackInvoker((G_2) target, (BackPressedCallback) payload);
                break;
            // Default branch: target must be a TypefaceCallback and payload a Typeface.
            default:
                ((TypefaceCallback) target).onTypeface((Typeface) payload);
                break;
        }
    }
}
