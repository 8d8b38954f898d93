/*
 * Thin static wrappers over the basic java.util.Base64 encoder and decoder, so decode throws
 * IllegalArgumentException on malformed input.
 */
package cn.com.renvitor.dfp;

/**
 * Base64 (标准字母表, 带=填充, 不换行), 交由 java.util.Base64 完成
 */
public class Base64 {
    public static byte[] encode(byte[] b) {
        return java.util.Base64.getEncoder().encode(b);
    }

    public static byte[] decode(byte[] b) {
        return java.util.Base64.getDecoder().decode(b);
    }
}
