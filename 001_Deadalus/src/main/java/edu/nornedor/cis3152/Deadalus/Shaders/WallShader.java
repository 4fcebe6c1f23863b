package edu.nornedor.cis3152.Deadalus.Shaders;

import edu.nornedor.gdiac.graphics.Shader;

/**
 * Wall pass: the floor, walls and objects (u_texture) are lit by the light map (u_light). Wall
 * pixels of the mask (u_mask) keep a little more light so the maze stays readable in the dark.
 */
public class WallShader {
    /**
     * Both maps are read at the sprite's own texture coordinates, so they must be aligned with
     * u_texture. Unlike the scene pass, the wall test ignores blue. An unlit wall pixel gets 0.3,
     * while unlit floor gets 0.2.
     */
    static final String FRAGMENT = MaskShader.HEADER +
            "varying vec4 v_color;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture;\n" +
            "uniform sampler2D u_mask;\n" +
            "uniform sampler2D u_light;\n" +
            "const float AMBIENT = 0.2;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(u_texture, v_texCoords) * v_color;\n" +
            "    vec4 mask = texture2D(u_mask, v_texCoords);\n" +
            "    float wall = step(0.5, mask.r) * (1.0 - step(0.5, mask.g)) * mask.a;\n" +
            "    vec3 light = clamp(texture2D(u_light, v_texCoords).rgb + AMBIENT + 0.1 * wall, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(color.rgb * light, color.a);\n" +
            "}\n";

    /** Returns a new wall shader */
    public static Shader createShader() {
        // The shared vertex shader is paired with the wall fragment shader.
        return new Shader(MaskShader.VERTEX, FRAGMENT);
    }
}
