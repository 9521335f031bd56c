package com.brivero.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to control method trace logging in {@link LogProxy}
 * 
 * @see LogProxy
 */
@Target({ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Trace {
    // A method-level @Trace overrides the type-level one; @Inherited carries class annotations to
    // subclasses only.
    TraceType value();
}
