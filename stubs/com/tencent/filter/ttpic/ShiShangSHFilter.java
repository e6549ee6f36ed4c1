/* Stand-in for the Tencent photo SDK's ShiShangSHFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class ShiShangSHFilter extends BaseFilter {
    public ShiShangSHFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }

    public ShiShangSHFilter(int style) {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
