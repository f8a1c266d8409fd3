/*
 * Stand-in for GrowingIO's marker annotation (com.growingio.android.sdk.instrumentation.Instrumented),
 * which is not served by any registry. It marks classes and methods and does nothing.
 */
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
