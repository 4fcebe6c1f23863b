package edu.nornedor.cis3152.Deadalus.Shaders;

import edu.nornedor.gdiac.graphics.Shader;

/**
 * Scene pass for characters and other sprites. A sprite is lit by the light map (u_light) at its
 * feet (u_feetPos, in screen UV) or, without feet (-1,-1), at each pixel. Pixels where the mask
 * (u_mask) shows a wall drawn in front of the sprite are dropped. u_flashing turns the sprite white.
 */
public class SceneShader {
    /**
     * Fragments are discarded only where the mask is opaque with red above 0.5, green below 0.5
     * and blue below 0.05, so the mask colors must stay inside these thresholds. The mask is read
     * at gl_FragCoord / u_resolution, so u_resolution must be the pixel size of the target:
     * (512,288) over 1024x576 gives (0.5,0.5). Only x of u_feetPos is tested. An unlit pixel still
     * gets 0.2. Flashing keeps the sprite's alpha, so its outline stays.
     */
    static final String FRAGMENT = MaskShader.HEADER +
            "varying vec4 v_color;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture;\n" +
            "uniform sampler2D u_mask;\n" +
            "uniform sampler2D u_light;\n" +
            "uniform vec2 u_resolution;\n" +
            "uniform vec2 u_feetPos;\n" +
            "uniform int u_flashing;\n" +
            "const float AMBIENT = 0.2;\n" +
            "void main() {\n" +
            "    vec2 screen = gl_FragCoord.xy / u_resolution;\n" +
            "    vec4 mask = texture2D(u_mask, screen);\n" +
            "    if (mask.a > 0.5 && mask.r > 0.5 && mask.g < 0.5 && mask.b < 0.05) {\n" +
            "        discard;\n" +
            "    }\n" +
            "    vec4 color = texture2D(u_texture, v_texCoords) * v_color;\n" +
            "    vec2 at = u_feetPos.x < 0.0 ? screen : u_feetPos;\n" +
            "    vec3 light = clamp(texture2D(u_light, at).rgb + AMBIENT, 0.0, 1.0);\n" +
            "    vec3 rgb = color.rgb * light;\n" +
            "    if (u_flashing == 1) {\n" +
            "        rgb = vec3(1.0);\n" +
            "    }\n" +
            "    gl_FragColor = vec4(rgb, color.a);\n" +
            "}\n";

    /** Returns a new scene shader */
    public static Shader createShader() {
        // The shared vertex shader is paired with the scene fragment shader.
        return new Shader(MaskShader.VERTEX, FRAGMENT);
    }
}
