/* Stand-in for the Tencent photo SDK's PtuShiGuangRenFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class PtuShiGuangRenFilter extends BaseFilter {
    public PtuShiGuangRenFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
