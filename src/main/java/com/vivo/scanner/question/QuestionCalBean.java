/*
 * Holds a parsed question-check result: one data node carrying a detail URL, a rotation angle and
 * a list of areas, each area pairing an integer type with a list of integer coordinates. All
 * classes are Serializable and expose getters only, with no setters or value constructors.
 */
package com.vivo.scanner.question;

import java.io.Serializable;
import java.util.List;

public class QuestionCalBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private List<ExpAreasBean> expAreas;

        private String detailUrl;

        private int rotateAngle;

        public int getRotateAngle() {
            return rotateAngle;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public List<ExpAreasBean> getExpAreas() {
            return expAreas;
        }

        public static class ExpAreasBean implements Serializable {

            private int expType;

            private List<Integer> coordinate;

            public int getExpType() {
                return expType;
            }

            public List<Integer> getCoordinate() {
                return coordinate;
            }

        }

    }

}
