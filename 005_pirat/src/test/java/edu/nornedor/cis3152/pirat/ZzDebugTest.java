package edu.nornedor.cis3152.pirat;
import com.badlogic.gdx.graphics.Color;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import java.util.*;
import org.junit.jupiter.api.Test;
@SuppressWarnings("unchecked")
class ZzDebugTest extends Harness {
    @Test void dbg() {
        GameplayController gc = hold(startLevel(1));
        place(gc, 35.6f, 1.45f, true);
        step(gc, 15);
        run(() -> {
            ObstacleSprite d = ((List<ObstacleSprite>) field(gc, "sprites")).stream().filter(s -> "dplatform".equals(s.getName())).findFirst().get();
            Color c = new Color(); Color.abgr8888ToColor(c, d.getMesh().vertices.get(2));
            System.out.println("DBG color " + c + " targets " + rat(gc).getChewTargets(edu.nornedor.cis3152.pirat.entity_object.Ratticus.ChewDirection.FORWARD) + " hl " + field(gc, "highlightedChewables") + " verts " + d.getMesh().vertexCount());
        });
    }
}
