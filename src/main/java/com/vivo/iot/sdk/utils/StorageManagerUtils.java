package com.vivo.iot.sdk.utils;

import java.io.File;

public class StorageManagerUtils {
    /**
     * The app-private folder where downloaded config files are kept, ending with a separator.
     */
    public static String getConfigDownloadDir() {
        return Constants.CONTEXT.getFilesDir() + File.separator + "iot_config" + File.separator;
    }
}
