/*
 * Tests the flying shooter and its elder variant. The beam must land 80 ticks after the target is
 * locked, with extra damage for the elder on HARD. Attackers take thorns damage depending on the
 * damage source. Target selection takes players and squids only beyond three blocks. Water spawns
 * pass rarely under open sky. Each test builds its own TestWorld, and beam is the shared helper
 * that steps the clock.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShootingFlyerTest {
    /** Ticks until the flyer syncs its target, then 80 more; returns the player's health after 79 and after 80. */
    private static float[] beam(final TestWorld world, final ShootingFlyer flyer) {
        // TestWorld records each entity event as "entity:event", so this waits up to 600 ticks for
        // the flyer to send event 21.
        assertTrue(world.run(600, () -> world.entityEvents.contains(flyer + ":21")));
        world.run(79, () -> false);
        final float before = world.player.getHealth();
        world.tick();
        return new float[] {before, world.player.getHealth()};
    }

    @Test
    void beamHitsTheTarget80TicksAfterLockingOn() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        final ShootingFlyer flyer = world.spawn(MobsExample.SHOOTING_FLYER, 8.5, 61.0, 0.5);
        final float[] health = beam(world, flyer);
        assertEquals(20.0f, health[0]);
        // The beam lands on exactly the 80th tick, 7 damage: 20 to 13.
        assertEquals(13.0f, health[1]);
    }

    @Test
    void elderOnHardAddsFourMagicDamageAndKeepsCloseTargets() {
        final TestWorld world = new TestWorld(Difficulty.HARD);
        final ShootingFlyer elder = world.spawn(MobsExample.ELDER_SHOOTING_FLYER, 8.5, 61.0, 0.5);
        // 20 - 9 = 11, the normal beam's 7 plus 4.
        assertEquals(9.0f, beam(world, elder)[1]);
        final ShootingFlyer flyer = world.spawn(MobsExample.SHOOTING_FLYER, 3.5, 64.0, 0.5);
        // Both flyers now stand at the same spot near the player, so only the flyer type differs
        // between the two goal checks.
        elder.moveTo(3.5, 64.0, 0.5, 0.0f, 0.0f);
        elder.setAttackTarget(world.player);
        flyer.setAttackTarget(world.player);
        assertTrue(new ShootingFlyer.CloseAttackGoal(elder).canContinueToUse());
        assertFalse(new ShootingFlyer.CloseAttackGoal(flyer).canContinueToUse());
    }

    @Test
    void thornsHitLivingAttackersButNotMagicOrExplosions() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        final ShootingFlyer flyer = world.spawn(MobsExample.SHOOTING_FLYER, 8.5, 61.0, 0.5);
        world.player.attack(flyer);
        // The player's melee hit costs it 2 health in thorns, 20 to 18.
        assertEquals(18.0f, world.player.getHealth());
        flyer.hurt(DamageSource.indirectMagic(world.player, world.player), 1.0f);
        flyer.hurt(DamageSource.explosion(world.player), 1.0f);
        // Neither the indirect magic nor the explosion reflects anything: health stays at 18.
        assertEquals(18.0f, world.player.getHealth());
        assertEquals(27.0f, flyer.getHealth());
    }

    @Test
    void targetsOnlyPlayersAndSquidsBeyondThreeBlocks() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        final ShootingFlyer flyer = world.spawn(MobsExample.SHOOTING_FLYER, 7.5, 61.0, 0.5);
        final ShootingFlyer.FlyingTargetPredicate predicate = new ShootingFlyer.FlyingTargetPredicate(flyer);
        final Squid squid = new Squid(new EntityType<>("squid", Squid::new, 0.8f, 0.8f), world);
        // At x 11.5 the squid, like the zombie, is 4 blocks from the flyer at 7.5, beyond the
        // three-block limit.
        squid.moveTo(11.5, 61.0, 0.5, 0.0f, 0.0f);
        final Zombie zombie = EntityType.ZOMBIE.create(world);
        zombie.moveTo(11.5, 61.0, 0.5, 0.0f, 0.0f);
        assertTrue(predicate.test(world.player));
        assertTrue(predicate.test(squid));
        assertFalse(predicate.test(zombie));
        // A null candidate is rejected rather than throwing.
        assertFalse(predicate.test(null));
        world.player.moveTo(8.5, 62.0, 0.5, 0.0f, 0.0f);
        // From 8.5, 62.0 the player is about 1.41 blocks from the flyer (sqrt(1 + 1)), too close
        // to target.
        assertFalse(predicate.test(world.player));
    }

    @Test
    void spawnsOnlyInWaterAndRarelyUnderOpenSky() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        // This stone block above the water spot roofs it, so the next check is not made under open
        // sky.
        world.setBlock(new BlockPos(10, 66, 3), BlockState.STONE);
        final ShootingFlyer flyer = MobsExample.SHOOTING_FLYER.create(world);
        flyer.moveTo(10.5, 61.0, 3.5, 0.0f, 0.0f);
        assertTrue(flyer.checkSpawnRules(world, MobSpawnType.NATURAL) && flyer.checkSpawnObstruction(world));
        flyer.moveTo(0.5, 64.0, 8.5, 0.0f, 0.0f);
        assertFalse(flyer.checkSpawnRules(world, MobSpawnType.NATURAL));
        flyer.moveTo(6.5, 61.0, 0.5, 0.0f, 0.0f);
        int passed = 0;
        // The open-sky check is random, so it is sampled 400 times and must pass at least once and
        // fewer than 60 times, under 15%.
        for (int i = 0; i < 400; ++i) {
            passed += flyer.checkSpawnRules(world, MobSpawnType.NATURAL) ? 1 : 0;
        }
        assertTrue(passed > 0 && passed < 60, passed + " of 400 passed");
    }
}
