// Stand-in for the app's HTTP back end: its in-memory data.
package stubs.backend;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Stand-in back end: the in-memory data of every area, each under its own name. */
public class Store {
    private final Map<String, Object> parts = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String name, Supplier<T> init) {
        return (T) parts.computeIfAbsent(name, k -> init.get());
    }
}
