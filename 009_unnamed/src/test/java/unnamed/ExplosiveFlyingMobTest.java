/*
 * Tests ExplosiveFlyingMob in a TestWorld: the timing of its fireball attack, read from the level
 * events it sends; the saving and loading of ExplosionPower and how that power passes to its
 * fireballs; death from a fireball a player returns, compared with ordinary fireball damage; and
 * removal on peaceful.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExplosiveFlyingMobTest {
    @Test
    void firesAfterItsWindUpThenCoolsDown() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        // A wide floor keeps the wandering mob in sight of the player.
        for (int x = -64; x <= 64; ++x) {
            for (int z = -64; z <= 64; ++z) {
                if (world.getBlockState(new BlockPos(x, 63, z)) == BlockState.AIR) {
                    world.setBlock(new BlockPos(x, 63, z), BlockState.STONE);
                }
            }
        }
        // The player must survive 80 ticks of fireballs for the whole cycle to be observed.
        world.player.setInvulnerable(true);
        final ExplosiveFlyingMob mob = world.spawn(MobsExample.EXPLOSIVE_FLYING_MOB, 0.5, 66.0, -8.5);
        // The target is set directly, so the attack does not depend on the mob finding the player
        // itself.
        mob.setAttackTarget(world.player);
        final List<Long> times = new ArrayList<>();
        for (int i = 0; i < 80; ++i) {
            world.tick();
            // Each tick that adds a level event records the current game time. With the events at
            // 10, 20, 70 and 80, no tick adds two.
            if (times.size() < world.levelEvents.size()) {
                times.add(world.getGameTime());
                // At the second event the fireball has just been fired and is still near the mob.
                if (times.size() == 2) {
                    final List<LargeFireball> fireballs = world.getEntitiesOfClass(LargeFireball.class, mob.getBoundingBox().inflate(8.0));
                    assertEquals(1, fireballs.size());
                    assertEquals(mob, fireballs.get(0).getOwner());
                }
            }
        }
        // The two events repeat after a pause: a wind-up and a shot, then a cooldown, then the
        // same pair again.
        assertEquals(List.of(1015, 1016, 1015, 1016), world.levelEvents);
        // The gaps are 10 ticks from wind-up to shot and 50 ticks from the first shot to the next
        // wind-up.
        assertEquals(List.of(10L, 20L, 70L, 80L), times);
    }

    @Test
    void explosionPowerIsSavedLoadedAndGivenToFireballs() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        final ExplosiveFlyingMob mob = MobsExample.EXPLOSIVE_FLYING_MOB.create(world);
        final CompoundTag tag = mob.saveWithoutId(new CompoundTag());
        assertEquals(1, tag.getInt("ExplosionPower"));
        tag.putInt("ExplosionPower", 3);
        final ExplosiveFlyingMob loaded = MobsExample.EXPLOSIVE_FLYING_MOB.create(world);
        loaded.load(tag);
        assertEquals(3, loaded.saveWithoutId(new CompoundTag()).getInt("ExplosionPower"));
        // The goal is started and ticked by hand, with no level tick, so only it acts.
        final ExplosiveFlyingMob.FireballAttackGoal goal = new ExplosiveFlyingMob.FireballAttackGoal(loaded);
        loaded.moveTo(0.5, 66.0, 14.5, 180.0f, 0.0f);
        loaded.setAttackTarget(world.player);
        goal.start();
        // Twenty goal ticks are enough for one fireball to be fired.
        for (int i = 0; i < 20; ++i) {
            goal.tick();
        }
        assertEquals(3, world.getEntitiesOfClass(LargeFireball.class, loaded.getBoundingBox().inflate(8.0)).get(0).explosionPower);
        final ExplosiveFlyingMob absent = MobsExample.EXPLOSIVE_FLYING_MOB.create(world);
        // A tag without ExplosionPower leaves the default power of 1.
        absent.load(new CompoundTag());
        assertEquals(1, absent.getExplosionPower());
    }

    @Test
    void aFireballReturnedByAPlayerKillsItOthersHurtAsUsual() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        final ExplosiveFlyingMob mob = world.spawn(MobsExample.EXPLOSIVE_FLYING_MOB, 0.5, 66.0, 14.5);
        // The fireball belongs to the mob; it is placed between the mob at z 14.5 and the player.
        final LargeFireball fireball = new LargeFireball(world, mob, 0.0, 0.0, -1.0);
        fireball.setPos(0.5, 67.5, 8.5);
        world.addFreshEntity(fireball);
        TestWorld.aim(world.player, fireball, mob);
        // The player's hit turns the fireball back toward the mob, which must die within 40 ticks.
        assertTrue(world.player.attack(fireball));
        assertTrue(world.run(40, () -> !mob.isAlive()));
        final ExplosiveFlyingMob other = world.spawn(MobsExample.EXPLOSIVE_FLYING_MOB, 0.5, 66.0, -10.5);
        final Zombie zombie = EntityType.ZOMBIE.create(world);
        // A fireball owned by a zombie does ordinary damage: 6 takes the mob from 10 to 4.
        assertTrue(other.hurt(DamageSource.fireball(new LargeFireball(world, zombie, 0.0, 0.0, 1.0), zombie), 6.0f));
        assertEquals(4.0f, other.getHealth());
    }

    @Test
    void removesItselfOnPeaceful() {
        final TestWorld world = new TestWorld(Difficulty.NORMAL);
        final ExplosiveFlyingMob mob = world.spawn(MobsExample.EXPLOSIVE_FLYING_MOB, 0.5, 66.0, 14.5);
        // A tick on normal difficulty leaves the mob in place; only the tick after switching to
        // peaceful removes it.
        world.tick();
        assertFalse(mob.isRemoved());
        world.setDifficulty(Difficulty.PEACEFUL);
        world.tick();
        assertTrue(mob.isRemoved());
    }
}
