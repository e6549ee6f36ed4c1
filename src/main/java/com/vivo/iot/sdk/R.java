package com.vivo.iot.sdk;

public final class R {
    public static final class string {
        public static final int start_scanning = 0x7f090144;
        public static final int stop_scanning = 0x7f090145;
        public static final int app_name = 0x7f090024;
    }

    public static final class layout {
        public static final int activity_base_sdk = 0x7f03001c;
    }

    public static final class id {
        public static final int start = 0x7f100049;
        public static final int stop = 0x7f10009f;
        public static final int zzk_test_text = 0x7f1000a0;
    }
}
