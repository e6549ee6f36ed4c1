/* Stand-in for the Tencent photo SDK's TeaMilkFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class TeaMilkFilter extends BaseFilter {
    public TeaMilkFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
