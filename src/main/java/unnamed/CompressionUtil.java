/*
 * Unpacks gzip data held in memory into a caller-supplied buffer, and reads the uncompressed
 * length stored in a gzip trailer. A caller can use readUncompressedSize to size dest before
 * calling decompressInto. offset[0] carries the write position in and out of decompressInto, so
 * several payloads can be appended to one buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * 通信時のキャッシュデータの圧縮や解凍を行うクラス群
 */
public class CompressionUtil {

    private final static String TAG = CompressionUtil.class.getSimpleName();

    private CompressionUtil() {
    }

    /**
     * 圧縮されたデータをターゲットのバッファに展開する
     * @param dest 展開後のバイト列を保持するバッファ
     * @param offset 入力した時点のバッファのサイズ。現在のwriteサイズが常に入っているので、外に読み出さなければならないの。
     * @param data 展開される圧縮データ
     * @throws IOException 圧縮データが展開先に収まらなかったとき
     */
    public static void decompressInto(byte[] dest, int[] offset, byte[] data) throws IOException {
        GZIPInputStream unzipInput = null;
        int count = 0;
        try {
            int size;
            // Data is read in 16 KiB chunks and each chunk is bounds-checked before it is copied.
            // On overflow the exception is thrown with the earlier chunks already written and
            // offset[0] pointing just past them.
            unzipInput = new GZIPInputStream(new ByteArrayInputStream(data));
            byte[] workBuf = new byte[16384];
            while ((size = unzipInput.read(workBuf)) != -1) {
                count += size;
                // 足し算した結果がdestのサイズを超えた時点でIOExceptionとする
                if (offset[0] + size > dest.length) {
                    throw new IOException("Buffer overflow: " + dest.length + " < " + (size + offset[0]));
                }
                System.arraycopy(workBuf, 0, dest, offset[0], size);
                offset[0] += size;
            }
            SakashoSystem.debugLog(new StringBuilder().append(data.length).append(" -> ").append(count));
        }
        finally {
            if (unzipInput != null) {
                // A failure on close is swallowed, so it cannot replace an exception already
                // thrown from the read loop.
                try {unzipInput.close();} catch (IOException e) {}
            }
        }
    }
    /**
     * 圧縮データから展開後のデータの長さを参照する
     * @param data 圧縮データ
     * @return 展開後のデータの長さ。何らかの原因で取得に失敗した場合は-1
     */
    public static int readUncompressedSize(byte[] data) {
        int result = -1;

        // データ空のときは即届し
        if(data == null || data.length < 4) {
            return result;
        }

        // gzipの最後の４バイトは圧縮前のbyttデータ
        // ただし 4GB 超のデータのときは正しく取得できないが 4GBのデータを扱うことは少ないと思う

        // リトルエンディアンの頭に直して読む
        result =  ((data[data.length - 1] & 0xFF) << 24) |
                  ((data[data.length - 2] & 0xFF) << 16) |
                  ((data[data.length - 3] & 0xFF) << 8) |
                  (data[data.length - 4] & 0xFF);

        return result;
    }
}
