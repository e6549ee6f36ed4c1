/* Stand-in for the Tencent photo SDK's Fen2Filter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class Fen2Filter extends BaseFilter {
    public Fen2Filter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
