package and.ixriza.moderndead;

import com.ixriza.stubs.server.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Unity's part of the game's start, the host that a Unity player is here: it starts the game
 * (GameHost: the stand-in server, with the chat server beside it, the launcher activity from the manifest, the user granting what
 * it asks), then makes the calls of a calls file one by one from its own thread, as Unity's scripts
 * do, lets the main looper and the background work settle after each, and prints what each call
 * returned. The UnityPlayer stand-in prints every UnitySendMessage.
 *
 * <p>Not a test (its name keeps it out of the normal test run). Started by:
 * {@code mvn -q test -Dtest=UnityHost -Dunity.calls=<file>}; the file defaults to
 * src/test/resources/unity-calls.txt. Each line is {@code <method> <argument>} for a method of the
 * game's activity (UnityPlayerActivity), or {@code <Class>.<method> <argument>} for a static method
 * of a shell class (and.ixriza.moderndead, io.github.sytabex.srgamejni, or a full class name); an
 * instance method of a class with a static GetInstance() is called on that instance, as Unity calls
 * Jni. The argument is the rest of the line; a method of several parameters takes as many words of
 * it, the last one the remainder. Empty lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final String[] SHELL_PACKAGES = {"and.ixriza.moderndead.", "io.github.sytabex.srgamejni."};

    @Test
    public void run() throws Exception {
        List<String> calls = Files.readAllLines(
                Paths.get(System.getProperty("unity.calls", "src/test/resources/unity-calls.txt")),
                StandardCharsets.UTF_8);
        ExecutorService unityMain = Executors.newSingleThreadExecutor(r -> new Thread(r, "UnityMain"));
        ChatServer chat = ChatServer.start(ChatServer.DEFAULT_PORT);
        try (GameHost host = GameHost.launch()) {
            System.out.println("UnityHost started " + host.game.getComponentName().getClassName());
            for (String raw : calls) {
                final String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                Future<String> call = unityMain.submit(() -> call(host, line));
                while (!call.isDone()) {
                    host.step();
                }
                host.settle();
                try {
                    System.out.println("< " + call.get());
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause() instanceof InvocationTargetException
                            ? e.getCause().getCause() : e.getCause();
                    System.out.println("< threw " + cause);
                }
            }
        } finally {
            unityMain.shutdownNow();
            chat.stop();
        }
    }

    /** Makes one call and describes what it returned. */
    private static String call(GameHost host, String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String target = parts[0];
        String argument = parts.length > 1 ? parts[1] : null;
        int dot = target.lastIndexOf('.');
        Class<?> type = dot < 0 ? host.game.getClass() : shellClass(target.substring(0, dot));
        Method method = method(type, target.substring(dot + 1), argument);
        Object receiver = null;
        if (!Modifier.isStatic(method.getModifiers())) {
            receiver = dot < 0 ? host.game : type.getMethod("GetInstance").invoke(null);
        }
        Object result = method.invoke(receiver, arguments(method.getParameterTypes(), argument));
        if (method.getReturnType() == void.class) {
            return "(void)";
        }
        if (result != null && result.getClass().isArray()) {
            // an array of any element type, shown as [a, b, ...]
            String shown = Arrays.deepToString(new Object[]{result});
            return shown.substring(1, shown.length() - 1);
        }
        return String.valueOf(result);
    }

    private static Class<?> shellClass(String name) throws ClassNotFoundException {
        for (String shellPackage : SHELL_PACKAGES) {
            try {
                return Class.forName(shellPackage + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return Class.forName(name);
    }

    /** The public method of that name taking no argument, or one or more when there is one. */
    private static Method method(Class<?> type, String name, String argument) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            int count = method.getParameterCount();
            if (method.getName().equals(name) && (argument == null ? count == 0 : count > 0)) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static Object[] arguments(Class<?>[] types, String argument) {
        String[] words = types.length > 1 ? argument.split("\\s+", types.length) : new String[]{argument};
        if (words.length < types.length) {
            throw new IllegalArgumentException(types.length + " arguments expected: " + argument);
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = value(types[i], words[i]);
        }
        return values;
    }

    private static Object value(Class<?> type, String word) {
        if (type == String.class) {
            return word;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        }
        throw new IllegalArgumentException("Unity passes no " + type.getName());
    }
}
