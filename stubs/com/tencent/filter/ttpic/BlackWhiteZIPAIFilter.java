/* Stand-in for the Tencent photo SDK's BlackWhiteZIPAIFilter (a GL colour filter): a plain pass-through filter. */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class BlackWhiteZIPAIFilter extends BaseFilter {
    public BlackWhiteZIPAIFilter() {
        super(GLSLRender.FILTER_SHADER_NONE);
    }
}
