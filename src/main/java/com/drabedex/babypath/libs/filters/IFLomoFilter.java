/*
 * A GPUImage filter that raises contrast and saturation and strongly darkens the corners. It
 * replaces only the fragment shader and keeps the library's pass-through vertex shader.
 */
package com.drabedex.babypath.libs.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 滤镜 岁月: 高对比, 高饱和, 四角明显压暗 (曲线直接在着色器里算, 不用查找图)
 */
public class IFLomoFilter extends GPUImageFilter {

    /**
     * The contrast step spreads values around 0.5, so 0.8 becomes 0.89 and 0.2 becomes 0.11. mix
     * with 1.4 pushes each channel 40% further from the luma. At a corner, smoothstep ≈ 0.98,
     * which scales colour by about 0.41.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = color.rgb;\n"
            + "    float d = distance(textureCoordinate, vec2(0.5));\n"
            // 对比度和饱和度
            + "    c = (c - 0.5) * 1.3 + 0.5;\n"
            + "    float l = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(l), c, 1.4);\n"
            + "    c *= 1.0 - 0.6 * smoothstep(0.25, 0.75, d);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}";

    public IFLomoFilter(Context context) {
        // Alpha passes through unchanged.
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
