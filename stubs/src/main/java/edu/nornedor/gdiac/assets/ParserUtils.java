/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Reads colours from JSON: an array [r,g,b(,a)] (0-1 floats, or 0-255 when a
 * value is above 1), an object {"r":..,"g":..,"b":..(,"a":..)} in 0-1, a hex
 * string "#RRGGBB(AA)", or a libGDX colour name.
 * Anything else (missing, an object, unreadable) gives the default.
 */
package edu.nornedor.gdiac.assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.utils.JsonValue;

public class ParserUtils {
    private ParserUtils() {
    }

    /** A new Color from the value, or a copy of defaultColor */
    public static Color parseColor(JsonValue json, Color defaultColor) {
        Color fallback = defaultColor == null ? null : new Color(defaultColor);
        if (json == null) return fallback;
        try {
            if (json.isArray()) {
                float[] c = {1, 1, 1, 1};
                int n = Math.min(json.size, 4);
                if (n < 3) return fallback;
                boolean bytes = false;
                for (int i = 0; i < n; i++) {
                    c[i] = json.get(i).asFloat();
                    if (c[i] > 1) bytes = true;
                }
                if (bytes) {
                    for (int i = 0; i < n; i++) c[i] /= 255f;
                }
                return new Color(c[0], c[1], c[2], c[3]);
            }
            if (json.isObject() && json.has("r") && json.has("g") && json.has("b")) {
                return new Color(json.getFloat("r"), json.getFloat("g"), json.getFloat("b"), json.getFloat("a", 1));
            }
            if (json.isString()) {
                String s = json.asString().trim();
                Color named = Colors.get(s.toUpperCase());
                if (named != null) return new Color(named);
                if (s.startsWith("#")) s = s.substring(1);
                if (s.length() == 6 || s.length() == 8) {
                    return Color.valueOf(s);
                }
            }
        } catch (RuntimeException e) {
            // not a colour
        }
        return fallback;
    }
}
