/* Stand-in for the Tencent photo SDK's BlackWhite4Filter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class BlackWhite4Filter extends BaseFilter {
    public BlackWhite4Filter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
