package app.client.core.util.combat;

import app.client2.ClientAccess;
import app.client2.TimerAimUtil;
import app.module.Module;

import java.util.function.Predicate;

import net.minecraft.client.b.c_2;
import net.minecraft.g.r;

// What a combat module needs for an attack: which targets are valid, facing them and back, and the delay
public class AttackHelper {
	private static final float REACH = 4.2F;
	private static final long ATTACK_DELAY = 100;

	private final Module module;
	private float savedYaw;
	private float savedPitch;
	private boolean rotating;
	private int lastTargetId = -1;
	private long lastInterval;

	// Alive, not the player, within reach
	private final Predicate<r> targetFilter = target -> {
		c_2 player = ClientAccess.getInstance().getPlayer();
		return target != player && !target.M_2 && target.cs() > 0 && player.c(target) <= REACH;
	};

	public AttackHelper(Module module) {
		this.module = module;
	}

	public void saveRotation(c_2 player) {
		savedYaw = player.B_2;
		savedPitch = player.C_2;
		rotating = true;
	}

	public void restoreRotation(c_2 player) {
		player.B_2 = savedYaw;
		player.C_2 = savedPitch;
		rotating = false;
	}

	public boolean isRotating() {
		return rotating;
	}

	public Predicate<r> getTargetFilter() {
		return targetFilter;
	}

	// Turns the player to face the target
	public void faceTarget(r target, EntityFinder finder) {
		float[] rotation = TimerAimUtil.getRotationsToEntity(target);
		ClientAccess.getInstance().getPlayer().B_2 = rotation[0];
		ClientAccess.getInstance().getPlayer().C_2 = rotation[1];
	}

	// The least time between two attacks, in milliseconds
	public long getAttackDelay() {
		return ATTACK_DELAY;
	}

	public void recordAttack(int targetId, long interval) {
		lastTargetId = targetId;
		lastInterval = interval;
	}

	public int getLastTargetId() {
		return lastTargetId;
	}

	public Module getModule() {
		return module;
	}
}
