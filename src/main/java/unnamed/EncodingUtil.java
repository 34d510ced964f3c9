package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * エンコードに関わるユーティリティ。
 *
 */
public final class EncodingUtil {

    /**
     * UTF-8でURLエンコードする。
     *
     * @param in URLエンコードする文字列
     * @return in == null なら null、in != null ならURLエンコードされたString
     */
    public static String urlEncode(String in) {
        try {
            // This uses form encoding: spaces become "+" and reserved characters are
            // percent-escaped, so "a b&c" becomes "a+b%26c". UTF-8 is always available, so the
            // catch cannot fire.
            return (in == null ? null : URLEncoder.encode(in, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e);
        }
    }

    /**
     * 文字列の配列をURLエンコードし、セパレータで連結して返す。
     *
     * @param strings 文字列
     * @param separator セパレータ
     * @return 文字列
     */
    public static String joinUrlEncoded(String[] strings, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(urlEncode(strings[i]));
        }
        return sb.toString();
    }

    /**
     * Base64エンコードする
     * @param src Base64エンコードするバイト列
     * @return バイト列をBase64エンコードしたもの
     */
    public static String base64Encode(byte[] src) {
        // NO_WRAP keeps the output on one line with no trailing newline. Null input gives null.
        return src != null ? Base64.encodeToString(src, Base64.NO_WRAP) : null;
    }

    /**
     * Base64デコードする
     * @param src Base64デコードするバイト列
     * @param offset srcの取得開始位置
     * @param len srcのデコード対象の長さ
     * @return バイト列をBase64デコードしたもの。デコードに失敗した場合は空の配列
     */
    public static byte[] base64Decode(byte[] src, int offset, int len)
    {
        byte[] result;
        try {
            // Null input gives null, while malformed input gives an empty array, so callers can
            // tell the two apart.
            result = src != null ? Base64.decode(src, offset, len, Base64.DEFAULT) : null;
        }
        catch (Throwable e) {
            result = new byte[0];
        }
        return result;
    }
}
