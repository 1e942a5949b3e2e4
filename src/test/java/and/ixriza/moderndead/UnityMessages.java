package and.ixriza.moderndead;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collects what the game receives: the lines the UnityPlayer stand-in prints for each
 * UnitySendMessage, while they still go to standard output.
 */
public final class UnityMessages implements AutoCloseable {
    private static final String PREFIX = "UnitySendMessage ";

    private final PrintStream original = System.out;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    public UnityMessages() {
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public synchronized void write(int b) {
                captured.write(b);
                original.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                captured.write(b, off, len);
                original.write(b, off, len);
            }
        }, true));
    }

    /** Each message as "object method message". */
    synchronized List<String> all() {
        return captured.toString().lines().filter(l -> l.startsWith(PREFIX))
                .map(l -> l.substring(PREFIX.length())).collect(Collectors.toList());
    }

    /** The messages to one object and method, each the message alone. */
    public List<String> to(String object, String method) {
        String head = object + " " + method + " ";
        return all().stream().filter(l -> l.startsWith(head))
                .map(l -> l.substring(head.length())).collect(Collectors.toList());
    }

    synchronized void clear() {
        captured.reset();
    }

    @Override
    public void close() {
        System.setOut(original);
    }
}
