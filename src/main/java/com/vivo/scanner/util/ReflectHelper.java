/*
 * Reads hidden Android values by reflection through ReflectUtil, logging and returning a fallback
 * when anything fails.
 */
package com.vivo.scanner.util;

public class ReflectHelper {

    public static class SystemPropertyReader {
        public static final SystemPropertyReader INSTANCE = new SystemPropertyReader();

        /**
         * Calls the hidden SystemProperties.get with key and def; if the lookup throws, def is
         * returned unchanged.
         */
        public static String getSystemProperty(String key, String def) {
            String displayName = def;
            try {
                displayName = (String) ReflectUtil.invokeStatic(ReflectUtil.forName("android.os.SystemProperties"),
                        "get", new Class[]{String.class, String.class}, new Object[]{key, def});
            } catch (Exception ex) {
                Logger.verbose("ReflectHelper", "SystemProperties get ex:" + ex.getMessage());
            }
            return displayName;
        }
    }

    public static class AndroidDimenReader {

        /**
         * Returns the value of the named field in the internal dimen resource class, or -1 when
         * the field is missing, is not an Integer, or reflection throws.
         */
        public static int getInternalDimen(String name) {
            int id = -1;
            try {
                Object obj = ReflectUtil.getStaticField(ReflectUtil.forName("com.android.internal.R$dimen"), name);
                if (obj instanceof Integer) {
                    id = (Integer) obj;
                }
            } catch (Exception ex) {
                Logger.verbose("ReflectHelper", "AndroidDimen getInternalDimens ex:" + ex.getMessage());
            }
            return id;
        }
    }

}
