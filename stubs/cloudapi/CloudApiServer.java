// Stand-in for the two Google cloud APIs the app calls (not reachable here): a JDK-only HTTP
// server on 127.0.0.1 that answers in Google's JSON shapes.
//   POST /language/translate/v2  hands the text to Debian's apertium (modes eng-spa, spa-eng);
//                                other pairs answer HTTP 400 in Google's error shape.
//   POST /v1/speech:recognize    hands 16 kHz en-US LINEAR16 audio to Debian's
//                                pocketsphinx_continuous; other audio gets no results.
// Run on its own: java stubs/cloudapi/CloudApiServer.java [port]   (default port 8765)
package cloudapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudApiServer {
    private static final Map<String, String> APERTIUM_LANGS = Map.of("en", "eng", "es", "spa");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Cloud API stand-in on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Neither context checks for an API key, unlike the Google APIs, which reject calls
        // without valid credentials.
        server.createContext("/language/translate/v2", exchange -> answer(exchange, translate(read(exchange))));
        server.createContext("/v1/speech:recognize", exchange -> answer(exchange, recognize(read(exchange))));
        server.start();
        return server;
    }

    /** Status and JSON body of one answer. */
    private record Answer(int status, String json) {
    }

    static Answer translate(String request) {
        // A request without source gets 400 here, whereas Google's v2 translate detects the source
        // language when it is omitted.
        String source = APERTIUM_LANGS.get(field(request, "source"));
        String target = APERTIUM_LANGS.get(field(request, "target"));
        if (source == null || target == null || source.equals(target)) {
            return new Answer(400, "{\"error\":{\"code\":400,\"message\":\"Bad language pair: "
                    + quote(field(request, "source") + "|" + field(request, "target")) + "\",\"status\":\"INVALID_ARGUMENT\"}}");
        }
        // Only the first q is translated, whereas Google returns one translation for each q sent.
        String text = run(field(request, "q").getBytes(StandardCharsets.UTF_8), "apertium", "-u", source + "-" + target).trim();
        // The text is always HTML-escaped and any format field is ignored, whereas Google leaves
        // the text unescaped when format is text.
        return new Answer(200, "{\"data\":{\"translations\":[{\"translatedText\":\"" + quote(html(text)) + "\"}]}}");
    }

    static Answer recognize(String request) throws IOException {
        String transcript = "";
        Matcher rate = Pattern.compile("\"sampleRateHertz\"\\s*:\\s*(\\d+)").matcher(request);
        if ("en-US".equals(field(request, "languageCode")) && rate.find() && rate.group(1).equals("16000")) {
            byte[] pcm = Base64.getDecoder().decode(field(request, "content"));
            File wav = File.createTempFile("speech", ".wav");
            try {
                Files.write(wav.toPath(), wav(pcm, 16000));
                transcript = run(new byte[0], "pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null")
                        .replaceAll("\\s+", " ").trim();
            } finally {
                wav.delete();
            }
        }
        if (transcript.isEmpty()) {
            return new Answer(200, "{}");
        }
        return new Answer(200, "{\"results\":[{\"alternatives\":[{\"transcript\":\"" + quote(transcript) + "\"}]}]}");
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body = answer.json().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.status(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs a command with the given standard input and returns its standard output. */
    private static String run(byte[] input, String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(input);
            }
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor(60, TimeUnit.SECONDS);
            return output;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(String.join(" ", command) + " failed", e);
        }
    }

    /** 16-bit mono PCM in a WAV container. */
    private static byte[] wav(byte[] pcm, int sampleRate) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header.array());
        out.writeBytes(pcm);
        return out.toByteArray();
    }

    /** The string value of a JSON field, found by name, unescaped; empty when absent. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]++|\\\\.)*+)\"").matcher(json);
        if (!m.find()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                }
                default -> out.append(e);
            }
        }
        return out.toString();
    }

    /** Escapes a string for a JSON string literal. */
    private static String quote(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** HTML-escapes text, as Google Translate returns it in its default html format. */
    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
