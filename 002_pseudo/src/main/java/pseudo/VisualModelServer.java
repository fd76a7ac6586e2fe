/*
 * Server address whose URL keeps only scheme and host, with the port held separately. baseUri
 * joins the two for requests.
 */
package pseudo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

record VisualModelServer(String url, int port) {
  static final VisualModelServer DEFAULT = new VisualModelServer("http://127.0.0.1", 11434);

  VisualModelServer {
    if (port < 1 || port > 65_535) throw new IllegalArgumentException("Port must be between 1 and 65535.");
    try {
      URI parsed = new URI(url.strip());
      String scheme = parsed.getScheme() == null ? "" : parsed.getScheme().toLowerCase(Locale.ROOT);
      if ((!scheme.equals("http") && !scheme.equals("https"))
          || parsed.getHost() == null
          || parsed.getUserInfo() != null
          || parsed.getPort() != -1
          || parsed.getQuery() != null
          || parsed.getFragment() != null
          || !parsed.getPath().isEmpty() && !parsed.getPath().equals("/"))
        throw new IllegalArgumentException("Use an HTTP(S) URL without a port or path.");
      url = new URI(scheme, null, parsed.getHost(), -1, null, null, null).toString();
    } catch (URISyntaxException | NullPointerException e) {
      throw new IllegalArgumentException("Use an HTTP(S) URL without a port or path.", e);
    }
  }

  URI baseUri() {
    URI parsed = URI.create(url);
    try {
      return new URI(parsed.getScheme(), null, parsed.getHost(), port, null, null, null);
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Surrounding spaces in the port are ignored, and non-numeric text gets the same message as an
   * out-of-range port.
   */
  static VisualModelServer parse(String url, String port) {
    try {
      return new VisualModelServer(url, Integer.parseInt(port.strip()));
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Port must be between 1 and 65535.", e);
    }
  }
}
