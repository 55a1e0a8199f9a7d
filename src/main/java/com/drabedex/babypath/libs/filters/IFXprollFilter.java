/*
 * A GPUImage filter that gives a cross-processed look. Red and green get an S curve, blue is
 * squeezed into a narrower range, and the corners are darkened. It replaces only the fragment
 * shader.
 */
package com.drabedex.babypath.libs.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 滤镜 曲华: 交叉冲印, 红绿 S 曲线, 蓝色暗部抬高, 四角压暗 (曲线直接在着色器里算, 不用查找图)
 */
public class IFXprollFilter extends GPUImageFilter {

    /**
     * smoothstep(0, 1, x) equals x²(3 − 2x), so 0.25 becomes about 0.16 and 0.75 about 0.84. Blue
     * from 0 to 1 maps to 0.15 to 0.85. At a corner, colour is scaled by about 0.64.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = color.rgb;\n"
            + "    float d = distance(textureCoordinate, vec2(0.5));\n"
            // 红绿 S 曲线, 蓝色压缩
            + "    c.rg = smoothstep(0.0, 1.0, c.rg);\n"
            + "    c.b = c.b * 0.7 + 0.15;\n"
            + "    c *= 1.0 - 0.4 * smoothstep(0.3, 0.8, d);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public IFXprollFilter(Context context) {
        // Alpha passes through unchanged.
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
