package edu.nornedor.cis3152.Deadalus.Shaders;

import edu.nornedor.gdiac.graphics.Shader;

/**
 * Mask pass: every sprite is drawn in one flat code colour (u_maskColor) wherever its image has
 * pixels, so the later passes can tell walls, floor, objects and characters apart.
 */
public class MaskShader {
    /** The vertex shader, shared by the three passes */
    static final String VERTEX =
            "attribute vec4 a_position;\n" +
            "attribute vec4 a_color;\n" +
            "attribute vec2 a_texCoord0;\n" +
            "uniform mat4 u_projTrans;\n" +
            "varying vec4 v_color;\n" +
            "varying vec2 v_texCoords;\n" +
            "void main() {\n" +
            "    v_color = a_color;\n" +
            "    v_color.a = v_color.a * (255.0/254.0);\n" +
            "    v_texCoords = a_texCoord0;\n" +
            "    gl_Position = u_projTrans * a_position;\n" +
            "}\n";

    /** The fragment shader header */
    static final String HEADER =
            "#ifdef GL_ES\n" +
            "precision mediump float;\n" +
            "#endif\n";

    /**
     * The output color is always u_maskColor. Only its alpha varies: mask alpha times texture
     * alpha times vertex alpha, so transparent image pixels give alpha 0.
     */
    static final String FRAGMENT = HEADER +
            "varying vec4 v_color;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture;\n" +
            "uniform vec4 u_maskColor;\n" +
            "void main() {\n" +
            "    float alpha = texture2D(u_texture, v_texCoords).a * v_color.a;\n" +
            "    gl_FragColor = vec4(u_maskColor.rgb, u_maskColor.a * alpha);\n" +
            "}\n";

    /** Returns a new mask shader */
    public static Shader createShader() {
        // The shared vertex shader is paired with the mask fragment shader.
        return new Shader(VERTEX, FRAGMENT);
    }
}
