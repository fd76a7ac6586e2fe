/*
 * Preferences form for the model server's URL and port. refresh copies the app's current server
 * into the fields. commit parses the fields into a VisualModelServer, stores it on the app and
 * saves preferences. It then rewrites the fields with the normalized values. Apply and pressing
 * Enter in either field both call commit.
 */
package pseudo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class VisualModelPreferencesPanel extends JPanel {
  private final App app;
  final JTextField serverUrl = new JTextField(24), serverPort = new JTextField(6);
  final JButton apply = new JButton("Apply");
  final JLabel status = new JLabel("Use Apply to save server settings.");

  VisualModelPreferencesPanel(App app) {
    super(new GridBagLayout());
    this.app = app;
    setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 4, 4, 4); c.anchor = GridBagConstraints.LINE_START;
    c.gridx = 0; c.gridy = 0; JLabel urlLabel = new JLabel("Server URL:"); urlLabel.setLabelFor(serverUrl); add(urlLabel, c);
    c.gridx = 1; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL; add(serverUrl, c);
    c.gridx = 0; c.gridy++; c.weightx = 0; c.fill = GridBagConstraints.NONE; JLabel portLabel = new JLabel("Port:"); portLabel.setLabelFor(serverPort); add(portLabel, c);
    c.gridx = 1; add(serverPort, c);
    // The hint, button and status span both columns under the labels and fields.
    c.gridx = 0; c.gridy++; c.gridwidth = 2;
    add(new JLabel("Ollama-compatible server; URL must start with http:// or https://."), c);
    c.gridy++; add(apply, c);
    c.gridy++; add(status, c);
    apply.addActionListener(event -> commit());
    serverUrl.addActionListener(event -> commit());
    serverPort.addActionListener(event -> commit());
    // Fills the fields from the current setting so the form opens showing it.
    refresh();
  }

  void refresh() {
    VisualModelServer server = app.visualModelServer();
    serverUrl.setText(server.url());
    serverPort.setText(Integer.toString(server.port()));
    status.setText("Use Apply to save server settings.");
  }

  /**
   * On a parse error it shows the message, returns false and keeps the typed text for correction.
   * Nothing is stored or saved in that case.
   */
  boolean commit() {
    try {
      VisualModelServer server = VisualModelServer.parse(serverUrl.getText(), serverPort.getText());
      app.setVisualModelServer(server);
      app.preferences.save();
      serverUrl.setText(server.url());
      serverPort.setText(Integer.toString(server.port()));
      status.setText("Server settings saved.");
      return true;
    } catch (IllegalArgumentException e) {
      status.setText(e.getMessage());
      return false;
    }
  }
}
