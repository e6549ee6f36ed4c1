/*
 * Stand-in for the Tencent photo SDK's filter parameter (a named shader uniform).
 */
package com.tencent.filter;

public class Param {
    public final String name;

    Param(String name) {
        this.name = name;
    }

    public static class FloatParam extends Param {
        public final float value;

        public FloatParam(String name, float value) {
            super(name);
            this.value = value;
        }
    }
}
