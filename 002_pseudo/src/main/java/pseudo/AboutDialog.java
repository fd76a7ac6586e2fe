/*
 * Builds and shows a fixed-size About window with product text, an icon, a website button and
 * facts about the running Java runtime. The constructor first calls initComponents to create and
 * lay out every label with placeholder text. It then overwrites the runtime labels with values
 * read from system properties, sizes the window with pack, and registers it with the application's
 * window registry under "about", passing positionOnScreen as the placement callback. Closing the
 * window and pressing Escape both hide it rather than dispose it, so the same instance can be
 * shown again.
 */
package pseudo;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * About dialog
 */
public final class AboutDialog extends JDialog {

    /**
     * Application object kept so the website button can ask it to open the site in a browser.
     */
    private final App thePseudo;

    public AboutDialog(App app, Frame parent, boolean modal) {
        super(parent, modal);
        thePseudo = app;
        // Must run first: every component field is null until initComponents assigns it, and the
        // lines below would throw without it.
        initComponents();
        setIconImages(AppIcon.windowImages());
        appIconLabel.setIcon(AppIcon.icon(80));
        // The icon label has no text, so this name gives screen readers something to announce.
        appIconLabel.getAccessibleContext().setAccessibleName("Pseudo application icon");

        // deriveFont keeps the label's current font family and changes only style and size, so the
        // dialog still follows the look-and-feel font.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 28f));
        subtitleLabel.setFont(subtitleLabel.getFont().deriveFont(14f));
        versionLabel.setText("Version 3.0.0-beta.2");
        // Prefers the detailed runtime version string and falls back to the plain Java version
        // when that property is absent.
        runtimeVersionValue.setText(
                System.getProperty("java.runtime.version", System.getProperty("java.version")));
        runtimeVendorValue.setText(System.getProperty("java.vendor"));
        vmValue.setText(System.getProperty("java.vm.name"));
        platformValue.setText(System.getProperty("os.name") + " ("
                + System.getProperty("os.arch") + ")");
        // Boolean.getBoolean is true only when the system property exists and equals "true"
        // ignoring case; a missing or other value selects the second message.
        runtimeNoticeLabel.setText(Boolean.getBoolean("pseudo.bundledRuntime")
                ? "This Java runtime is included with Pseudo."
                : "Java runtime used to launch Pseudo.");

        // Escape hides the window from anywhere inside it, matching what the close button does
        // under HIDE_ON_CLOSE.
        getRootPane().registerKeyboardAction(event -> setVisible(false),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Runs after every label has its final text, so the packed size fits the real runtime
        // strings rather than the placeholders.
        pack();
        // positionOnScreen reads getWidth and getHeight, so the size set by pack has to be in
        // place before the registry uses the callback.
        app.windows.register("about", this, this::positionOnScreen);
    }

    /**
     * Places the dialog on its own screen, inside the insets taken by task bars and docks: centred
     * horizontally and one third of the way down the free height. For example, on a 1920x1080
     * screen at (0,0) with a 40-pixel bottom inset and a 500x600 dialog, x = (1920 - 500) / 2 =
     * 710 and y = (1040 - 600) / 3 = 146. Math.max clamps each offset at zero, so a dialog larger
     * than the free area lines up with its top-left corner instead of starting off-screen.
     */
    private void positionOnScreen() {
        var configuration = getGraphicsConfiguration();
        var screen = configuration.getBounds();
        var insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        int availableWidth = screen.width - insets.left - insets.right;
        int availableHeight = screen.height - insets.top - insets.bottom;
        setLocation(screen.x + insets.left + Math.max(0, (availableWidth - getWidth()) / 2),
                screen.y + insets.top + Math.max(0, (availableHeight - getHeight()) / 3));
    }

    private void initComponents() {
        appIconLabel = new JLabel();
        titleLabel = new JLabel();
        subtitleLabel = new JLabel();
        versionLabel = new JLabel();
        descriptionLabel = new JLabel();
        authorLabel = new JLabel();
        separator = new JSeparator();
        runtimePanel = new JPanel();
        runtimeVersionLabel = new JLabel();
        runtimeVersionValue = new JLabel();
        runtimeVendorLabel = new JLabel();
        runtimeVendorValue = new JLabel();
        vmLabel = new JLabel();
        vmValue = new JLabel();
        platformLabel = new JLabel();
        platformValue = new JLabel();
        runtimeNoticeLabel = new JLabel();
        websiteButton = new JButton();

        // Hiding keeps this instance alive so the registry can show it again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("About Pseudo");
        setResizable(false);

        titleLabel.setText("Pseudo");

        subtitleLabel.setText("Nonword Generator");

        // Placeholder only; the constructor replaces it with the real version text.
        versionLabel.setText("Version");

        descriptionLabel.setText(LineSpacing.html("<html>This application creates nonwords from source strings (e.g. words). Bigram " +
            "<br>and trigram constraints can be applied as well as lexicon filtering so that" +
            "<br> nonwords are more likely to be pseudowords (i.e., pronounceable nonwords).</html>"));

        authorLabel.setText("Developed by Alex Morgan");

        runtimePanel.setBorder(BorderFactory.createTitledBorder("Java runtime"));

        runtimeVersionLabel.setText("Version");

        // The value labels here hold placeholders that the constructor replaces with system
        // property values.
        runtimeVersionValue.setText("Java version");

        runtimeVendorLabel.setText("Vendor");

        runtimeVendorValue.setText("Java vendor");

        vmLabel.setText("Virtual machine");

        vmValue.setText("Java virtual machine");

        platformLabel.setText("Platform");

        platformValue.setText("Operating system and architecture");

        runtimeNoticeLabel.setText("Java runtime used to launch Pseudo.");

        // Two columns, names on the left and values 18 pixels to the right, with a 12-pixel margin
        // on each side; the notice label spans both columns below them.
        GroupLayout runtimeLayout = new GroupLayout(runtimePanel);
        runtimePanel.setLayout(runtimeLayout);
        runtimeLayout.setHorizontalGroup(runtimeLayout.createSequentialGroup()
            .addGap(12)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(runtimeLayout.createSequentialGroup()
                    .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(runtimeVersionLabel)
                        .addComponent(runtimeVendorLabel)
                        .addComponent(vmLabel)
                        .addComponent(platformLabel))
                    .addGap(18)
                    .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(runtimeVersionValue)
                        .addComponent(runtimeVendorValue)
                        .addComponent(vmValue)
                        .addComponent(platformValue)))
                .addComponent(runtimeNoticeLabel))
            .addGap(12));
        // Each name and value pair shares a baseline, so text of different heights still lines up,
        // with 8 pixels between rows and a wider 14-pixel gap before the notice.
        runtimeLayout.setVerticalGroup(runtimeLayout.createSequentialGroup()
            .addGap(8)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(runtimeVersionLabel)
                .addComponent(runtimeVersionValue))
            .addGap(8)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(runtimeVendorLabel)
                .addComponent(runtimeVendorValue))
            .addGap(8)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(vmLabel)
                .addComponent(vmValue))
            .addGap(8)
            .addGroup(runtimeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(platformLabel)
                .addComponent(platformValue))
            .addGap(14)
            .addComponent(runtimeNoticeLabel)
            .addGap(12));

        websiteButton.setText("Visit Pseudo Website");
        websiteButton.addActionListener(this::websiteButtonActionPerformed);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The icon is fixed at 80 pixels wide, since minimum, preferred and maximum are all 80,
        // with the title stack 20 pixels to its right. The runtime panel may grow to
        // Short.MAX_VALUE, so it stretches across the full content width.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGap(24)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(appIconLabel, 80, 80, 80)
                    .addGap(20)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(titleLabel)
                        .addComponent(subtitleLabel)
                        .addComponent(versionLabel)))
                .addComponent(descriptionLabel)
                .addComponent(authorLabel)
                .addComponent(separator)
                .addComponent(runtimePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(websiteButton))
            .addGap(24));
        // The icon is centred vertically against the title, subtitle and version stack. The
        // separator is held at its preferred height so it never stretches vertically.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGap(24)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(appIconLabel, 80, 80, 80)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(titleLabel)
                    .addGap(3)
                    .addComponent(subtitleLabel)
                    .addGap(7)
                    .addComponent(versionLabel)))
            .addGap(20)
            .addComponent(descriptionLabel)
            .addGap(16)
            .addComponent(authorLabel)
            .addGap(20)
            .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(16)
            .addComponent(runtimePanel)
            .addGap(20)
            .addComponent(websiteButton)
            .addGap(20));
    }

    private void websiteButtonActionPerformed(ActionEvent event) {
        // Opening the link is delegated to the application object passed to the constructor.
        thePseudo.openTheURL("https://pseudo-app.example/pseudo/");
    }

    private JLabel appIconLabel;
    private JLabel titleLabel;
    private JLabel subtitleLabel;
    private JLabel versionLabel;
    private JLabel descriptionLabel;
    private JLabel authorLabel;
    private JSeparator separator;
    private JPanel runtimePanel;
    private JLabel runtimeVersionLabel;
    private JLabel runtimeVersionValue;
    private JLabel runtimeVendorLabel;
    private JLabel runtimeVendorValue;
    private JLabel vmLabel;
    private JLabel vmValue;
    private JLabel platformLabel;
    private JLabel platformValue;
    private JLabel runtimeNoticeLabel;
    private JButton websiteButton;
}
