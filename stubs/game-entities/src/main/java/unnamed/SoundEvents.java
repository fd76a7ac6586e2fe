// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** The sounds, under the names the mobs use. */
public final class SoundEvents {
    public static final SoundEvent POISON_MOB_AMBIENT = new SoundEvent("poison_mob.ambient");
    public static final SoundEvent POISON_MOB_HURT = new SoundEvent("poison_mob.hurt");
    public static final SoundEvent POISON_MOB_DEATH = new SoundEvent("poison_mob.death");
    public static final SoundEvent POISON_MOB_STEP = new SoundEvent("poison_mob.step");
    public static final SoundEvent SHOOTING_FLYER_AMBIENT = new SoundEvent("shooting_flyer.ambient");
    public static final SoundEvent SHOOTING_FLYER_AMBIENT_LAND = new SoundEvent("shooting_flyer.ambient_land");
    public static final SoundEvent SHOOTING_FLYER_HURT = new SoundEvent("shooting_flyer.hurt");
    public static final SoundEvent SHOOTING_FLYER_HURT_LAND = new SoundEvent("shooting_flyer.hurt_land");
    public static final SoundEvent SHOOTING_FLYER_DEATH = new SoundEvent("shooting_flyer.death");
    public static final SoundEvent SHOOTING_FLYER_DEATH_LAND = new SoundEvent("shooting_flyer.death_land");
    public static final SoundEvent SHOOTING_FLYER_FLOP = new SoundEvent("shooting_flyer.flop");
    public static final SoundEvent EXPLOSIVE_FLYING_MOB_AMBIENT = new SoundEvent("explosive_flying_mob.ambient");
    public static final SoundEvent EXPLOSIVE_FLYING_MOB_HURT = new SoundEvent("explosive_flying_mob.hurt");
    public static final SoundEvent EXPLOSIVE_FLYING_MOB_DEATH = new SoundEvent("explosive_flying_mob.death");
    public static final SoundEvent ZOMBIE_AMBIENT = new SoundEvent("zombie.ambient");
    public static final SoundEvent ZOMBIE_HURT = new SoundEvent("zombie.hurt");
    public static final SoundEvent ZOMBIE_DEATH = new SoundEvent("zombie.death");
    public static final SoundEvent ZOMBIE_STEP = new SoundEvent("zombie.step");
    public static final SoundEvent GENERIC_HURT = new SoundEvent("generic.hurt");
    public static final SoundEvent GENERIC_DEATH = new SoundEvent("generic.death");
    public static final SoundEvent GENERIC_EXPLODE = new SoundEvent("generic.explode");

    private SoundEvents() {
    }
}
