package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps responses in memory, grouped first by a group name and then by key, with each group an
 * LruMap holding at most 100 entries. An entry expires when it is read at or after its expiresAt
 * time. Bodies are copied both when stored and when returned, so callers never share the cached
 * body array. Every public method is synchronized on the cache, which also covers
 * getOrCreateGroup, since only those methods call it.
 */
public final class ResponseCache {
    public static ResponseCache instance;
    private Map<String, Map<String, CacheEntry>> entries;

    public ResponseCache() {
        this.entries = new HashMap<String, Map<String, CacheEntry>>();
    }

    public synchronized CacheEntry get(final String group, final String key) {
        CacheEntry entry = null;

        // A null key or an unknown group returns null without creating a group.
        if (key != null && entries.containsKey(group)) {
            Map<String, CacheEntry> entriesPerSession = getOrCreateGroup(group);
            entry = entriesPerSession.get(key);

            if (entry != null) {
                long now = System.currentTimeMillis();
                // An expired entry is removed during this read; an entry that expires exactly now
                // counts as expired.
                if (entry.expiresAt <= now) {
                    entriesPerSession.remove(key);
                    entry = null;
                }
            }

            // Return a copy of the body so that the cached entry is not modified.
            if (entry != null) {
                byte[] copiedBody = new byte[entry.body.length];
                System.arraycopy(entry.body, 0, copiedBody, 0, entry.body.length);
                entry = new CacheEntry(entry.statusCode, entry.headers, copiedBody, entry.expiresAt);
            }
        }

        return entry;
    }

    public synchronized void put(String group, String key, int statusCode, HttpHeader[] headers, byte[] body, long expiresAt) {
        CacheEntry entry = new CacheEntry(statusCode, headers, body, expiresAt);

        // Store a copy of the body.
        final byte[] copiedBody = new byte[body.length];
        System.arraycopy(body, 0, copiedBody, 0, body.length);
        entry.body = copiedBody;

        Map<String, CacheEntry> entriesPerSession = getOrCreateGroup(group);
        entriesPerSession.put(key, entry);
    }

    /**
     * Drops a whole group and all its entries at once.
     */
    public synchronized void remove(final String group) {
        entries.remove(group);
    }

    public synchronized void clear() {
        entries.clear();
    }

    private Map<String, CacheEntry> getOrCreateGroup(String group) {
        Map<String, CacheEntry> entriesPerGroup = entries.get(group);
        if (entriesPerGroup == null) {
            entriesPerGroup = new LruMap<String, CacheEntry>(100);
            entries.put(group, entriesPerGroup);
        }
        return entriesPerGroup;
    }
}
