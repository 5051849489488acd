package com.soltevan.pspmonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the server replacement (stubs/server) as its own process, once per test JVM, unless
 * one already listens on 127.0.0.1:443.
 */
public final class TestServer {
    /**
     * Set once the server is known to be reachable; read and written only inside the synchronized
     * start.
     */
    private static boolean started;

    public static synchronized void start() throws IOException, InterruptedException {
        if (started || listening()) {
            started = true;
            return;
        }
        // stderr is merged into stdout, so one reader sees everything and the error message can
        // include it.
        Process process = new ProcessBuilder("java", "-Djava.awt.headless=true", "stubs/server/Server.java")
                .redirectErrorStream(true).start();
        // Stops the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder said = new StringBuilder();
        // Each line is kept in said until "server ready" appears. If output ends first, those
        // lines go into the exception.
        for (String line; (line = out.readLine()) != null; said.append(line).append('\n')) {
            if (line.contains("server ready")) {
                started = true;
                // Keeps reading the rest of the output, so the child does not stall on a full
                // pipe.
                new Thread(() -> out.lines().forEach(l -> { })).start();
                return;
            }
        }
        process.waitFor();
        if (listening()) { // another test JVM started it meanwhile
            started = true;
            return;
        }
        throw new IOException("server replacement did not start: exit " + process.exitValue() + "\n" + said);
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // Counts as listening only if a connection opens within 500 ms.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
