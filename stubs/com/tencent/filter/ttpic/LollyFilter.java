/* Stand-in for the Tencent photo SDK's LollyFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class LollyFilter extends BaseFilter {
    public LollyFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
