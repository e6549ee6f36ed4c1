/*
 * Stand-in for the Tencent photo SDK's BaseFilter (a GL shader filter in a chain): the filters work
 * on pixels instead of GL textures. A texture id is a com.tencent.view.Photo's; RenderProcess runs
 * the chain (this filter, then each next one) over the source's pixels and writes the destination.
 * The shader ids of GLSLRender name the work: none copies, sharpen is an unsharp mask by the
 * "sharpness" parameter, saturation scales colour away from grey by "saturation".
 */
package com.tencent.filter;

import com.tencent.view.Photo;

import java.util.HashMap;
import java.util.Map;

public class BaseFilter {
    public int glsl_programID;
    public float scaleFact = 1.0f;
    public int srcTextureIndex = 0;
    private final Map<String, Param> params = new HashMap<>();
    private BaseFilter nextFilter;

    public BaseFilter(int fragmentShader) {
        this(GLSLRender.FILTER_SHADER_NONE, fragmentShader);
    }

    public BaseFilter(int vertexShader, int fragmentShader) {
        glsl_programID = fragmentShader;
    }

    public void setAdjustParam(float percent) {
    }

    public void setParameterDic(Map<String, Object> parameterDic) {
    }

    public boolean isAdjustFilter() {
        return false;
    }

    public void addParam(Param param) {
        params.put(param.name, param);
    }

    /** The texture indices say which earlier outputs the next filter reads; here it reads this one's. */
    public void setNextFilter(BaseFilter next, int[] textureIndices) {
        nextFilter = next;
    }

    /** Builds the GL programs of the chain; the pixel filters have none to build. */
    public void ApplyGLSLFilter(boolean oesTextureOutside, float width, float height) {
    }

    public void RenderProcess(int srcTexture, int width, int height, int dstTexture, double time, Frame frame) {
        int[] px = Photo.forTexture(srcTexture).pixels(width, height);
        for (BaseFilter filter = this; filter != null; filter = filter.nextFilter) {
            filter.apply(px, width, height);
        }
        Photo.forTexture(dstTexture).setPixels(px, width, height);
    }

    /** Frees the chain's GL programs: here, the chain itself. */
    public void ClearGLSL() {
        nextFilter = null;
    }

    protected void apply(int[] px, int width, int height) {
        if (glsl_programID == GLSLRender.FILTER_CHANNEL_SHARPEN_FR) {
            sharpen(px, width, height, floatParam("sharpness", 0f));
        } else if (glsl_programID == GLSLRender.FILTER_CHANNEL_SATURATION) {
            float saturation = floatParam("saturation", 1f);
            for (int i = 0; i < px.length; i++) {
                int p = px[i];
                float grey = luminance(p);
                px[i] = (p & 0xff000000) | clamp(grey + (((p >> 16) & 0xff) - grey) * saturation) << 16
                        | clamp(grey + (((p >> 8) & 0xff) - grey) * saturation) << 8 | clamp(grey + ((p & 0xff) - grey) * saturation);
            }
        }
    }

    private float floatParam(String name, float fallback) {
        Param param = params.get(name);
        return param instanceof Param.FloatParam ? ((Param.FloatParam) param).value : fallback;
    }

    private static void sharpen(int[] px, int width, int height, float amount) {
        int[] src = px.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int out = src[y * width + x] & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int sum = 0, n = 0;
                    for (int dy = Math.max(0, y - 1); dy <= Math.min(height - 1, y + 1); dy++) {
                        for (int dx = Math.max(0, x - 1); dx <= Math.min(width - 1, x + 1); dx++) {
                            sum += (src[dy * width + dx] >> shift) & 0xff;
                            n++;
                        }
                    }
                    int v = (src[y * width + x] >> shift) & 0xff;
                    out |= clamp(v + (v - sum / (float) n) * amount) << shift;
                }
                px[y * width + x] = out;
            }
        }
    }

    static float luminance(int p) {
        return 0.299f * ((p >> 16) & 0xff) + 0.587f * ((p >> 8) & 0xff) + 0.114f * (p & 0xff);
    }

    static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
