package unnamed;

/**
 * The elder ShootingFlyer: CloseAttackGoal keeps its beam on targets within 3 blocks and adds 2 magic damage.
 */
public class ElderShootingFlyer extends ShootingFlyer {
    public ElderShootingFlyer(final EntityType<? extends ElderShootingFlyer> type, final Level world) {
        super(type, world);
    }
}
