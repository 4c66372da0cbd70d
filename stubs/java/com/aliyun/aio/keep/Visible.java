// Stand-in for the maker's keep annotation: marks code that must stay visible to outside callers.
package com.aliyun.aio.keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Visible {
}
