/*
 * Works out a mode code and a sub-mode from an Intent. It takes the integer "mode" extra when that
 * is nonzero, and otherwise reads the "mode" and "subMode" query parameters of the intent's data
 * URI. Every parse, at construction or through updateFromIntent, first clears both values, so a
 * null or unrecognised intent leaves them at 0. A recognised "from_activity" extra is copied into
 * a static field shared by all instances.
 */
package com.vivo.scanner.common;

import android.content.Intent;
import android.text.TextUtils;

import com.vivo.scanner.util.Logger;

public class IntentModeParser {
    public static String sourceActivity;
    private int mode = 0;
    private int subMode = 0;

    public IntentModeParser(Intent intent) {
        parseIntent(intent);
    }

    public void updateFromIntent(Intent intent) {
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        resetMode();
        if (intent != null) {
            int extraMode = intent.getIntExtra("mode", 0);
            // Only the listed codes are kept. Any other nonzero value leaves mode at 0 and is not
            // retried from the data URI, because that fallback runs only when the extra is 0.
            switch (extraMode) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 106:
                case 107:
                case 108:
                case 109:
                    mode = extraMode;
                    break;
                // mode 105 is handled as 107
                case 105:
                    mode = 107;
                    break;
                case 201:
                    mode = extraMode;
                    break;
            }
            if (extraMode == 0 && intent.getData() != null) {
                try {
                    // URI values are not checked against the accepted codes. If mode parses but
                    // subMode is absent or not a number, mode keeps its parsed value and subMode
                    // stays 0.
                    mode = Integer.parseInt(intent.getData().getQueryParameter("mode"));
                    if (mode == 105) {
                        mode = 107;
                    }
                    subMode = Integer.parseInt(intent.getData().getQueryParameter("subMode"));
                } catch (NumberFormatException e) {
                    Logger.debug("EntryCode", "parseIntent failed");
                }
            }
            // sourceActivity is only overwritten on a case-insensitive match, so an empty or other
            // value leaves the previous one in place.
            String fromActivity = intent.getStringExtra("from_activity");
            if (TextUtils.isEmpty(fromActivity)) {
                return;
            } else if (fromActivity.equalsIgnoreCase("com.android.notes.EditWidget")) {
                sourceActivity = "com.android.notes.EditWidget";
            } else if (fromActivity.equalsIgnoreCase("com.android.notes.EditNote")) {
                sourceActivity = "com.android.notes.EditNote";
            }
        }
    }

    public int getModelId() {
        return mode;
    }

    public int getSubMode() {
        return subMode;
    }

    /**
     * Clears mode and subMode.
     */
    private void resetMode() {
        mode = 0;
        subMode = 0;
    }
}
