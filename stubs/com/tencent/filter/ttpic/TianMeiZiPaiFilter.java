/* Stand-in for the Tencent photo SDK's TianMeiZiPaiFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class TianMeiZiPaiFilter extends BaseFilter {
    public TianMeiZiPaiFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
