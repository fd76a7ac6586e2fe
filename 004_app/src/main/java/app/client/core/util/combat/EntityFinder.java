package app.client.core.util.combat;

import app.client2.ClientAccess;
import app.client2.TimerAimUtil;

import java.util.function.Predicate;

import net.minecraft.g.r;

// Finds the nearest valid target within an angle of where the player looks
public class EntityFinder {
	private final AttackHelper helper;

	public EntityFinder(AttackHelper helper) {
		this.helper = helper;
	}

	// The nearest living entity that passes the filter and lies at most maxAngle degrees off the player's yaw
	public r findTarget(float maxAngle, Predicate<r> filter) {
		r best = null;
		float bestDistance = Float.MAX_VALUE;
		for (Object o : ClientAccess.getInstance().getWorld().c) {
			if (!(o instanceof r) || !filter.test((r) o)) {
				continue;
			}
			r entity = (r) o;
			if (Math.abs(TimerAimUtil.getYawToEntity(entity)) > maxAngle) {
				continue;
			}
			float distance = ClientAccess.getInstance().getPlayer().c(entity);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = entity;
			}
		}
		return best;
	}

	public AttackHelper getHelper() {
		return helper;
	}
}
