// Stand-in for the maker's keep annotation: marks code that native code calls.
package com.aliyun.aio.keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
public @interface CalledByNative {
}
