/*
 * Registers one EntityType for each mob, then runs one scenario per mob, each in a new World, and
 * prints what happens. World extends Level: it lays out fixed terrain and a player, and it
 * overrides the callbacks the mobs use to report events, sounds and explosions, so that each one
 * prints a line stamped with the game time. Scenarios advance the level with run, which ticks
 * until a condition holds or a tick limit is reached.
 */
package unnamed;

/**
 * Example: plays the game's part for the four mobs on the stand-in host (stubs/game-entities). It registers an
 * EntityType per mob, builds a level with stone ground, a pool, a roofed corner and a player, spawns each mob in
 * a fresh level, ticks it and prints what the mob does.
 */
public final class MobsExample {
    static final EntityType<ArmoredMob> ARMORED_MOB = new EntityType<>("armored_mob", ArmoredMob::new, 3.6f, 12.0f);
    static final EntityType<PoisonMob> POISON_MOB = new EntityType<>("poison_mob", PoisonMob::new, 0.6f, 1.95f);
    static final EntityType<ShootingFlyer> SHOOTING_FLYER = new EntityType<>("shooting_flyer", ShootingFlyer::new, 0.85f, 0.85f);
    static final EntityType<ElderShootingFlyer> ELDER_SHOOTING_FLYER = new EntityType<>("elder_shooting_flyer", ElderShootingFlyer::new, 2.0f, 2.0f);
    static final EntityType<ExplosiveFlyingMob> EXPLOSIVE_FLYING_MOB = new EntityType<>("explosive_flying_mob", ExplosiveFlyingMob::new, 4.0f, 4.0f);

    private MobsExample() {
    }

    /**
     * Stone ground (y 60 to 63) from -16 to 16 with a pool of water (y 61 to 63) at x 4..11, z -4..4; a stone
     * roof at y 70 over x, z -16..-10; the player at (2.5, 64, 0.5) by the pool. It prints what the mobs send to the clients.
     */
    static class World extends Level {
        final Player player;

        World(final Difficulty difficulty) {
            super(false);
            this.setDifficulty(difficulty);
            for (int x = -16; x <= 16; ++x) {
                for (int z = -16; z <= 16; ++z) {
                    // The pool covers x 4..11 and z -4..4 inside the 33 × 33 stone square.
                    final boolean pool = x >= 4 && x <= 11 && z >= -4 && z <= 4;
                    for (int y = 60; y <= 63; ++y) {
                        // The layer at y 60 stays stone under the pool, so water fills only y
                        // 61..63.
                        this.setBlock(new BlockPos(x, y, z), pool && y > 60 ? BlockState.WATER : BlockState.STONE);
                    }
                    // The roof covers only x and z from -16 to -10, which gives a shaded corner
                    // for comparing walk-target values.
                    if (x <= -10 && z <= -10) {
                        this.setBlock(new BlockPos(x, 70, z), BlockState.STONE);
                    }
                }
            }
            // This anonymous subclass prints each hurt that lands, with the damage and the
            // remaining health. broadcastEntityEvent skips the player's hurt event so that the
            // hurt is not printed twice.
            this.player = new Player(this, "player") {
                @Override
                public boolean hurt(final DamageSource source, final float amount) {
                    final boolean hurt = super.hurt(source, amount);
                    if (hurt) {
                        World.this.say("player takes " + amount + " damage (" + source + "), health " + this.getHealth());
                    }
                    return hurt;
                }
            };
            // y 64 is just above the top stone layer, at y 63.
            this.player.moveTo(2.5, 64.0, 0.5, 0.0f, 0.0f);
            this.addFreshEntity(this.player);
        }

        void say(final String text) {
            System.out.printf("  %4d  %s%n", this.getGameTime(), text);
        }

        <T extends Mob> T spawn(final EntityType<T> type, final double x, final double y, final double z) {
            final T mob = type.create(this);
            mob.moveTo(x, y, z, 0.0f, 0.0f);
            this.say("spawn " + mob + " at " + new BlockPos(mob) + ": natural spawn rules " + (mob.checkSpawnRules(this, MobSpawnType.NATURAL) ? "pass" : "fail"));
            this.addFreshEntity(mob);
            return mob;
        }

        @Override
        public boolean addFreshEntity(final Entity entity) {
            // Since && binds tighter than ||, this prints every LargeFireball and every Zombie
            // that is not a PoisonMob.
            if (entity instanceof LargeFireball || entity instanceof Zombie && !(entity instanceof PoisonMob)) {
                this.say(entity + " appears at " + new BlockPos(entity));
            }
            return super.addFreshEntity(entity);
        }

        @Override
        public void levelEvent(final Player except, final int type, final BlockPos pos, final int data) {
            this.say("level event " + type + " at " + pos);
        }

        @Override
        public void broadcastEntityEvent(final Entity entity, final byte event) {
            // Event 2 is printed as a hurt with health for every entity but the player. All other
            // events are printed as well, with event 3 shown as a death.
            if (event == 2 && entity != this.player) {
                this.say(entity + " is hurt, health " + ((LivingEntity)entity).getHealth());
            }
            else if (event != 2) {
                this.say(entity + (event == 3 ? " dies" : " sends entity event " + event));
            }
        }

        @Override
        public void playSound(final Player except, final double x, final double y, final double z, final SoundEvent sound, final SoundSource source, final float volume, final float pitch) {
            this.say("sound " + sound);
        }

        @Override
        public void explode(final Entity causer, final double x, final double y, final double z, final float power) {
            this.say("explosion of power " + power + " at " + new BlockPos(x, y, z));
            // The super call keeps the explosion itself; this override only adds the printout.
            super.explode(causer, x, y, z, power);
        }

        /**
         * The condition is tested after each tick. The method returns true as soon as it holds and
         * false if all the ticks run out first.
         */
        boolean run(final int ticks, final java.util.function.BooleanSupplier done) {
            for (int i = 0; i < ticks; ++i) {
                this.tick();
                if (done.getAsBoolean()) {
                    return true;
                }
            }
            return false;
        }
    }

    public static void main(final String[] args) {
        System.out.println("ArmoredMob, by day:");
        World world = new World(Difficulty.NORMAL);
        final ArmoredMob armored = world.spawn(ARMORED_MOB, 0.5, 64.0, 8.5);
        world.say(armored + ": max health " + armored.getMaxHealth() + ", speed " + armored.getAttribute(Attributes.MOVEMENT_SPEED).getValue() + ", attack damage " + armored.getAttribute(Attributes.ATTACK_DAMAGE).getValue() + ", eye height " + armored.getEyeHeight());
        final BlockPos roofed = new BlockPos(-13, 64, -13);
        // ArmoredMobTest expects 0.5 for open ground and -0.5 under the roof by day.
        world.say(armored + " rates the open ground " + armored.getWalkTargetValue(new BlockPos(armored), world) + " and the roofed corner " + armored.getWalkTargetValue(roofed, world));
        // A second mob in the roofed corner shows its natural spawn rules failing there.
        world.spawn(ARMORED_MOB, -12.5, 64.0, -12.5);
        // The condition is always false, so all 40 ticks run.
        world.run(40, () -> false);
        world.say(armored + " stands at " + new BlockPos(armored) + " (it has no goals)");

        System.out.println("PoisonMob, on hard, by day:");
        world = new World(Difficulty.HARD);
        final PoisonMob poison = world.spawn(POISON_MOB, 0.5, 64.0, -5.5);
        final Player player = world.player;
        // The run stops as soon as the player has hunger, or after 400 ticks.
        world.run(400, () -> player.hasEffect(MobEffects.HUNGER));
        world.say("player has " + player.getEffect(MobEffects.HUNGER) + "; " + poison + (poison.isOnFire() ? " burns" : " does not burn") + " in daylight");
        // The first mob is removed so that it cannot act on the player while the swimmer runs.
        poison.remove();
        // y 61 at x 7.5 is inside the pool water.
        final PoisonMob swimmer = world.spawn(POISON_MOB, 7.5, 61.0, 0.5);
        // The run ends once the swimmer is removed from the level, or after 600 ticks.
        world.run(600, swimmer::isRemoved);

        // The same scenario runs for each flyer type, each time in a new level.
        for (final EntityType<? extends ShootingFlyer> type : java.util.List.of(SHOOTING_FLYER, ELDER_SHOOTING_FLYER)) {
            System.out.println(type + ", in the pool, on normal:");
            world = new World(Difficulty.NORMAL);
            final ShootingFlyer flyer = world.spawn(type, 8.5, 61.0, 0.5);
            final Player target = world.player;
            // The run stops at the first damage to the player, who starts at 20 health.
            world.run(600, () -> target.getHealth() < 20.0f);
            world.say("the player hits " + flyer);
            target.attack(flyer);
        }

        System.out.println("ExplosiveFlyingMob, on normal:");
        world = new World(Difficulty.NORMAL);
        final ExplosiveFlyingMob flying = world.spawn(EXPLOSIVE_FLYING_MOB, 0.5, 66.0, 14.5);
        // world is reassigned, so the lambda cannot capture it; level is a final alias to the same
        // World.
        final World level = world;
        // The player hits each fireball that comes within 4 blocks, aiming it at the mob.
        world.run(2000, () -> {
            for (final LargeFireball fireball : level.getEntitiesOfClass(LargeFireball.class, level.player.getBoundingBox().inflate(4.0))) {
                // Fireballs that the player already owns were returned before and are skipped.
                if (fireball.getOwner() != level.player) {
                    final double dx = flying.x - fireball.x;
                    // The aim point is at half the mob's height, its vertical centre.
                    final double dy = flying.y + flying.getBbHeight() / 2.0 - fireball.y;
                    final double dz = flying.z - fireball.z;
                    // Yaw comes from the horizontal direction and pitch from the rise over the
                    // horizontal distance, both negated and turned to degrees for the player's
                    // rotation.
                    level.player.yRot = (float)Math.toDegrees(-Mth.atan2(dx, dz));
                    level.player.xRot = (float)Math.toDegrees(-Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
                    level.say("the player hits the fireball back");
                    level.player.attack(fireball);
                }
            }
            // The run ends when the mob dies, or after 2000 ticks.
            return !flying.isAlive();
        });
        world.say(flying + (flying.isAlive() ? " is alive" : " was killed by the fireball the player returned"));
        // This mob is never added to the level; it exists only to show the default saved tag.
        final ExplosiveFlyingMob fresh = EXPLOSIVE_FLYING_MOB.create(world);
        fresh.moveTo(0.5, 66.0, 14.5, 0.0f, 0.0f);
        final CompoundTag tag = fresh.saveWithoutId(new CompoundTag());
        world.say("a new mob saves " + tag);
        // The saved power is changed before loading, so the loaded mob carries 3.
        tag.putInt("ExplosionPower", 3);
        final ExplosiveFlyingMob loaded = EXPLOSIVE_FLYING_MOB.create(world);
        loaded.load(tag);
        world.say(loaded + " loaded with ExplosionPower 3 saves " + loaded.saveWithoutId(new CompoundTag()));
        // Adding the mob makes the level tick it, so it can fire at the player.
        world.addFreshEntity(loaded);
        // The run stops when a fireball is within 8 blocks of the mob.
        world.run(1200, () -> !level.getEntitiesOfClass(LargeFireball.class, loaded.getBoundingBox().inflate(8.0)).isEmpty());
        for (final LargeFireball fireball : world.getEntitiesOfClass(LargeFireball.class, loaded.getBoundingBox().inflate(8.0))) {
            world.say(fireball + " has explosion power " + fireball.explosionPower);
        }
        // The next tick applies the new difficulty, and the last line reports whether the mob was
        // removed.
        world.setDifficulty(Difficulty.PEACEFUL);
        world.tick();
        world.say("on peaceful " + loaded + (loaded.isRemoved() ? " is removed" : " stays"));
    }
}
