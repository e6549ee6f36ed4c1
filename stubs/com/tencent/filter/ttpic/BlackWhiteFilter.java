/* Stand-in for the Tencent photo SDK's BlackWhiteFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class BlackWhiteFilter extends BaseFilter {
    public BlackWhiteFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
