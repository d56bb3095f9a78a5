// Stand-in for the host app's ScriptAllowed annotation: marks the types and methods its JavaScript runtime may call.
package com.pelvera.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ScriptAllowed {
}
