/*
 * Stand-in for the visual model server that 002_pseudo's visual-similarity jobs ask (an
 * Ollama-style HTTP server running a vision "decision" model), which cannot be had here. No model
 * runs: it listens on loopback only, lists one model, and answers each score question from the two
 * images it is sent, by how much of their ink (dark pixels) lies over the other image's ink.
 *
 *   GET  /api/tags       {"models":[{"name":"d1:latest", …}]}
 *   POST /api/show       {"model":"d1:latest"} → its details, capabilities "decision" and "vision"
 *   POST /v1/systemone   bearer key; {model, state, questions:{name:{type:"score", instructions,
 *                        criteria:[labels]}}, images:[base64 PNG, base64 PNG]} →
 *                        {model, answers:{name:{type, score, confidence, probabilities, legend}}, usage}
 *
 * Start: java -cp … modelserver.ModelServer [port]   (default 11434, the program's default port)
 */
package modelserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/** A loopback HTTP server with one vision decision model. */
public final class ModelServer implements AutoCloseable {
    /** The one model listed. */
    public static final String MODEL = "d1:latest";
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
    /** Ink this many pixels away from the other image's ink still counts as lying over it. */
    private static final int REACH = 2;
    /** Spread, in levels, of the answer's probabilities around the measured level. */
    private static final double SPREAD = 0.75;

    private final HttpServer server;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);

    private ModelServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/tags", exchange -> handle(exchange, "GET", body -> Map.of("models",
                List.of(Map.of("name", MODEL, "model", MODEL, "details", Map.of("family", "d1"))))));
        server.createContext("/api/show", exchange -> handle(exchange, "POST", this::show));
        server.createContext("/v1/systemone", exchange -> handle(exchange, "POST", body -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer "))
                throw new Failure(401, "a bearer key is required");
            return systemOne(body);
        }));
        server.setExecutor(workers);
        server.start();
    }

    /** Starts on the loopback port; 0 takes a free one. */
    public static ModelServer start(int port) throws IOException {
        return new ModelServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        workers.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ModelServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 11434);
        System.out.println("Model server stand-in on http://127.0.0.1:" + server.port() + " with model " + MODEL);
    }

    private interface Handler {
        Object answer(Map<?, ?> body) throws IOException;
    }

    /** An error answered as HTTP status and {"error": message}, as Ollama does. */
    private static final class Failure extends IOException {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static void handle(HttpExchange exchange, String method, Handler handler) throws IOException {
        int status = 200;
        Object reply;
        try {
            try {
                if (!method.equals(exchange.getRequestMethod())) throw new Failure(405, "method not allowed");
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object body = text.isBlank() ? Map.of() : JSON.fromJson(text);
                if (!(body instanceof Map<?, ?> map)) throw new Failure(400, "the body must be a JSON object");
                reply = handler.answer(map);
            } catch (Failure failure) {
                status = failure.status;
                reply = Map.of("error", failure.getMessage());
            } catch (IOException | RuntimeException e) {
                status = 400;
                reply = Map.of("error", "invalid request: " + e.getMessage());
            }
            byte[] bytes = JSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private Object show(Map<?, ?> body) throws Failure {
        if (!MODEL.equals(body.get("model"))) throw new Failure(404, "model '" + body.get("model") + "' not found");
        return Map.of("capabilities", List.of("completion", "decision", "vision"),
                "details", Map.of("family", "d1", "format", "stand-in"));
    }

    private Object systemOne(Map<?, ?> body) throws IOException {
        if (!MODEL.equals(body.get("model"))) throw new Failure(404, "model '" + body.get("model") + "' not found");
        if (!(body.get("images") instanceof List<?> images) || images.size() != 2)
            throw new Failure(400, "send exactly two images");
        boolean[][] first = ink(images.get(0)), second = ink(images.get(1));
        double overlap = overlap(first, second);
        if (!(body.get("questions") instanceof Map<?, ?> questions) || questions.isEmpty())
            throw new Failure(400, "ask at least one question");
        Map<String, Object> answers = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : questions.entrySet()) {
            if (!(entry.getValue() instanceof Map<?, ?> question) || !"score".equals(question.get("type"))
                    || !(question.get("criteria") instanceof List<?> criteria) || criteria.size() < 2)
                throw new Failure(400, "only score questions with two or more criteria are answered");
            answers.put(entry.getKey().toString(), score(overlap, criteria));
        }
        return Map.of("model", MODEL, "answers", answers,
                "usage", Map.of("images", 2, "questions", answers.size()));
    }

    /**
     * The measured share of ink (0..1) is placed on the levels 0 .. n - 1; the probabilities fall
     * off around it as a bell, and the score is their expected level.
     */
    private static Map<String, Object> score(double overlap, List<?> criteria) {
        int levels = criteria.size();
        double centre = overlap * (levels - 1), total = 0;
        double[] weights = new double[levels];
        for (int level = 0; level < levels; level++) {
            weights[level] = Math.exp(-Math.pow(level - centre, 2) / (2 * SPREAD * SPREAD));
            total += weights[level];
        }
        Map<String, Object> probabilities = new LinkedHashMap<>(), legend = new LinkedHashMap<>();
        double expected = 0, confidence = 0;
        for (int level = 0; level < levels; level++) {
            double p = weights[level] / total;
            probabilities.put(Integer.toString(level), p);
            legend.put(Integer.toString(level), String.valueOf(criteria.get(level)));
            expected += level * p;
            confidence = Math.max(confidence, p);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("type", "score");
        answer.put("score", expected);
        answer.put("confidence", confidence);
        answer.put("probabilities", probabilities);
        answer.put("legend", legend);
        return answer;
    }

    /** The dark pixels of a base64 PNG (luminance below the middle grey). */
    private static boolean[][] ink(Object base64) throws IOException {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(String.valueOf(base64))));
        } catch (IllegalArgumentException e) {
            throw new Failure(400, "an image is not base64");
        }
        if (image == null) throw new Failure(400, "an image is not a PNG");
        boolean[][] ink = new boolean[image.getHeight()][image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y), alpha = rgb >>> 24;
                double luminance = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                ink[y][x] = alpha > 127 && luminance < 128;
            }
        return ink;
    }

    /**
     * The share of both images' ink that lies within REACH pixels of the other's ink, with the
     * images laid over each other from their top left corners: 1 for the same drawing, 0 when no
     * stroke meets. Two blank images count as the same.
     */
    private static double overlap(boolean[][] first, boolean[][] second) {
        long[] a = covered(first, near(second)), b = covered(second, near(first));
        long all = a[1] + b[1];
        return all == 0 ? 1 : (double) (a[0] + b[0]) / all;
    }

    /** {ink pixels lying on the mask, all ink pixels}. */
    private static long[] covered(boolean[][] ink, boolean[][] mask) {
        long on = 0, all = 0;
        for (int y = 0; y < ink.length; y++)
            for (int x = 0; x < ink[y].length; x++)
                if (ink[y][x]) {
                    all++;
                    if (y < mask.length && x < mask[y].length && mask[y][x]) on++;
                }
        return new long[] {on, all};
    }

    /** The pixels within REACH (in both directions) of some ink. */
    private static boolean[][] near(boolean[][] ink) {
        int height = ink.length, width = height == 0 ? 0 : ink[0].length;
        boolean[][] across = new boolean[height][width], near = new boolean[height][width];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                for (int dx = -REACH; dx <= REACH && !across[y][x]; dx++)
                    across[y][x] = x + dx >= 0 && x + dx < width && ink[y][x + dx];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                for (int dy = -REACH; dy <= REACH && !near[y][x]; dy++)
                    near[y][x] = y + dy >= 0 && y + dy < height && across[y + dy][x];
        return near;
    }
}
