package app.client2;

// Client-wide state: whether the modules are registered, and whether the HUD shows its text overlay
public class PlayerState {

	private static final PlayerState INSTANCE = new PlayerState();

	public boolean initialized = false;
	public boolean showOverlay = true;

	public static PlayerState getInstance()
	{
		return INSTANCE;
	}
}
