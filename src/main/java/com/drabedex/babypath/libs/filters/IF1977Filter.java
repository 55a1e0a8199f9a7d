/*
 * A GPUImage filter that fades the picture into a tinted range and lifts red. It replaces only the
 * fragment shader and keeps the library's pass-through vertex shader.
 */
package com.drabedex.babypath.libs.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 滤镜 胶卷: 褪色, 偏粉偏暖 (曲线直接在着色器里算, 不用查找图)
 */
public class IF1977Filter extends GPUImageFilter {

    /**
     * mix sends 0 to (0.1, 0.05, 0.1) and 1 to (1.0, 0.9, 0.95). A red value of 0.5 becomes 0.55,
     * then 0.55 × 1.05 + 0.04 ≈ 0.62. The clamp keeps the boosted red within 1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = color.rgb;\n"
            + "    float d = distance(textureCoordinate, vec2(0.5));\n"
            // 褪色: 压缩明暗范围, 暗部偏紫, 亮部偏粉
            + "    c = mix(vec3(0.1, 0.05, 0.1), vec3(1.0, 0.9, 0.95), c);\n"
            + "    c.r = c.r * 1.05 + 0.04;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public IF1977Filter(Context context) {
        // Alpha passes through unchanged.
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
