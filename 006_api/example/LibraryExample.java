import com.telrolin.minecraft.log.tool.ToolOperation;
import com.telrolin.minecraft.packetlog.api.Clock;

/** Uses the two library pieces: a Clock in milliseconds since the epoch, and the list of ToolOperation values. */
public class LibraryExample {
    public static void main(String[] args) {
        Clock clock = System::currentTimeMillis;
        System.out.println("timestamp: " + clock.getTimestamp());
        for (ToolOperation operation : ToolOperation.values()) System.out.println("operation: " + operation);
    }
}
