package org.webrtc.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks code that native code calls, so it is kept. */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface CalledByNative {
}
