package app.client.core.util.combat;

import app.client.util.DelayTimer;

import java.util.Random;

// A delay timer whose wait can grow by a random amount, chosen anew at each reset
public class ElapsedTimer extends DelayTimer {
	private final Random random = new Random();
	private boolean randomized;
	private int randomRange;
	private int extra;

	public void setRandomized(boolean randomized) {
		this.randomized = randomized;
	}

	// The largest random addition, in milliseconds
	public void setRandomRange(int range) {
		this.randomRange = range;
	}

	public boolean hasElapsed(float ms) {
		return hasPassed(ms + extra);
	}

	@Override
	public void reset() {
		super.reset();
		extra = randomized && randomRange > 0 ? random.nextInt(randomRange) : 0;
	}
}
