/*
 * Data holder for one OCR response: language, direction, time, success flag and a list of
 * recognised lines. Each line carries frame corners as "x,y" strings, a colour, a background, a
 * text height and content. Setting the result also decides whether lines should be shown as
 * groups, judging by how steep the top edges of the first and last lines are.
 */
package com.evrovan.photo_online.bean;

import android.graphics.Point;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class OcrBean {

    private String lang;
    private int direction;
    private String ocr_time;
    private int success;
    private List<ResultBean> result;
    /**
     * Starts true and can only be turned off, by setResult.
     */
    private boolean isShowGroup = true;

    public boolean isNeedShowGroup(){
        return isShowGroup;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getOcr_time() {
        return ocr_time;
    }

    public void setOcr_time(String ocr_time) {
        this.ocr_time = ocr_time;
    }

    /**
     * Only the value 1 counts as success.
     */
    public boolean isSuccess() {
        if (success == 1){
            return true;
        }else {
            return false;
        }
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * A frame's slope is |dy/dx| between its first two corners, taken only when it parses into at
     * least four points; otherwise it counts as 0. Grouping is turned off when the mean of the
     * first and last slopes exceeds 0.2: slopes of 0.1 and 0.4 average 0.25, which turns it off.
     * Equal x values give an infinite slope, which also turns it off.
     */
    public void setResult(List<ResultBean> result) {
        this.result = result;
        float firstX = 0;
        float lastX = 0;
        if (result != null && result.size() > 0) {
            ArrayList<Point> first = parsePoint(result.get(0).getFrame());
            if(first.size()>3){
                Point one = first.get(0);
                Point two = first.get(1);
                firstX = Math.abs(((float) one.y - two.y) / ((float) one.x - two.x));
            }
            ArrayList<Point> last = parsePoint(result.get(result.size() - 1).getFrame());
            if(last.size()>3){
                Point one = last.get(0);
                Point two = last.get(1);
                lastX = Math.abs(((float) one.y - two.y) / ((float) one.x - two.x));
            }
        }
        float x = (firstX+lastX)/2.0f;
        if ( x> 0.2){
            isShowGroup = false;
        }
    }

    public String getAllTextHeight(){
        StringBuilder builder = new StringBuilder();
        // Needs a non-null result list; each height is followed by a space.
        for (int index = 0; index < result.size(); index++) {
            builder.append(result.get(index).getTextHeight());
            builder.append(" ");
        }
        return builder.toString();
    }

    @NonNull
    private ArrayList<Point> parsePoint(List<String> frame) {
        String[] split;
        int x;
        int y;
        ArrayList<Point> list = new ArrayList<>(4);
        if (frame == null) {
            return list;
        }
        for (int j = 0; j < frame.size(); j++) {
            split = frame.get(j).split(",");
            x = Integer.valueOf(split[0]);
            y = Integer.valueOf(split[1]);
            list.add(new Point(x, y));
        }
        return list;
    }


    /**
     * One recognised line as it arrives in the response.
     */
    public static class ResultBean {
        private int textHeight;
        private String textcolor;
        private String prob;
        private String background;
        private String content;
        private List<String> frame;

        public int getTextHeight() {
            return textHeight;
        }

        public void setTextHeight(int textHeight) {
            this.textHeight = textHeight;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTextcolor() {
            return textcolor;
        }

        public void setTextcolor(String textcolor) {
            this.textcolor = textcolor;
        }

        public String getProb() {
            return prob;
        }

        public void setProb(String prob) {
            this.prob = prob;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public List<String> getFrame() {
            return frame;
        }

        public void setFrame(List<String> frame) {
            this.frame = frame;
        }

        @NonNull
        public int[] parsePointToArray() {
            List<String> frame = this.frame;
            int[] floats = new int[8];
            String[] split;
            int x;
            int y;
            if (frame == null) {
                return floats;
            }
            for (int j = 0; j < frame.size(); j++) {
                split = frame.get(j).split(",");
                x = Integer.valueOf(split[0]);
                y = Integer.valueOf(split[1]);
                floats[j * 2] = x;
                floats[j * 2 + 1] = y;
            }
            return floats;
        }
    }
}
