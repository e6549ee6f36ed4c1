/* Stand-in for the Tencent photo SDK's NextDoorFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class NextDoorFilter extends BaseFilter {
    public NextDoorFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
