/*
 * Stand-in for the vendor upgrade SDK's query options: flag bits sent with a version query (a
 * manual check passes its own).
 */
package com.vivo.upgradelibrary;

public class UpgradeConfigure {
    final int flags;

    private UpgradeConfigure(int flags) {
        this.flags = flags;
    }

    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }
}
