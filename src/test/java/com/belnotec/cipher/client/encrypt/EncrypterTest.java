/*
 * Checks the encrypt classes with keys handed between objects only as Base64 text: one RSA pair
 * generated for the whole class, its public half loaded into a separate encrypter, round trips of
 * non-ASCII text, SHA256withRSA signatures, and an AES key shared between two objects.
 */
package com.belnotec.cipher.client.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class EncrypterTest {
	/**
	 * Mixes Chinese, German umlauts and the characters plus and equals, so both the UTF-8 handling
	 * and the encoded output are exercised.
	 */
	private static final String TEXT = "密文 Grüße, 1+1=2";
	private static AsymmetricDecrypter keys;
	private static AsymmetricEncrypter publicKey;

	@BeforeClass
	public static void generateKeys() throws Exception {
		keys = new AsymmetricDecrypter("RSA");
		keys.generateKey(1024);
		publicKey = new AsymmetricEncrypter("RSA");
		publicKey.setPublicKey64(keys.getPublicKey64());
	}

	@Test
	public void rsaKeysHandedOnAsBase64EncryptAndDecryptText() throws Exception {
		AsymmetricDecrypter privateKey = new AsymmetricDecrypter("RSA");
		// A fresh decrypter loaded from the exported private key checks the Base64 export and
		// import, not just the object that generated the pair.
		privateKey.setPrivateKey64(keys.getPrivateKey64());

		String encrypted = publicKey.encryptStr(TEXT, "UTF-8");
		assertFalse(encrypted.contains("Grüße"));
		assertEquals(TEXT, privateKey.decryptStr(encrypted, "UTF-8"));
	}

	@Test
	public void signatureVerifiesOnlyTheSignedText() {
		String signature = keys.signStr(TEXT, "UTF-8", "SHA256withRSA");
		assertTrue(publicKey.verifyStr(TEXT, "UTF-8", signature, "SHA256withRSA"));
		// Adding a single character to the text must make the same signature fail.
		assertFalse(publicKey.verifyStr(TEXT + ".", "UTF-8", signature, "SHA256withRSA"));
	}

	@Test
	public void symmetricKeySharedAsBase64RoundTrips() throws Exception {
		Base64Encrypter encrypter = new Base64Encrypter("AES");
		Base64Decrypter decrypter = new Base64Decrypter("AES");
		// The decrypter gets the key the encrypter generated for itself, handed over as Base64.
		decrypter.setKey64(encrypter.getKey64());

		String encrypted = encrypter.encryptStr(TEXT, "UTF-8");
		assertFalse(encrypted.contains("Grüße"));
		assertEquals(TEXT, decrypter.decryptStr(encrypted, "UTF-8"));
	}
}
