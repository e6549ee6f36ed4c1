/*
 * Creates the Dispatcher singleton when this class is first accessed.
 */
package com.vivo.aisdk.ir.dispatch;

final class DispatcherHolder {
    static Dispatcher instance = new Dispatcher();
}
