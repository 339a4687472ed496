/*
 * Checks DecodeUtil against the JDK: the hash strings of a fixed input, and decryptAES both on a
 * reply the test encrypts itself with the right key and on bytes it cannot decrypt.
 */
package com.ralrovik.ums.utils;

import static org.junit.Assert.assertEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The AAS protocol's hashes and the decryption of an encrypted login reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeUtilTest {

    @Test
    public void hashesAreLowerCaseHexOfUtf8() {
        // SHA-256 gives 32 bytes, so 64 hex digits; MD5 gives 16 bytes, so 32.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                DecodeUtil.SHA256_Encode("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DecodeUtil.MD5("abc"));
    }

    @Test
    public void encryptedLoginReplyIsDecryptedWithThePasswordKey() throws Exception {
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><return>0</return><user>+79160000001</user></root>";
        // As the server does it: AES/ECB/PKCS5 under the first 16 hex digits of SHA256(password), Base64.
        String key = DecodeUtil.SHA256_Encode("secret1").substring(0, 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The 16 ASCII hex characters become 16 key bytes, an AES-128 key.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        String sent = java.util.Base64.getEncoder().encodeToString(c.doFinal(reply.getBytes("UTF-8")));

        assertEquals(reply, DecodeUtil.decryptAES(sent, key));
    }

    @Test
    public void replyWithTheWrongKeyIsLeftAsItCame() {
        // 32 bytes, two AES blocks, that were never encrypted under the key used below.
        String sent = java.util.Base64.getEncoder().encodeToString(new byte[32]);
        // decryptAES must return its input unchanged when it cannot decrypt it.
        assertEquals(sent, DecodeUtil.decryptAES(sent, "0123456789abcdef"));
    }
}
