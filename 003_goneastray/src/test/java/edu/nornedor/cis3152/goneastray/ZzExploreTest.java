package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import edu.nornedor.cis3152.goneastray.level.obstacles.CheckpointModel;
import org.junit.jupiter.api.Test;

class ZzExploreTest {
    @Test
    void explore() throws Exception {
        Harness.run(() -> {
            int lvl = Integer.getInteger("lvl", 1);
            Play p = new Play(lvl);
            boolean verbose = Boolean.getBoolean("verbose");
            for (String script : System.getProperty("script", "").split(";")) {
                p.exit = null;
                p.load(lvl);
                p.skipIntro();
                StringBuilder out = new StringBuilder(script + " =>");
                int deaths = 0;
                Vector2 last = p.laika().getObstacle().getPosition();
                for (String step : script.split(",")) {
                    if (step.isEmpty()) continue;
                    char c = step.charAt(0);
                    int n = Integer.parseInt(step.substring(1));
                    int key = c == 'J' ? Input.Keys.SPACE : c == 'L' ? Input.Keys.LEFT : c == 'R' ? Input.Keys.RIGHT : -1;
                    for (int i = 0; i < n; i++) {
                        if (key >= 0) Harness.keys.add(key);
                        p.frames(1);
                        Vector2 now = p.laika().getObstacle().getPosition();
                        if (now.dst(last) > 1.5f) deaths++;
                        last = now;
                        if (verbose && i % 10 == 9) {
                            System.out.printf("   %s f%d %.2f %.2f planet %.2f%n", step, i, now.x, now.y, p.model().planet.getAngle());
                            for (var g : p.model().gravityObstacles) {
                                var b = g.getObstacle().getBody();
                                System.out.printf("      plat %.2f %.2f ang %.2f awake %b type %s%n", b.getPosition().x, b.getPosition().y, b.getAngle(), b.isAwake(), b.getType());
                            }
                        }
                    }
                    Harness.keys.clear();
                    var o = p.laika().getObstacle();
                    CheckpointModel cp = Play.get(p.scene, "currcheckpoint");
                    out.append(String.format(" | %s:(%.2f,%.2f)%s cp%s scrap%s d%d x%s", step, o.getX(), o.getY(),
                        p.laika().isGrounded() ? "G" : "", cp == null ? "-" : "" + cp.number,
                        p.model().scrap == null ? "0" : "" + p.model().scrap.size(), deaths, p.exit));
                }
                System.out.println(out);
            }
        });
    }
}
