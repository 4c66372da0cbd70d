package org.webrtc.sdk;

/** Listener a render sink keeps for changes of its surface. */
public interface SophonSurfaceChange {
}
