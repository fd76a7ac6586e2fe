package pseudo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/** The application icon, read from icon-32.png and icon-128.png beside this class. */
final class AppIcon {
    private static List<Image> images;

    private AppIcon() {
    }

    /** The icon at 16, 32, 64 and 128 pixels, for window title bars and task switchers. */
    static synchronized List<Image> windowImages() {
        if (images == null) {
            BufferedImage small = read("icon-32.png");
            BufferedImage large = read("icon-128.png");
            images = small == null || large == null ? List.of() : List.of(
                    small.getScaledInstance(16, 16, Image.SCALE_SMOOTH), small,
                    large.getScaledInstance(64, 64, Image.SCALE_SMOOTH), large);
        }
        return images;
    }

    /** The icon scaled to size × size pixels, or null when the image is missing. */
    static Icon icon(int size) {
        BufferedImage large = read("icon-128.png");
        return large == null ? null
                : new ImageIcon(large.getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    private static BufferedImage read(String name) {
        try (InputStream input = AppIcon.class.getResourceAsStream(name)) {
            return input == null ? null : ImageIO.read(input);
        } catch (IOException e) {
            App.LOGGER.log(Level.WARNING, "Unable to read the application icon " + name, e);
            return null;
        }
    }
}
