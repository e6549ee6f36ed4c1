/*
 * Builds and runs a fixed chain of GPU filter stages each time ApplyGLSLFilter is called: a
 * histogram stretch on the source texture, a pass-through stage at a smaller scale, a channel
 * stretch, a sharpen, then a saturation stage. The magnitude fields set through setAdjustParam or
 * setParameterDic are read when the chain is built. Only the channel-stretch and sharpen stages
 * are kept in fields, so setAdjustParam can reach them after the chain exists.
 */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;
import com.tencent.filter.HDRHSVFilter;
import com.tencent.filter.HistogramsStrectchFilter;
import com.tencent.filter.Param;

import java.util.Map;

public class HDRHSVVivoMtkFilter extends BaseFilter
{

    float stretechMag = 25.0f;

    float sharpnessMag = 0.3f;

    float saturationMag = 1.25f;

    float min_ratio = 0.001f;

    float max_ratio = 0.999f;

    private BaseFilter sharpenMtk = null;

    private HDRHSVFilter.ChannelStretchFilter stretechMtk = null;

    public HDRHSVVivoMtkFilter()
    {
        super(GLSLRender.FILTER_SHADER_NONE);
    }

    @Override
    public void setAdjustParam(float percent)
    {
        percent = Math.min(percent, 1.f);
        percent = Math.max(percent, 0.f);
        // Percent is clamped to [0,1] first, so 0.5 gives stretechMag 25 and sharpnessMag 0.3, the
        // field defaults, while 1.5 is treated as 1 and gives 50 and 0.6.
        this.stretechMag = 50 * percent;
        this.sharpnessMag = 0.6f * percent;
        // Both stage fields stay null until ApplyGLSLFilter has run once; before that the new
        // values are only stored and are picked up when the chain is built.
        if (stretechMtk != null)
            stretechMtk.updateparam(this.stretechMag);
        if (sharpenMtk != null)
            sharpenMtk.addParam(new Param.FloatParam("sharpness", this.sharpnessMag));
    }

    @Override
    public void setParameterDic(Map<String, Object> pamaDic)
    {
        if (pamaDic.containsKey("stretechMag"))
            this.stretechMag = (Float) pamaDic.get("stretechMag");
        if (pamaDic.containsKey("sharpnessMag"))
            this.sharpnessMag = (Float) pamaDic.get("sharpnessMag");
        if (pamaDic.containsKey("saturationMag"))
            this.saturationMag = (Float) pamaDic.get("saturationMag");
        if (pamaDic.containsKey("percent"))
        {
            // The ratios stay symmetric: a percent of 0.01 gives min_ratio 0.01 and max_ratio
            // 0.99.
            this.min_ratio = (Float) pamaDic.get("percent");
            this.max_ratio = 1.0f - this.min_ratio;
        }
    }

    @Override
    public void ApplyGLSLFilter(boolean OESTextureOutside, final float width, final float height)
    {
        glsl_programID = GLSLRender.FILTER_SHADER_NONE;
        float minSize = Math.min(height, width);
        // The scale keeps the shortest side at about 100 px: for 1080x1920 it is 100/1080, about
        // 0.093, and images already under 100 px keep 1.0.
        scaleFact = Math.min(100.0f / minSize, 1.0f);
        BaseFilter stretchFilter = new HistogramsStrectchFilter(this.min_ratio, this.max_ratio);
        setNextFilter(stretchFilter, new int[]
        { srcTextureIndex });

        BaseFilter overLayFilter = new BaseFilter(GLSLRender.FILTER_SHADER_NONE);
        // The same rule with 400 px, so 1080x1920 gives about 0.37.
        overLayFilter.scaleFact = Math.min(400.0f / minSize, 1.0f);
        stretchFilter.setNextFilter(overLayFilter, null);

        stretechMtk = new HDRHSVFilter.ChannelStretchFilter(overLayFilter.scaleFact);
        stretechMtk.updateparam(this.stretechMag);
        // This stage also receives the texture two slots after srcTextureIndex as an extra input.
        overLayFilter.setNextFilter(stretechMtk, new int[]
        { srcTextureIndex + 2 });

        BaseFilter effectFilter;

        sharpenMtk = new BaseFilter(GLSLRender.VERTEXT_SHADER_SHARPEN, GLSLRender.FILTER_CHANNEL_SHARPEN_FR);
        sharpenMtk.addParam(new Param.FloatParam("sharpness", this.sharpnessMag));
        stretechMtk.setNextFilter(sharpenMtk, null);

        effectFilter = new BaseFilter(GLSLRender.FILTER_CHANNEL_SATURATION);
        effectFilter.addParam(new Param.FloatParam("saturation", this.saturationMag));
        sharpenMtk.setNextFilter(effectFilter, null);

        // The base call runs only after the whole chain has been linked.
        super.ApplyGLSLFilter(OESTextureOutside, width, height);
    }

    @Override
    public boolean isAdjustFilter()
    {
        return true;
    }
}
