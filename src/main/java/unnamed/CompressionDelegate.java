/*
 * Routes a successful response either straight on or through a rewriting step, depending on a
 * compression header, and in both cases hands it to CookedResponseDelegate. When the header is
 * set, GzipDataDelegate rewrites the JSON body so that each member keyed "base64_gzipped_data"
 * whose value is a quoted base64 string becomes a "data" member holding the gunzipped bytes. The
 * rewrite scans the same body twice: the first pass decodes each payload and computes the exact
 * output length, and the second copies into a buffer of that length. Failures skip the rewriting
 * step.
 */
package unnamed;

import android.util.SparseArray;

import java.io.IOException;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public class CompressionDelegate implements ResponseListener {
    private static final String logTag = CompressionDelegate.class.getSimpleName();
    private static final HttpHeader[] compressionHeaders;

    static {
        HttpHeader header = new HttpHeader("X-Sakasho-Compression", "true");
        compressionHeaders = new HttpHeader[]{header};
    }

    private ResponseListener delegate;

    public CompressionDelegate(ResponseListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
        boolean compressed = false;
        if (headers != null) {
            for (HttpHeader header : headers) {
                // The name is matched ignoring case, but the trimmed value must be exactly
                // lowercase "true"; " TRUE " does not count.
                if ("X-Sakasho-Compression".equalsIgnoreCase(header.name) &&
                        "true".equals(header.value.trim())) {
                    compressed = true;
                    break;
                }
            }
        }

        ResponseListener targetDelegate = delegate;
        if (compressed) {
            SakashoSystem.isDebugLogEnabled();
            // GzipDataDelegate sits between CookedResponseDelegate and the original listener.
            targetDelegate = new GzipDataDelegate(targetDelegate);
        } else {
            SakashoSystem.isDebugLogEnabled();
        }

        new CookedResponseDelegate(targetDelegate).onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, String errorCode, byte[] responseBody) {
        new CookedResponseDelegate(delegate).onFailure(statusCode, errorCode, responseBody);
    }

    @Override
    public int getStatus() {
        return delegate.getStatus();
    }

    /**
     * Rewrites the body in handleSuccess and reports through the inherited dispatcher; any error
     * while rewriting becomes a single "Can't parse JSON" error instead of a partial body.
     */
    public static final class GzipDataDelegate extends ResponseDispatcher {
        private static final byte[] gzipDataKey = StringUtil.stringToBytes("\"base64_gzipped_data\"");
        private static final byte[] dataKey = StringUtil.stringToBytes("\"data\"");

        public GzipDataDelegate(ResponseListener delegate) {
            super(delegate);
        }

        @Override
        protected void handleSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
            // The same scanner and bytes are walked twice, so both passes see the members at the
            // same offsets; phase 2 relies on that to find each decoded payload by valueBegin.
            JsonScanner scanner = new JsonScanner(responseBody);

            try {
                // Phase 1: compute the length of the output, with each "base64_gzipped_data"
                // member replaced by a "data" member holding the gunzipped bytes.

                final int[] expectedLength = new int[]{responseBody.length};
                // One-element arrays here and below serve as counters the anonymous listeners can
                // change, since those may only capture effectively final locals. Decoded payloads
                // are keyed by value offset so that phase 2 need not decode them again.
                final SparseArray<byte[]> decodedGzipDataPairs = new SparseArray<byte[]>();
                scanner.validate(new JsonScanner.PairListener() {
                    @Override
                    public void onMember(byte[] jsonBytes, int keyBegin, int keyEnd, int valueBegin, int valueEnd, int type) {
                        // Only members reported with type 3 and the exact quoted key are
                        // rewritten; all other bytes are copied unchanged in phase 2.
                        if (type != 3) {
                            return;
                        }
                        if (!isGzipDataKey(jsonBytes, keyBegin, keyEnd)) {
                            return;
                        }

                        byte[] gzippedData = null;
                        // The value must begin and end with a quote; the bytes between them are
                        // base64-decoded, and an empty decode leaves gzippedData null.
                        if (jsonBytes[valueBegin] == 0x22 /* '\"' */
                                && jsonBytes[valueEnd - 1] == 0x22 /* '\"' */) {
                            byte[] data = EncodingUtil.base64Decode(jsonBytes, valueBegin + 1, valueEnd - 1 - (valueBegin + 1));
                            if (data.length != 0) {
                                gzippedData = data;
                            }
                        }
                        int size = CompressionUtil.readUncompressedSize(gzippedData);

                        SakashoSystem.isDebugLogEnabled();

                        // The output buffer cannot be sized without the unpacked length, so this
                        // payload stops the rewrite.
                        if (gzippedData == null || size == -1) {
                            throw new IllegalArgumentException("Cannot get gunzipped data length");
                        }

                        // Example: a 100-byte body whose 21-byte quoted key and 30-byte quoted
                        // value unpack to 50 bytes needs 100 - 21 + 6 - 30 + 50 = 105 bytes,
                        // because "data" with its quotes is 6 bytes.
                        expectedLength[0] -= keyEnd - keyBegin;
                        expectedLength[0] += dataKey.length;
                        expectedLength[0] -= valueEnd - valueBegin;
                        expectedLength[0] += size;

                        decodedGzipDataPairs.put(valueBegin, gzippedData);
                    }
                });

                final byte[] body = new byte[expectedLength[0]];
                final int[] pos = new int[]{0};
                final int[] scanPos = new int[]{0};


                // Phase 2: copy the JSON, replacing each "base64_gzipped_data" member
                // with a "data" member holding the gunzipped bytes.

                scanner.validate(new JsonScanner.PairListener() {
                    @Override
                    public void onMember(byte[] jsonBytes, int keyBegin, int keyEnd, int valueBegin, int valueEnd, int type) {
                        if (type != 3) {
                            return;
                        }
                        if (!isGzipDataKey(jsonBytes, keyBegin, keyEnd)) {
                            return;
                        }

                        try {
                            // Copies the untouched bytes from the end of the last rewritten value
                            // up to this key, then the new "data" key, then whatever lies between
                            // key and value, such as the colon.
                            appendBytes(body, pos, jsonBytes, scanPos[0], keyBegin);
                            appendBytes(body, pos, dataKey, 0, dataKey.length);
                            appendBytes(body, pos, jsonBytes, keyEnd, valueBegin);

                            byte[] gzippedData = decodedGzipDataPairs.get(valueBegin);
                            if (gzippedData == null) {
                                throw new IOException("May logic error: gzipped data not found");
                            }

                            // The gunzipped bytes are written raw in place of the quoted string,
                            // without quotes, and pos advances by their length.
                            CompressionUtil.decompressInto(body, pos, gzippedData);
                        } catch (IOException e) {
                            // Wrapped as unchecked because onMember declares no checked
                            // exceptions.
                            throw new RuntimeException(e);
                        }

                        // Marks the end of the replaced value so that the next copy, or the tail
                        // copy after this pass, resumes after it.
                        scanPos[0] = valueEnd;
                    }
                });

                // Copies everything after the last rewritten value; with no gzip members scanPos
                // is still 0 and the whole body is copied.
                appendBytes(body, pos, responseBody, scanPos[0], responseBody.length);


                dispatcher.onSuccess(statusCode, headers, body);
            } catch (Exception e) {
                SakashoSystem.isDebugLogEnabled();
                ErrorSender.sendError(dispatcher, "Can't parse JSON");
            }
        }

        private static boolean isGzipDataKey(byte[] jsonBytes, int keyBegin, int keyEnd) {
            // gzipDataKey includes its quotes, so a match needs the key span to cover the quotes
            // too; a length mismatch rejects without comparing bytes.
            if (gzipDataKey.length != keyEnd - keyBegin) {
                return false;
            }
            for (int i = 0; i < gzipDataKey.length; i++) {
                if (gzipDataKey[i] != jsonBytes[keyBegin + i]) {
                    return false;
                }
            }
            return true;
        }

        private static void appendBytes(byte[] result, int[] resultPos, byte[] source, int sourceBegin, int sourceEnd) throws IOException {

            int length = sourceEnd - sourceBegin;

            // Refuses any copy that would run past the length computed in phase 1.
            if (resultPos[0] + length > result.length) {
                throw new IOException("Buffer overflow: " + result.length + " < " + (resultPos[0] + length));
            }

            System.arraycopy(source, sourceBegin, result, resultPos[0], length);

            resultPos[0] += length;
        }

        @Override
        protected void handleFailure(int statusCode, String errorCode, byte[] responseBody) {
            dispatcher.onFailure(statusCode, errorCode, responseBody);
        }
    }
}
