/*
 * Converts between strings and UTF-8 bytes, with null passed through as null by both converters,
 * and joins ints with a separator. EMPTY_JSON_BYTES is computed once from "{}" through
 * stringToBytes when the class is initialized.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * 文字列に関わるユーティリティ。
 *
 */
public final class StringUtil {

    /**
     * 空のJSONを表す{@code byte[]}オブジェクト。
     */
    public static final byte[] EMPTY_JSON_BYTES = stringToBytes("{}");

    /**
     * バイト列を文字列に変換する。
     * @param bytes 文字列に変換したいバイト列
     * @return bytesを文字列に変換したもの
     */
    public static String bytesToString(byte[] bytes) {
        try {
            // Java requires every platform to support UTF-8, so the catch below is not expected to
            // run.
            return (bytes == null ? null : new String(bytes, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e);
        }
    }

    /**
     * 数字の配列をセパレータで連結して返す。
     *
     * @param numbers 連結する文字
     * @param separator セパレータ
     * @return 連結された文字列
     */
    public static String joinInts(int[] numbers, String separator) {
        StringBuilder sb = new StringBuilder();
        // The separator goes before every element but the first, so {1,2,3} with "," gives
        // "1,2,3". An empty array gives "", and a null array throws NullPointerException.
        for (int i = 0; i < numbers.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(numbers[i]);
        }
        return sb.toString();
    }

    /**
     * 文字列をutf-8のbyte[]に
     * @param expr 入力する文字列
     * @return exprをutf-8のバイト配列に変換したもの
     */
    public static byte[] stringToBytes(String expr) {
        try {
            return (expr == null ? null : expr.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e);
        }
    }
}
