package com.ixnonor.crafts;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/server.py once per test JVM on a free loopback port and points the app's
 * "feeds.url" and "stories.url" settings at it.
 */
public final class StubServer {
    private static String base;

    public static synchronized String start() throws Exception {
        if (base == null) {
            File log = File.createTempFile("feeds-requests", ".jsonl");
            Process process = new ProcessBuilder("python3", System.getProperty("stubs.dir", "../stubs") + "/server.py",
                    "--port", "0", "--log", log.getPath()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            base = "http://127.0.0.1:" + line.split(" ")[1];
            System.setProperty("feeds.url", base + "/otherapps/videoFeeds/makeup_json.php");
            System.setProperty("stories.url", base + "/");
        }
        return base;
    }

    /** What the feeds server kept, as its JSON list. */
    public static String requests() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + "/requests").openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            return reader.readLine();
        }
    }
}
