/*
 * Spawns an ArmoredMob in a TestWorld and checks its attributes, its eye height and how it rates
 * open and roofed ground. It also shows that the natural spawn rules follow the rating at the
 * mob's current position.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArmoredMobTest {
    @Test
    void attributesEyeHeightAndPreferenceForBrightPlaces() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        final ArmoredMob mob = world.spawn(MobsExample.ARMORED_MOB, 0.5, 64.0, 8.5);
        // One tick lets the level process the spawned mob before its values are read.
        world.tick();
        assertEquals(100.0f, mob.getHealth());
        assertEquals(0.5, mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue());
        assertEquals(50.0, mob.getAttribute(Attributes.ATTACK_DAMAGE).getValue());
        assertEquals(10.44f, mob.getEyeHeight(), 1.0E-5f);
        // By day the open ground rates 0.5 and the roofed corner -0.5; natural spawns need a rating of 0 or more.
        assertEquals(0.5f, mob.getWalkTargetValue(new BlockPos(0, 64, 8), world));
        assertEquals(-0.5f, mob.getWalkTargetValue(new BlockPos(-13, 64, -13), world));
        assertTrue(mob.checkSpawnRules(world, MobSpawnType.NATURAL));
        // Moving the mob under the roof makes the same check fail, since it uses the mob's
        // position.
        mob.moveTo(-12.5, 64.0, -12.5, 0.0f, 0.0f);
        assertFalse(mob.checkSpawnRules(world, MobSpawnType.NATURAL));
    }
}
