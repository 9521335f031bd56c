/*
 * Declares an annotation holding one optional string value, empty by default.
 */
package com.britevex.sdk;

public @interface JsonProperty {

	String value() default "";
}
