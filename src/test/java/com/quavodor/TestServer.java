/*
 * Runs Main.run on a background thread with a temporary game directory, a piped reader as console
 * input and a PrintStream that splits output into lines. Lines are kept in one list guarded by
 * this object's monitor; add wakes any waiting await. await moves a read cursor forward, so each
 * call consumes lines and repeated calls match successive occurrences, while linesStarting looks
 * at every line regardless of the cursor. The constructor blocks until the server prints "Done!",
 * and close sends stop, waits up to 20 s for the thread and then closes the pipe.
 */
package com.quavodor;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;

/** The stand-in server started by its own start code in a game dir, with a console typed into and read back. */
final class TestServer implements AutoCloseable {
    /** No chest appears by itself: worldgen and ambient spawning are off. */
    static final String QUIET = "[spawn.worldgen]\nenabled = false\n[spawn.ambient]\nenabled = false\n";
    final Path dir;
    private final PipedWriter input = new PipedWriter();
    private final List<String> lines = new ArrayList<>();
    private final Thread thread;
    /**
     * Index of the first line not yet passed over by await.
     */
    private int read;

    TestServer(Path dir, String config) throws IOException {
        this.dir = dir;
        if (config != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), config);
        }
        BufferedReader console = new BufferedReader(new PipedReader(input));
        // Only complete lines are handed to add; the text after the last newline is written back
        // into the emptied buffer to wait for the next flush, and with no newline end is -1, so
        // nothing is emitted.
        PrintStream out = new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                String text = toString(StandardCharsets.UTF_8);
                int end = text.lastIndexOf('\n');
                for (String line : text.substring(0, end + 1).split("\n")) {
                    if (!line.isEmpty()) add(line);
                }
                reset();
                writeBytes(text.substring(end + 1).getBytes(StandardCharsets.UTF_8));
            }
        }, true, StandardCharsets.UTF_8);
        thread = new Thread(() -> {
            try {
                Main.run(dir, console, out);
            } catch (Exception e) {
                // A crash becomes an output line, so the timeout message of a later await includes
                // it.
                add("server failed: " + e);
            }
        });
        thread.start();
        await("Done!");
    }

    Path config() { return dir.resolve("config/quavodor-common.toml"); }

    private synchronized void add(String line) {
        lines.add(line);
        notifyAll();
    }

    TestServer send(String... commands) throws IOException {
        for (String command : commands) input.write(command + "\n");
        input.flush();
        return this;
    }

    /** The next line, after those already awaited, that contains the text. */
    synchronized String await(String text) {
        // Each await gives up after 20 s and fails with every line seen so far.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            for (; read < lines.size(); read++) {
                // The post-increment moves the cursor past the matched line, so the next await
                // starts after it.
                if (lines.get(read).contains(text)) return lines.get(read++);
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) fail("no line with '" + text + "' in:\n" + String.join("\n", lines));
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every line so far that starts with the prefix, the prefix cut off. */
    synchronized List<String> linesStarting(String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    @Override
    public void close() throws Exception {
        send("stop");
        // The join is bounded so a server that ignores stop cannot hang the test run.
        thread.join(20_000);
        input.close();
    }
}
