/*
 * Decrypts with a symmetric secret key that the caller must supply, as raw bytes or MIME Base64,
 * before decrypt is used. The whole ciphertext goes through a single doFinal, and string results
 * are decoded with the given charset.
 */
package com.belnotec.cipher.client.encrypt;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class Base64Decrypter implements Decrypter {
	private String algorithm;
	private SecretKey secretKey;
	private Base64.Encoder b64Encoder = Base64.getMimeEncoder();
	private Base64.Decoder b64Decoder = Base64.getMimeDecoder();

	public Base64Decrypter(String algorithm) throws NoSuchAlgorithmException {
		this.algorithm = algorithm;
	}

	public byte[] decrypt(byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(this.algorithm);
		cipher.init(Cipher.DECRYPT_MODE, this.secretKey);
		byte[] bytes = cipher.doFinal(encrypted);
		return bytes;
	}

	public String decryptStr(String info64, String charset) throws Exception {
		byte[] bytes = decrypt(this.b64Decoder.decode(info64));
		return new String(bytes, charset);
	}

	public void setKey64(String key64) throws IOException {
		setKey(this.b64Decoder.decode(key64));
	}

	/**
	 * The bytes are wrapped without checks under the configured algorithm name, so an unsuitable
	 * length surfaces only when decrypt initialises the cipher.
	 */
	public void setKey(byte[] key) {
		this.secretKey = new SecretKeySpec(key, this.algorithm);
	}

	public String getKey64() {
		return this.b64Encoder.encodeToString(getKey());
	}

	public byte[] getKey() {
		return this.secretKey.getEncoded();
	}
}
