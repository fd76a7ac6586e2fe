/*
 * Tests a mob from the example's registry, each test in a fresh TestWorld. They cover a hit that
 * gives hunger depending on difficulty and the mob's held item, conversion into a plain zombie
 * after time under water, and spawn checks that differ between natural and spawner spawns.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PoisonMobTest {
    @Test
    void unarmedHitOnHardGivesHungerFor280Ticks() {
        final TestWorld world = new TestWorld(Difficulty.HARD);
        world.spawn(MobsExample.POISON_MOB, 0.5, 64.0, -5.5);
        assertTrue(world.run(400, () -> world.player.hasEffect(MobEffects.HUNGER)));
        assertEquals(17.0f, world.player.getHealth());
        // The third argument makes this the double overload with a tolerance of 1, so any duration
        // from 279 to 281 passes.
        assertEquals(280, world.player.getEffect(MobEffects.HUNGER).getDuration(), 1);
    }

    @Test
    void hungerIsTruncatedBelowOneAndNeedsAnEmptyHand() {
        final TestWorld world = new TestWorld(Difficulty.EASY);
        final PoisonMob mob = world.spawn(MobsExample.POISON_MOB, 2.5, 64.0, 2.5);
        assertTrue(mob.doHurtTarget(world.player));
        // On EASY the effect is still applied, but with its duration truncated to 0.
        assertEquals(0, world.player.getEffect(MobEffects.HUNGER).getDuration());
        final Player other = new Player(world, "other");
        // Difficulty is raised before the sword is equipped, so the missing hunger on the second
        // target can only come from the full hand.
        world.setDifficulty(Difficulty.HARD);
        mob.setMainHandItem(new ItemStack("iron_sword", 1));
        assertTrue(mob.doHurtTarget(other));
        assertFalse(other.hasEffect(MobEffects.HUNGER));
    }

    @Test
    void becomesAZombieAfter300TicksUnderWater() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        final PoisonMob mob = world.spawn(MobsExample.POISON_MOB, 7.5, 61.0, 0.5);
        // Nothing is checked during these 250 ticks; the mob must still exist afterwards and be
        // gone within the next 100, so conversion falls between tick 250 and tick 350.
        world.run(250, () -> false);
        assertFalse(mob.isRemoved());
        assertTrue(world.run(100, mob::isRemoved));
        // Exactly one level event of type 1041 must be recorded, so the conversion is announced
        // once.
        assertEquals(1, world.levelEvents.stream().filter(event -> event == 1041).count());
        final Zombie zombie = world.getEntitiesOfClass(Zombie.class, mob.getBoundingBox().inflate(0.1)).get(0);
        // assertSame on the class rejects any subclass of Zombie.
        assertSame(Zombie.class, zombie.getClass());
    }

    @Test
    void naturalSpawnsNeedOpenSkySpawnersDoNot() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        world.setDayTime(18000L);
        // Created but not spawned, so only the spawn checks are exercised.
        final PoisonMob mob = MobsExample.POISON_MOB.create(world);
        mob.moveTo(0.5, 64.0, 8.5, 0.0f, 0.0f);
        assertTrue(mob.checkSpawnRules(world, MobSpawnType.NATURAL));
        mob.moveTo(-12.5, 64.0, -12.5, 0.0f, 0.0f);
        assertFalse(mob.checkSpawnRules(world, MobSpawnType.NATURAL));
        assertTrue(mob.checkSpawnRules(world, MobSpawnType.SPAWNER));
    }
}
