package com.vivo.scanner.object.card;

import java.util.List;

/**
 * A dashboard result (preClasses 16), read with Gson: the warning lamps the picture shows.
 */
public class LampBean {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        private List<LampEntry> list;

        public List<LampEntry> getList() {
            return list;
        }

        /**
         * One lamp: its name, what it means and an SVG picture of it.
         */
        public static class LampEntry extends BaseEntry {

            private static final long serialVersionUID = 1L;

            private String name;

            private String summary;

            private String thumbnail;

            public String getName() {
                return name;
            }

            public String getSummary() {
                return summary;
            }

            public String getThumbnail() {
                return thumbnail;
            }
        }
    }
}
