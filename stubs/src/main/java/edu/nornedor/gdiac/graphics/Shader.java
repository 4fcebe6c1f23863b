/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A shader is a libGDX ShaderProgram compiled from vertex and fragment source.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class Shader extends ShaderProgram {
    public Shader(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
