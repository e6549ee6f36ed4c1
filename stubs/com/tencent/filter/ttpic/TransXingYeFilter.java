/* Stand-in for the Tencent photo SDK's TransXingYeFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class TransXingYeFilter extends BaseFilter {
    public TransXingYeFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
