/* Stand-in for the Tencent photo SDK's PtuShiShang2RenFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class PtuShiShang2RenFilter extends BaseFilter {
    public PtuShiShang2RenFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
