/*
 * A GPUImage filter that brightens the midtones, warms the colour a little and darkens the corners
 * slightly. It replaces only the fragment shader and keeps the library's pass-through vertex
 * shader.
 */
package com.drabedex.babypath.libs.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 滤镜 素白: 提亮, 略暖, 四角轻微压暗 (曲线直接在着色器里算, 不用查找图)
 */
public class IFAmaroFilter extends GPUImageFilter {

    /**
     * pow with 0.8 lifts the midtones: 0.5 becomes about 0.57. The channel factors add red and cut
     * blue. The corner factor is 1 at the centre and about 0.80 at a corner, where d ≈ 0.707 gives
     * smoothstep ≈ 0.80.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = color.rgb;\n"
            + "    float d = distance(textureCoordinate, vec2(0.5));\n"
            // 提亮
            + "    c = pow(c, vec3(0.8));\n"
            + "    c *= vec3(1.03, 1.0, 0.94);\n"
            + "    c *= 1.0 - 0.25 * smoothstep(0.35, 0.85, d);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public IFAmaroFilter(Context context) {
        // Alpha passes through unchanged.
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
