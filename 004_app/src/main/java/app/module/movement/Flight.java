package app.module.movement;

import app.client.Client;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import app.client.util.Checkpoint;
import org.clientbase.settings.api.value.ValueType;

/**
 * Flight Module
 * <p>
 * Turns itself off automatically to avoid kicks and allows you to change your flight speed
 */
public class Flight extends Module {

    /**
     * You can change the flight speed
     */
    Checkpoint speed = new Checkpoint("Flight Speed", 3.0D, 1.0D, 10.0D, ValueType.INTEGER);

    /**
     * Counting variable
     */
    private int tickCounter;

    /**
     * Maximum ticks until it disables
     */
    private int maxTicks = 70;

    /**
     * Variable to save prior flight speed
     */
    private float savedFlySpeed;

    private boolean autoFlight = true;

    public void setSpeed(int speed) {
        this.speed = new Checkpoint("Flight Speed", speed, 1.0D, 10.0D, ValueType.INTEGER);
    }

    @Override
    public void onCommand(String command) {
        this.autoFlight = !this.autoFlight;
        printMessage("Toggled auto flight to " + String.valueOf(this.autoFlight));
    }

    /**
     * Constructor
     */
    public Flight() {
        super("Flight", "", 47, Category.MOVEMENT, ModuleType.Flight, ".autoflight");
    }

    /**
     * Called when you enable Flight
     */
    @Override
    public void onEnable() {
        try {
            this.savedFlySpeed = ClientAccess.getInstance().getPlayer().bT.a();
        } catch (Exception ignored) {
        }
        this.tickCounter = maxTicks;
        super.onEnable();
    }

    /**
     * Called when you disable Flight
     */
    @Override
    public void onDisable() {
        ClientAccess.getInstance().getPlayer().bT.b = false;
        ClientAccess.getInstance().getPlayer().bT.a(savedFlySpeed);
        super.onDisable();
    }

    /**
     * Called when the game ticks
     */
    @Override
    public void onTick() {

        if (!isEnabled())
            return;

        ClientAccess.getInstance().getPlayer().bT.a((float) this.speed.getX() / 10.0f);
        ClientAccess.getInstance().getPlayer().bT.b = true;

        if (this.autoFlight) {
            this.tickCounter--;
            if (this.tickCounter < 1) {
                Client.getInstance().getChatHud().printMessage("Automatically turned off flight so you won't get kicked for flying");
                toggle();
            }
        }

    }

    public void setSpeedSetting(Checkpoint cp) {
        this.speed = cp;
    }

    public void setSpeedValue(double num) {
        this.speed = new Checkpoint("Flight Speed", num, 1.0D, 10.0D, ValueType.INTEGER);
    }
}
