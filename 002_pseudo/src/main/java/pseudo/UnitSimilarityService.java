/*
 * Talks HTTP to a local model server for two jobs: listing models that can both read images and
 * answer scored questions, and rating how alike two rendered images look. Each public call reads
 * the current server from the supplier, so a changed setting applies on the next call. Each call
 * also opens its own HttpClient and closes it when done. models() uses raw JSON endpoints through
 * jsonRequest. compare() goes through the TypeSafeClient SDK and hands the checked score
 * distribution to the chosen VisualScoreMethod.
 */
package pseudo;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.github.ralrenix.typesafe.LogLevel;
import io.github.ralrenix.typesafe.TypeSafeClient;
import io.github.ralrenix.typesafe.http.RetryPolicy;
import io.github.ralrenix.typesafe.systemone.Answer;
import io.github.ralrenix.typesafe.systemone.Question;
import io.github.ralrenix.typesafe.systemone.SystemOneRequest;
import io.github.ralrenix.typesafe.systemone.SystemOneResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

final class UnitSimilarityService implements UnitSimilarityBackend {
  /**
   * Adapting to Object makes Moshi return plain Maps, Lists, Strings, numbers and booleans, which
   * callers inspect with instanceof.
   */
  private static final JsonAdapter<Object> JSON =
      new Moshi.Builder().build().adapter(Object.class);
  private final Supplier<VisualModelServer> server;

  UnitSimilarityService(Supplier<VisualModelServer> server) {
    this.server = server;
  }

  /**
   * Connections go direct, bypassing any system proxy, redirects are refused, and connecting gives
   * up after 3 seconds.
   */
  private static HttpClient client() {
    return HttpClient.newBuilder()
        .proxy(ProxySelector.of(null))
        .followRedirects(HttpClient.Redirect.NEVER)
        .connectTimeout(Duration.ofSeconds(3))
        .build();
  }

  public List<String> models() throws Exception {
    URI base = server.get().baseUri();
    try (HttpClient http = client()) {
      // A reply that is not an object with a "models" array fails the whole call rather than
      // yielding an empty list.
      Object result = jsonRequest(http, base, "/api/tags", null);
      if (!(result instanceof Map<?, ?> root) || !(root.get("models") instanceof List<?> models))
        throw new IOException("Ollama returned an invalid model list");
      List<String> eligible = new ArrayList<>();
      for (Object item : models) {
        // Checking the interrupt flag per entry lets a cancelled task stop between the per-model
        // detail requests.
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        if (!(item instanceof Map<?, ?> entry)
            || !(entry.get("name") instanceof String name)
            || isCloud(name, entry)) continue;
        Object capabilities = entry.get("capabilities");
        // Ask for full model details when the listing lacks usable capabilities
        if (!(capabilities instanceof List)
            || has(capabilities, "decision") && !has(capabilities, "vision")) {
          Object details =
              jsonRequest(http, base, "/api/show", JSON.toJson(Map.of("model", name)));
          if (!(details instanceof Map<?, ?> info) || isCloud(name, info)) continue;
          capabilities = info.get("capabilities");
        }
        // Only models whose capabilities contain both "decision" and "vision" are kept. A listed
        // capabilities array without "decision" drops the entry with no detail request.
        if (has(capabilities, "decision") && has(capabilities, "vision")) eligible.add(name);
      }
      // Sorting ignores letter case, and the returned copy cannot be modified.
      eligible.sort(String.CASE_INSENSITIVE_ORDER);
      return List.copyOf(eligible);
    }
  }

  private static boolean has(Object capabilities, String name) {
    return capabilities instanceof List<?> list && list.contains(name);
  }

  /**
   * A model counts as remote when its name ends in ":cloud" in any letter case, or when the entry
   * has a non-null remote_host or remote_model.
   */
  private static boolean isCloud(String name, Map<?, ?> entry) {
    return name.toLowerCase(Locale.ROOT).endsWith(":cloud")
        || entry.get("remote_host") != null
        || entry.get("remote_model") != null;
  }

  /**
   * Sends a GET when body is null and a JSON POST otherwise, each limited to 8 seconds. Any status
   * other than 200 becomes an IOException, and the parsed body may be any JSON value, so callers
   * check its shape.
   */
  private Object jsonRequest(HttpClient http, URI base, String path, String body)
      throws Exception {
    HttpRequest.Builder builder =
        HttpRequest.newBuilder(base.resolve(path)).timeout(Duration.ofSeconds(8));
    HttpRequest request =
        body == null
            ? builder.GET().build()
            : builder
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
    HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
    if (response.statusCode() != 200) throw new IOException("Ollama returned HTTP " + response.statusCode());
    return JSON.fromJson(response.body());
  }

  public double compare(
      String model, BufferedImage first, BufferedImage second, VisualScoreMethod method)
      throws Exception {
    URI base = server.get().baseUri();
    if (model.toLowerCase(Locale.ROOT).endsWith(":cloud")) throw new IllegalArgumentException("Cloud models are not supported");
    List<String> images = new ArrayList<>(2);
    // Both images are encoded as PNG and then Base64, in order, so the first image stays first in
    // the request. ImageIO.write returns false when no PNG writer accepts the image.
    for (BufferedImage image : List.of(first, second)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      if (!ImageIO.write(image, "png", bytes)) throw new IOException("Could not encode a comparison image");
      images.add(Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }
    // The question offers seven labels, from "Visually different" to "Visually the same", and the
    // two images travel in the extra "images" body field.
    SystemOneRequest request =
        SystemOneRequest.builder()
            .model(model)
            .state(
                "The first image shows one printed string and the second image shows another printed string.")
            .question(
                "similarity",
                Question.score(
                    "Compare the visual shapes in the first and second images. Ignore their names, meanings and pronunciation. How similar do they look?",
                    "Visually different","Very slightly visually similar","Slightly visually similar",
                    "Moderately visually similar","Visually similar","Very visually similar", "Visually the same"))
            .extraBodyField("images", images)
            .build();
    // The SDK reuses this call's HttpClient, allows up to 3 minutes and never retries, so a slow
    // model is not asked twice.
    try (HttpClient http = client();
        TypeSafeClient sdk =
            TypeSafeClient.builder()
                .httpClient(http)
                .apiKey("ollama")
                .baseUrl(base)
                .defaultModel(model)
                .logLevel(LogLevel.WARN)
                .timeout(Duration.ofMinutes(3))
                .retryPolicy(RetryPolicy.none())
                .build()) {
      CompletableFuture<SystemOneResponse> pending = sdk.systemOneAsync(request);
      try {
        Answer.Score answer = pending.get().score("similarity");
        double similarity = answer.score();
        // The answer must be a score from 0 to 6, with legend entries and probabilities for
        // exactly the levels 0 to 6. Each probability must lie in [0, 1] and the total must be
        // within 0.05 of 1, so a sum of 0.97 passes and 0.94 fails.
        if (!Double.isFinite(similarity) || similarity < 0 || similarity > 6)
          throw new IOException("Ollama returned an invalid similarity score");
        if (!answer.probabilities().keySet().equals(Set.of(0, 1, 2, 3, 4, 5, 6))
            || !answer.legend().keySet().equals(Set.of(0, 1, 2, 3, 4, 5, 6))
            || answer.probabilities().values().stream().anyMatch(p -> !Double.isFinite(p) || p < 0 || p > 1)
            || Math.abs(answer.probabilities().values().stream().mapToDouble(Double::doubleValue).sum() - 1) > .05)
          throw new IOException("Ollama returned an invalid seven-level score distribution");
        return method.score(similarity, answer.probabilities());
      } catch (InterruptedException e) {
        // Cancels the pending request and restores the interrupt flag before rethrowing, so
        // callers still see the thread as interrupted.
        pending.cancel(true);
        Thread.currentThread().interrupt();
        throw e;
      } catch (ExecutionException e) {
        // Unwraps the future's wrapper so callers see the SDK's own exception. Only a null cause
        // or one that is not an Exception keeps the ExecutionException.
        if (e.getCause() instanceof Exception cause) throw cause;
        throw e;
      }
    }
  }
}
