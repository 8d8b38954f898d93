/*
 * Provides static helpers for RSA and AES-CBC encryption, hashing, and hex and Base64 text
 * encodings. Keys and ciphertexts cross the API as standard or URL-safe Base64 strings. The
 * string-level methods decode those strings to bytes, call the byte-level cipher methods, and
 * re-encode the result. The URL-safe helpers swap '+' and '/' for '-' and '_' and drop or restore
 * the '=' padding, so each URL-safe encoder pairs with a matching decoder. No state is shared
 * apart from the constant hex table and the fixed IV used by every AES call.
 */
package cn.com.renvitor.dfp;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
    /**
     * Uppercase digits indexed by a nibble value from 0 to 15; bytes2hex reads from it.
     */
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Shared by aes_enc and aes_dec, so text encrypted by one only decrypts with the same
     * constant.
     */
    private static final byte[] IV = "0123456789abcdef".getBytes(); // AES CBC iv

    /**
     * 用于加密长度大于单块容量的数据, 分块加密
     *
     * @param publicKey base64后的公钥
     * @return 各块密文依次拼接
     * @throws Exception
     */
    public static byte[] encryptByRsaPk(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey.getBytes());
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey pk = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pk);

        // Example: a 2048-bit modulus gives keyLen 256 and blockLen 245, so 500 bytes of data make
        // blocks of 245, 245 and 10 bytes and an output of 3 * 256 = 768 bytes.
        int keyLen = pk.getModulus().bitLength() / 8;
        int blockLen = keyLen - 11; // PKCS1 padding 占11字节
        // 每块密文长度为keyLen
        int lastBlockLen = data.length % blockLen;
        // Empty data gives blocksCount 0, so an empty array comes back without calling the cipher.
        int blocksCount = data.length / blockLen + (lastBlockLen == 0 ? 0 : 1);
        int encLen = blocksCount * keyLen;
        byte[] enc = new byte[encLen];

        for (int i = 0; i < blocksCount; i++) {
            // Each doFinal call encrypts one slice and writes exactly keyLen bytes at i * keyLen,
            // which keeps block boundaries fixed for the reader.
            cipher.doFinal(data, i * blockLen, (i == blocksCount - 1
                    && lastBlockLen != 0 ? lastBlockLen : blockLen), enc,
                    i * keyLen);
        }
        return enc;
    }

    public static String rsaPkEncAndUrlBase64(byte[] data, String pk) throws Exception {
        // The URL-safe key is turned back into padded standard Base64 first, because
        // encryptByRsaPk decodes it as plain Base64 X.509 data.
        byte[] b = encryptByRsaPk(data, fromUrlBase64(pk));
        return toUrlBase64(base64_enc(b));
    }

    /**
     * AES CBC 加解密
     *
     * @param text 加密时: 明文, 必须是16的倍数
     *             解密密文: 密文, b64解码后
     * @param mode Cipher.ENCRYPT_MODE,Cipher.DECRYPT_MODE
     * @return 加密时: 密文
     * 解密时: 明文
     */
    public static byte[] aes_cbc(byte[] key, byte[] iv, byte[] text, int mode) {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        try {
            // With NoPadding, a text length that is not a multiple of 16 makes doFinal throw, and
            // the catch below rethrows it unchecked.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
            cipher.init(mode, skeySpec, ivParamSpec);

            return cipher.doFinal(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * AES CBC 加密
     *
     * @param s 明文
     * @return base64后的密文
     * @throws NoSuchAlgorithmException
     */
    public static String aes_enc(byte[] key, String s) throws NoSuchAlgorithmException {
        // Any key that is not 16 bytes long is hashed with MD5, which always yields 16 bytes, so
        // AES-128 is used in every case.
        byte[] k = key.length != 16 ? md5(key) : key;
        // getBytes uses the platform default charset, and aes_dec rebuilds the String with that
        // same default.
        byte[] text = s.getBytes();
        int len = text.length % 16; // 填充到16整数倍
        if (len != 0)
            text = Arrays.copyOf(text, text.length + 16 - len);
        byte[] b = aes_cbc(k, IV, text, Cipher.ENCRYPT_MODE);
        return base64_enc(b);
    }

    /**
     * AES CBC 解密
     *
     * @param s             base64后的密文
     * @return 明文
     * @throws NoSuchAlgorithmException
     */
    public static String aes_dec(byte[] key, String s) throws NoSuchAlgorithmException {
        byte[] k = key.length != 16 ? md5(key) : key;
        byte[] text = base64_dec(s);
        byte[] b = aes_cbc(k, IV, text, Cipher.DECRYPT_MODE);
        // 解密后会是16的倍数，选择去掉N个\x00, 可能把明文中有的\x00去掉了
        int len;
        // Walks back from the end past zero bytes; an all-zero result leaves len 0 and gives an
        // empty string.
        for (len = b.length; len > 0 && b[len - 1] == 0; len--)
            ;
        return new String(b, 0, len);
    }

    /**
     * @param s 明文
     * @return urlbase64后的密文
     * @throws NoSuchAlgorithmException
     */
    public static String aesEncAndUrlBase64(byte[] key, String s) throws NoSuchAlgorithmException {
        return toUrlBase64(aes_enc(key, s));
    }

    public static byte[] md5(byte[] b) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return md.digest(b);
    }

    public static String base64_enc(byte[] b) {
        return new String(Base64.encode(b));
    }

    public static byte[] toUrlBase64(byte[] b) {
        int len = b.length;
        // The second-to-last byte is checked first, so "==" removes two bytes and a single '='
        // removes one. Example: "QUI=" becomes "QUI".
        if (len >= 2 && b[len - 2] == 0x3d) len -= 2;
        else if (len >= 1 && b[len - 1] == 0x3d) len--;
        byte[] t = new byte[len];
        for (int i = 0; i < len; i++)
            if (b[i] == 0x2b) t[i] = 0x2d;
            else if (b[i] == 0x2f) t[i] = 0x5f;
            else t[i] = b[i];
        return t;
    }

    public static byte[] fromUrlBase64(byte[] b) {
        // Restores padding to a multiple of 4. Example: 6 bytes give l = 2 and two '=' are
        // appended; 7 bytes give l = 1 and one '=' is appended.
        int l = b.length % 4;
        l = (l == 0 ? 0 : 4 - l);
        int len = b.length + l;
        byte[] t = new byte[len];
        for (int i = 0; i < b.length; i++)
            if (b[i] == 0x2d) t[i] = 0x2b;
            else if (b[i] == 0x5f) t[i] = 0x2f;
            else t[i] = b[i];
        if (l > 0) {
            t[len - 1] = 0x3d;
            if (l > 1) t[len - 2] = 0x3d;
        }
        return t;
    }

    public static String toUrlBase64(String base64str) {
        return new String(toUrlBase64(base64str.getBytes()));
    }

    public static String fromUrlBase64(String urlbase64str) {
        return new String(fromUrlBase64(urlbase64str.getBytes()));
    }

    public static byte[] base64_dec(String s) {
        return Base64.decode(s.getBytes());
    }

    public static StringBuffer bytes2hex(byte[] b, int offset, int len) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // The high nibble is masked and shifted, then the low nibble is masked; 0xAB yields
            // 'A' then 'B', and the mask keeps negative bytes in range.
            sb.append(HEX[(b[offset + i] & 0xf0) >> 4]).append(
                    HEX[b[offset + i] & 0x0f]);
        }
        return sb;
    }

    public static String bytes2hex(byte[] b) {
        return bytes2hex(b, 0, b.length).toString();
    }

    public static byte[] hex2bytes(String hex) {
        // An odd-length string drops its last character. Non-hex pairs make parseInt throw
        // NumberFormatException. Example: "0aFF" gives {10, -1}.
        byte[] bts = new byte[hex.length() / 2];
        for (int i = 0, j = 0; j < bts.length; i += 2, j++) {
            bts[j] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bts;
    }

    public static byte[] genAesKey() throws NoSuchAlgorithmException {
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        // Always produces a 16-byte key, so aes_enc and aes_dec use it directly without MD5.
        kg.init(128);
        SecretKey sk = kg.generateKey();
        return sk.getEncoded();
    }

    public static String sha1(String s) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // The 20-byte digest becomes 40 uppercase hex characters.
        byte[] b = digest.digest(s.getBytes());
        return bytes2hex(b);
    }

    public static String urlbase64_enc(byte[] b) {
        return new String(toUrlBase64(Base64.encode(b)));
    }

    public static byte[] urlbase64_dec(String s) {
        return Base64.decode(fromUrlBase64(s.getBytes()));
    }

    /**
     * 生成RSA密钥对
     *
     * @param bits 模数bit长度
     * @return modulus, 公钥指数, 私钥指数各自的urlbase64
     * @throws NoSuchAlgorithmException
     */
    public static String[] genRsaKey(int bits) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");

        keyPairGen.initialize(bits);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        return new String[]{
                urlbase64_enc(publicKey.getModulus().toByteArray()),
                urlbase64_enc(publicKey.getPublicExponent().toByteArray()),
                urlbase64_enc(privateKey.getPrivateExponent().toByteArray())};
    }

    /**
     * 私钥解密
     *
     * @param text urlbase64后的密文
     * @param m urlbase64后的modulus
     * @param e urlbase64后的私钥
     * @return 解密后的明文
     * @throws Exception
     */
    public static byte[] rsa_dec(String text, String m, String e) throws Exception {
        byte[] mb = urlbase64_dec(m), eb = urlbase64_dec(e);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(new BigInteger(mb), new BigInteger(eb));
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // Decrypts one block only, so this pairs with rsa_enc, which outputs a single block. It
        // does not match the chunked output of encryptByRsaPk.
        return cipher.doFinal(urlbase64_dec(text));
    }

    /**
     * 公钥加密
     *
     * @param data 明文
     * @param m urlbase64后的modulus
     * @param e urlbase64后的公钥指数
     * @return urlbase64后的密文
     * @throws Exception
     */
    public static String rsa_enc(byte[] data, String m, String e) throws Exception {
        byte[] mb = urlbase64_dec(m), eb = urlbase64_dec(e);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(mb), new BigInteger(eb));
        PublicKey publicKey = keyFactory.generatePublic(keySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Plaintext has to fit in one block, at most modulus bytes minus 11, or doFinal throws.
        return urlbase64_enc(cipher.doFinal(data));
    }

    public static String aes_enc(String key, String text) throws NoSuchAlgorithmException {
        // The key arrives URL-safe and the result leaves URL-safe, so aes_dec(String, String)
        // reverses this with the same key string.
        String s = aes_enc(urlbase64_dec(key), text);
        return toUrlBase64(s);
    }

    public static String aes_dec(String key, String text) throws NoSuchAlgorithmException {
        // The ciphertext is converted back to padded standard Base64 before aes_dec decodes it.
        return aes_dec(urlbase64_dec(key), fromUrlBase64(text));
    }

}
