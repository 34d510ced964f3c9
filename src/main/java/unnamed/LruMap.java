package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
    private int maxEntries = 100;

    public LruMap(int capacity) {
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Holds at most maxEntries (100): adding a 101st entry drops the eldest.
        return size() > maxEntries;
    }
}
