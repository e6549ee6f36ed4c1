/* Stand-in for the Tencent photo SDK's NaichaFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class NaichaFilter extends BaseFilter {
    public NaichaFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
