package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
    private int maxEntries = 100;

    public LruMap(int capacity) {
        super(capacity, 0.75f, true);
        maxEntries = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Holds at most maxEntries (the capacity): adding one more drops the least recently used.
        return size() > maxEntries;
    }
}
