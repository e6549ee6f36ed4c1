/*
 * Serializable holder for an OCR result: the width and height of the recognised text area, and a
 * list of entries that each pair recognised words with a location box. None of the fields has a
 * setter. Callers can read the list and each entry's words, while the sizes and boxes show up only
 * through toString.
 */
package com.vivo.scanner.common;

import java.io.Serializable;
import java.util.List;

public class OCRContent implements Serializable {
    private int width;//	识别到的文本范围宽度

    private int height;//识别到的文本范围高度

    private List<OcrResultBean> ocrResult;

    public List<OcrResultBean> getOcrResult() {
        return ocrResult;
    }

    @Override
    public String toString() {
        return "OCRContent{" +
                "width=" + width +
                ", height=" + height +
                ", ocrResult=" + ocrResult +
                '}';
    }

    public static class OcrResultBean implements Serializable {
        private String words;

        private LocationBean location;

        public String getWords() {
            return words;
        }

        @Override
        public String toString() {
            return "OcrResultBean{" +
                    "words='" + words + '\'' +
                    ", location=" + location +
                    '}';
        }

        /**
         * Box of one entry, given as height, width, left and top. None of these has a getter, so
         * they are visible only in toString output.
         */
        public static class LocationBean implements Serializable {
            private int height;
            private int width;
            private int left;
            private int top;

            @Override
            public String toString() {
                return "LocationBean{" +
                        "height=" + height +
                        ", width=" + width +
                        ", left=" + left +
                        ", top=" + top +
                        '}';
            }
        }
    }
}
