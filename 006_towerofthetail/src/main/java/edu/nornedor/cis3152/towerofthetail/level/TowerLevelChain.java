package edu.nornedor.cis3152.towerofthetail.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashSet;
import java.util.Set;

/**
 * Walks {@code nextLevel} from a starting {@code .tmx} (internal path) to get how many playable level
 * files are in the chain. Tutorial maps are excluded from that count.
 */
public final class TowerLevelChain {
    private static final int MAX_MAPS = 256;

    private TowerLevelChain() {
    }

    public static boolean isTutorialMapPath(String mapPath) {
        if (mapPath == null) {
            return false;
        }
        String normalized = mapPath.replace('\\', '/');
        // Any path containing "/tutorial" counts as tutorial, including names that only begin with
        // that word.
        return normalized.contains("/tutorial");
    }

    /**
     * Number of non-tutorial {@code .tmx} files visited, including {@code startMapPath}, until a map has no {@code nextLevel}
     * (or a cycle / error). Tutorial maps in the chain are not counted.
     */
    public static int countFromStart(String startMapPath) {
        if (startMapPath == null || startMapPath.isEmpty()) {
            return 0;
        }
        XmlReader reader = new XmlReader();
        String current = startMapPath.trim();
        int count = 0;
        int steps = 0;
        Set<String> seen = new HashSet<>();
        while (current != null && !current.isEmpty()) {
            // A revisited path means a cycle, so the walk stops and keeps the count so far.
            if (!seen.add(current)) {
                Gdx.app.error("TowerLevelChain", "nextLevel cycle at " + current);
                break;
            }
            // Hard cap against very long chains even without a repeated path.
            if (steps++ >= MAX_MAPS) {
                Gdx.app.error("TowerLevelChain", "nextLevel chain exceeded " + MAX_MAPS);
                break;
            }
            FileHandle file = Gdx.files.internal(current);
            if (!file.exists()) {
                Gdx.app.error("TowerLevelChain", "Missing map file: " + current);
                break;
            }
            // Counted before parsing, so a map that exists but fails to parse still adds one.
            if (!isTutorialMapPath(current)) {
                count++;
            }
            String next;
            try {
                XmlReader.Element root = reader.parse(file);
                next = readNextLevelProperty(root);
            } catch (Exception e) {
                Gdx.app.error("TowerLevelChain", "Failed to parse " + current, e);
                break;
            }
            if (next == null || next.trim().isEmpty()) {
                break;
            }
            current = resolveNextPath(current, next.trim());
        }
        return count;
    }

    private static String readNextLevelProperty(XmlReader.Element mapRoot) {
        XmlReader.Element props = mapRoot.getChildByName("properties");
        if (props == null) {
            return null;
        }
        for (XmlReader.Element prop : props.getChildrenByName("property")) {
            if ("nextLevel".equals(prop.getAttribute("name"))) {
                return prop.getAttribute("value");
            }
        }
        return null;
    }

    /**
     * Resolves a {@code nextLevel} value against the current map's directory unless it already starts with {@code levels/}.
     */
    private static String resolveNextPath(String currentMap, String nextValue) {
        // Values starting with "levels/" are taken as root-relative; others are relative to the
        // current map's folder.
        if (nextValue.startsWith("levels/")) {
            return nextValue;
        }
        int slash = currentMap.lastIndexOf('/');
        if (slash >= 0) {
            return currentMap.substring(0, slash + 1) + nextValue;
        }
        return nextValue;
    }
}
