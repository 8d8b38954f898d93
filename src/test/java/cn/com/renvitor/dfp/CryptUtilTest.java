/*
 * JUnit 4 checks for CryptUtil cover several areas: AES round trips with raw, short and URL-safe
 * Base64 keys, unpadded AES/CBC, and RSA with CryptUtil key triples and with a JDK key pair. They
 * also cover uppercase hex digests, the Base64 and hex helpers, and failure cases. The chunked RSA
 * test decrypts with a plain JDK Cipher, so it checks the block layout of the ciphertext and not
 * only the round trip.
 */
package cn.com.renvitor.dfp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

public class CryptUtilTest {
    private static final String TEXT = "hello, CryptUtil";

    @Test
    public void aesWithByteKey() throws Exception {
        byte[] key = "0123456789ABCDEF".getBytes();
        assertEquals(TEXT, CryptUtil.aes_dec(key, CryptUtil.aes_enc(key, TEXT)));
        byte[] shortKey = "secret".getBytes();
        String enc = CryptUtil.aes_enc(shortKey, TEXT);
        // These two separate encryptions can only be equal if aes_enc is deterministic for a given
        // key and text; the 6-byte key is expected to be stretched to its 16-byte MD5 digest.
        assertEquals(CryptUtil.aes_enc(CryptUtil.md5(shortKey), TEXT), enc);
        assertEquals(TEXT, CryptUtil.aes_dec(shortKey, enc));
        // aesEncAndUrlBase64 must give exactly the aes_enc output rewritten in the URL-safe
        // alphabet.
        assertEquals(CryptUtil.toUrlBase64(enc), CryptUtil.aesEncAndUrlBase64(shortKey, TEXT));
    }

    @Test
    public void aesWithUrlBase64Key() throws Exception {
        // The String overloads take the key as URL-safe Base64, the same form the example program
        // uses.
        String key = CryptUtil.urlbase64_enc(CryptUtil.genAesKey());
        assertEquals(TEXT, CryptUtil.aes_dec(key, CryptUtil.aes_enc(key, TEXT)));
    }

    @Test
    public void aesCbcRoundTrip() throws Exception {
        // MD5 yields a 16-byte AES-128 key, and 32 bytes of data are exactly two blocks.
        byte[] key = CryptUtil.md5("k".getBytes()), iv = new byte[16], data = new byte[32];
        Arrays.fill(data, (byte) 7);
        byte[] enc = CryptUtil.aes_cbc(key, iv, data, Cipher.ENCRYPT_MODE);
        // The output is the same size as the input, so aes_cbc adds no padding block.
        assertEquals(32, enc.length);
        assertArrayEquals(data, CryptUtil.aes_cbc(key, iv, enc, Cipher.DECRYPT_MODE));
    }

    @Test
    public void rsaWithGeneratedKeys() throws Exception {
        // Element 0 goes to both calls, element 1 only to encryption and element 2 only to
        // decryption.
        String[] k = CryptUtil.genRsaKey(1024);
        byte[] data = TEXT.getBytes();
        assertArrayEquals(data, CryptUtil.rsa_dec(CryptUtil.rsa_enc(data, k[0], k[1]), k[0], k[2]));
    }

    @Test
    public void chunkedRsaPublicKeyEncryption() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        // A 1024-bit key gives 128-byte blocks, and PKCS#1 v1.5 padding takes 11 bytes, which
        // leaves 117 plaintext bytes per block. Index-valued bytes make a misplaced block
        // detectable.
        byte[] data = new byte[300]; // 117 + 117 + 66
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        byte[] pk = kp.getPublic().getEncoded();
        // The same data goes through both entry points: one takes a standard Base64 public key,
        // the other a URL-safe one, and its output is URL-safe decoded first.
        assertBlocks(data, CryptUtil.encryptByRsaPk(data, CryptUtil.base64_enc(pk)), kp.getPrivate());
        String enc = CryptUtil.rsaPkEncAndUrlBase64(data, CryptUtil.urlbase64_enc(pk));
        assertBlocks(data, CryptUtil.urlbase64_dec(enc), kp.getPrivate());
    }

    private static void assertBlocks(byte[] data, byte[] enc, PrivateKey key) throws Exception {
        // 300 bytes need ceil(300/117) = 3 blocks, each a full 128-byte ciphertext, so 384 bytes
        // in all.
        assertEquals(3 * 128, enc.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Each 128-byte block at offset i*128 is decrypted on its own and must match its 117-byte
        // slice; the last slice, 234 to 300, is 66 bytes.
        for (int i = 0; i < 3; i++)
            assertArrayEquals(Arrays.copyOfRange(data, i * 117, Math.min(data.length, (i + 1) * 117)),
                    cipher.doFinal(enc, i * 128, 128));
    }

    @Test
    public void digests() throws Exception {
        // Digests are expected as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CryptUtil.bytes2hex(CryptUtil.md5("abc".getBytes())));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", CryptUtil.sha1("abc"));
    }

    @Test
    public void encodings() {
        assertEquals("Zm9vYg==", CryptUtil.base64_enc("foob".getBytes()));
        // In the standard alphabet 0xFB 0xFF is "+/8="; the URL-safe form swaps + and / for - and
        // _ and drops the padding.
        assertEquals("-_8", CryptUtil.urlbase64_enc(new byte[]{(byte) 0xfb, (byte) 0xff}));
        assertEquals("+/8=", CryptUtil.fromUrlBase64("-_8"));
        assertEquals("-_8", CryptUtil.toUrlBase64("+/8="));
        // Lengths 3, 4 and 5 give zero, two and one padding characters, so stripping and restoring
        // padding is checked in every case.
        for (String s : new String[]{"foo", "foob", "fooba"}) {
            byte[] b = s.getBytes();
            assertArrayEquals(b, CryptUtil.base64_dec(CryptUtil.base64_enc(b)));
            assertArrayEquals(b, CryptUtil.urlbase64_dec(CryptUtil.urlbase64_enc(b)));
            byte[] b64 = CryptUtil.base64_enc(b).getBytes();
            assertArrayEquals(b64, CryptUtil.fromUrlBase64(CryptUtil.toUrlBase64(b64)));
        }
        // Hex output is uppercase, and lowercase input is accepted.
        assertEquals("01AB", CryptUtil.bytes2hex(new byte[]{1, (byte) 0xab}));
        assertArrayEquals(new byte[]{1, (byte) 0xab}, CryptUtil.hex2bytes("01ab"));
    }

    @Test
    public void errorPaths() throws Exception {
        byte[] key = new byte[16];
        // Twenty bytes is not a whole number of 16-byte AES blocks, so decryption is expected to
        // fail with an unchecked exception.
        assertThrows(RuntimeException.class, () -> CryptUtil.aes_dec(key, CryptUtil.base64_enc(new byte[20])));
        String[] k1 = CryptUtil.genRsaKey(1024), k2 = CryptUtil.genRsaKey(1024);
        String enc = CryptUtil.rsa_enc(TEXT.getBytes(), k1[0], k1[1]);
        // Decrypting with the third element of an unrelated key triple is expected to throw.
        assertThrows(Exception.class, () -> CryptUtil.rsa_dec(enc, k1[0], k2[2]));
        // 118 bytes is one more than a single 1024-bit PKCS#1 block holds, so rsa_enc must throw;
        // unlike encryptByRsaPk, it does not split the input into blocks.
        assertThrows(Exception.class, () -> CryptUtil.rsa_enc(new byte[118], k1[0], k1[1]));
    }
}
