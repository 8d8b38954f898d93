/*
 * Round-trips the joined arguments through AES under a fresh URL-safe Base64 key and through RSA
 * under a fresh 1024-bit key triple, then prints their SHA-1.
 */
import cn.com.renvitor.dfp.CryptUtil;

/**
 * AES 与 RSA 加解密示例, 明文取自命令行参数
 */
public class CryptUtilExample {
    public static void main(String[] args) throws Exception {
        String text = String.join(" ", args);

        String aesKey = CryptUtil.urlbase64_enc(CryptUtil.genAesKey());
        String aesEnc = CryptUtil.aes_enc(aesKey, text);
        System.out.println("aes_enc: " + aesEnc);
        System.out.println("aes_dec: " + CryptUtil.aes_dec(aesKey, aesEnc));

        String[] rsaKey = CryptUtil.genRsaKey(1024);
        // The text is encoded with the platform default charset, and the tests expect rsa_enc to
        // throw once it passes 117 bytes, so long arguments fail here.
        String rsaEnc = CryptUtil.rsa_enc(text.getBytes(), rsaKey[0], rsaKey[1]);
        System.out.println("rsa_enc: " + rsaEnc);
        System.out.println("rsa_dec: " + new String(CryptUtil.rsa_dec(rsaEnc, rsaKey[0], rsaKey[2])));

        System.out.println("sha1: " + CryptUtil.sha1(text));
    }
}
