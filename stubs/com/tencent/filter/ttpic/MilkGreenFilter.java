/* Stand-in for the Tencent photo SDK's MilkGreenFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class MilkGreenFilter extends BaseFilter {
    public MilkGreenFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
