/*
 * A TaskLifecycle that adds no methods of its own.
 */
package com.vivo.aisdk.nmt.lifecycle;

public interface TaskHandle extends TaskLifecycle {
}
