package module.data;

public class MotionState {
	public boolean active;
	public double x;
	public float yaw;
	public float pitch;
	public boolean onGround;

	public MotionState(double x, float yaw, float pitch, boolean onGround) {
		this.x = x;
		this.yaw = yaw;
		this.pitch = pitch;
		this.onGround = onGround;
	}
}
