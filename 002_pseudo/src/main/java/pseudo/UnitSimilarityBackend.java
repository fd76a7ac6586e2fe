/*
 * Contract for listing usable models and scoring how alike two images look.
 */
package pseudo;

import java.awt.image.BufferedImage;
import java.util.List;

interface UnitSimilarityBackend {
  List<String> models() throws Exception;

  double compare(
      String model, BufferedImage first, BufferedImage second, VisualScoreMethod method)
      throws Exception;
}
