/*
 * Checks CipherUtils: a map encoded into a query string and back, the same round trip with the
 * values RSA-encrypted, and password-based string encryption through jasypt. A shared sample map
 * covers an empty value, non-ASCII text, characters that URL encoding must escape, and one long
 * value.
 */
package com.belnotec.cipher.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belnotec.cipher.client.encrypt.AsymmetricDecrypter;
import com.belnotec.cipher.client.encrypt.AsymmetricEncrypter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.junit.Test;

public class CipherUtilsTest {

    /**
     * Builds a new map on each call, so each comparison is against an unmodified copy.
     */
    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "Alice");
        params.put("note", "");
        params.put("city", "北京");
        // Unescaped, the plus would read back as a space and the equals sign would split the pair
        // in a query string.
        params.put("sum", "1+1=2");
        // 100 repeats of three Chinese characters and a space give 400 characters, about 1000
        // UTF-8 bytes, far more than the 128 bytes of one 1024-bit RSA block.
        params.put("long", StringUtils.repeat("长文本 ", 100));
        return params;
    }

    @Test
    public void queryStringEncryptedWithPublicKeyDecryptsWithPrivateKey() throws Exception {
        AsymmetricDecrypter decrypter = new AsymmetricDecrypter("RSA");
        decrypter.generateKey(1024);
        AsymmetricEncrypter encrypter = new AsymmetricEncrypter("RSA");
        encrypter.setPublicKey64(decrypter.getPublicKey64());

        String queryString = CipherUtils.encryptQueryString(params(), encrypter);
        assertFalse(queryString.contains("Alice"));
        // params() is called again for the expected value, so the test cannot pass by comparing a
        // map with itself.
        assertEquals(params(), CipherUtils.decryptQueryString(queryString, decrypter));
    }

    @Test
    public void queryStringEncodesAndDecodes() {
        assertEquals(params(), CipherUtils.decodeQueryString(CipherUtils.encodeQueryString(params())));
    }

    @Test
    public void passwordEncryptsAndOnlyThatPasswordDecrypts() {
        String encrypted = CipherUtils.encrypt("secret 文本", "password");
        assertFalse(encrypted.contains("secret"));
        assertEquals("secret 文本", CipherUtils.decrypt(encrypted, "password"));
        try {
            // The assertion runs only when decrypt returns, and then any result other than the
            // original text passes.
            assertFalse("secret 文本".equals(CipherUtils.decrypt(encrypted, "wrong")));
        } catch (EncryptionOperationNotPossibleException e) {
            // a wrong password mostly fails as bad padding
        }
    }
}
