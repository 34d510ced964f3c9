/*
 * Checks that a byte array holds exactly one JSON value with optional surrounding whitespace, by
 * recursive descent without building a tree. validate resets the cursor, then parseValue tries
 * keywords, object, array, number and string in turn. Each parser restores position on failure so
 * the next alternative starts from the same byte. position and depth are mutable fields of the
 * instance, so two validate calls on one scanner must not overlap. byteAt returns 0 past the array
 * end, and the parsers treat 0 as their stop.
 */
package unnamed;

/**
 * Allocation-free JSON syntax checker.
 * Walks a byte[] and reports every object member via PairListener.
 */
public final class JsonScanner {

    public interface PairListener {
        void onMember(byte[] data, int keyStart, int keyEnd, int valueStart, int valueEnd, int depth);
    }

    private final byte[] data;
    /**
     * Index of the next unread byte; validate resets it to 0.
     */
    int position = 0;
    /**
     * Number of objects currently open; arrays do not count, so members of a top-level object are
     * reported with depth 1.
     */
    int depth = 0;

    public JsonScanner(final byte[] utf8) {
        this.data = utf8;
    }

    /**
     * The listener may be null. For example "{\"a\":[1,2]} " is valid, but "1 2" is not, because
     * after the value and whitespace the next byte is '2' rather than the 0 that marks the end.
     */
    public final boolean validate(final PairListener listener) {
        boolean valid = false;
        position = 0;
        depth = 0;
        skipWhitespace();
        if (parseValue(listener)) {
            skipWhitespace();
            if (byteAt(position) == 0) {
                valid = true;
            }
        }
        return valid;
    }

    private void skipWhitespace() {
        // whitespace: space(0x20), horizontal tab(0x09), CR(0x0D), LF(0x0A)
        while (true) {
            final byte ch = byteAt(position);
            if (ch == 0)
                return;
            if (ch != 0x20 && ch != 0x09 && ch != 0x0D && ch != 0x0A)
                return;
            position++;
        }
    }

    private boolean parseValue(final PairListener listener) {
        final int start = position;

        // The first alternative that matches wins; because each parser restores position on
        // failure, a leading '"' falls through every earlier test to parseString.
        if (parseKeyword("false") || parseKeyword("null") || parseKeyword("true")
                || parseObject(listener) || parseArray(listener)
                || parseNumber() || parseString(listener)) {
            return true;
        }

        position = start;
        return false;
    }

    /**
     * "{}" is accepted because a failed parseMember restores position before the closing brace is
     * tried. "{\"a\":1,}" is rejected because a comma must be followed by a member.
     */
    private boolean parseObject(final PairListener listener) {
        final int start = position;
        if (!expect('{')) {
            position = start;
            return false;
        }
        depth++;
        if (parseMember(listener)) {
            while (expect(',')) {
                if (!parseMember(listener)) {
                    position = start;
                    return false;
                }
            }
        }
        if (!expect('}')) {
            position = start;
            return false;
        }
        depth--;
        return true;
    }

    /**
     * The listener fires only after the value is parsed, so nested members come first:
     * {"a":{"b":1}} reports b at depth 2, then a at depth 1. The key range is half-open and
     * includes both quotes.
     */
    private boolean parseMember(final PairListener listener) {
        final int start = position;

        final int keyStart = position;
        if (!parseString(listener)) {
            position = start;
            return false;
        }
        final int keyEnd = position;

        if (!expect(':')) {
            position = start;
            return false;
        }

        final int valueStart = position;
        if (!parseValue(listener)) {
            position = start;
            return false;
        }
        final int valueEnd = position;

        if (listener != null) {
            listener.onMember(data, keyStart, keyEnd, valueStart, valueEnd, depth);
        }
        return true;
    }

    /**
     * Same shape as parseObject without touching depth; "[]" passes and "[1,]" fails.
     */
    private boolean parseArray(final PairListener listener) {
        final int start = position;
        if (!expect('[')) {
            position = start;
            return false;
        }
        if (parseValue(listener)) {
            while (expect(',')) {
                if (!parseValue(listener)) {
                    position = start;
                    return false;
                }
            }
        }
        if (!expect(']')) {
            position = start;
            return false;
        }
        return true;
    }

    private boolean parseString(final PairListener listener) {
        final int start = position;

        // The post-increment moves past the first byte even when it is not a quote, which is why
        // failure rewinds to start.
        if (byteAt(position++) == '"') {
            boolean more;
            do {
                final int charStart = position;
                final byte ch = byteAt(position);
                if (ch != 0 && ch != '"' && ch != '\\') {
                    position++;
                    more = true;
                } else if (ch != '\\') {
                    // Rewinds onto the terminating quote or 0 so the closing-quote check below
                    // reads that byte.
                    position = charStart;
                    more = false;
                } else {
                    // escape: backslash followed by any non-zero byte
                    position++;
                    if (byteAt(position++) == 0) {
                        position = charStart;
                        more = false;
                    } else {
                        more = true;
                    }
                }
            } while (more);

            if (byteAt(position++) == '"') {
                return true;
            }
        }

        position = start;
        return false;
    }

    /**
     * Traces "-12.5e+3" as sign, leading 1, digit 2, fraction 5, exponent sign +, exponent 3. For
     * "012" it accepts only "0" and leaves position at '1' for the caller to reject. "1." and a
     * lone "-" fail.
     */
    private boolean parseNumber() {
        final int start = position;

        if (byteAt(position) == '-') {
            position++;
        }

        final byte first = byteAt(position++);
        if (first != '0') {
            if (!('1' <= first && first <= '9')) {
                position = start;
                return false;
            }
            while (isDigit(byteAt(position))) {
                position++;
            }
        }

        if (byteAt(position) == '.') {
            position++;
            if (!isDigit(byteAt(position++))) {
                position = start;
                return false;
            }
            while (isDigit(byteAt(position))) {
                position++;
            }
        }

        final byte exponent = byteAt(position);
        if (exponent == 'e' || exponent == 'E') {
            position++;
            // the exponent's sign is optional
            final byte sign = byteAt(position);
            if (sign == '-' || sign == '+') {
                position++;
            }
            if (!isDigit(byteAt(position++))) {
                position = start;
                return false;
            }
            while (isDigit(byteAt(position))) {
                position++;
            }
        }

        return true;
    }

    /**
     * Compares each byte with the keyword's char; for "nul" the fourth read returns 0 and the
     * match fails.
     */
    private boolean parseKeyword(final String keyword) {
        final int start = position;

        final int length = keyword.length();
        for (int i = 0; i < length; ++i) {
            if (byteAt(position++) != keyword.charAt(i)) {
                position = start;
                return false;
            }
        }

        return true;
    }

    private static boolean isDigit(final byte ch) {
        return '0' <= ch && ch <= '9';
    }

    /**
     * Any index outside the array reads as 0, so parsers never need their own bounds checks.
     */
    private byte byteAt(final int position) {
        return position < 0 || position >= data.length ? 0 : data[position];
    }

    /**
     * Skips whitespace before and after a matching byte. On a mismatch, position returns to where
     * it was, including the whitespace already skipped.
     */
    private boolean expect(final char ch) {
        final int start = position;

        skipWhitespace();
        if (byteAt(position++) == ch) {
            skipWhitespace();
            return true;
        }

        position = start;
        return false;
    }
}
