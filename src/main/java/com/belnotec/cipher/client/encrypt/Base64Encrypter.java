/*
 * Encrypts with a symmetric secret key in one doFinal call and returns MIME Base64 for strings. A
 * random key is generated at construction, so the instance works at once, and setKey or setKey64
 * replaces that key.
 */
package com.belnotec.cipher.client.encrypt;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class Base64Encrypter implements Encrypter {
	private String algorithm;
	private SecretKey secretKey;
	private Base64.Encoder b64Encoder = Base64.getMimeEncoder();
	private Base64.Decoder b64Decoder = Base64.getMimeDecoder();

	/**
	 * Unknown algorithm names fail here, in KeyGenerator.getInstance. To read this output, pass
	 * getKey64 to the setKey64 of a Base64Decrypter built with the same algorithm.
	 */
	public Base64Encrypter(String algorithm) throws NoSuchAlgorithmException {
		this.algorithm = algorithm;

		KeyGenerator keygen = KeyGenerator.getInstance(algorithm);
		this.secretKey = keygen.generateKey();
	}

	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(this.algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
		byte[] bytes = cipher.doFinal(data);
		return bytes;
	}

	public String encryptStr(String info, String charset) throws Exception {
		return this.b64Encoder.encodeToString(encrypt(info.getBytes(charset)));
	}

	public void setKey(byte[] key) {
		this.secretKey = new SecretKeySpec(key, this.algorithm);
	}

	public byte[] getKey() {
		return this.secretKey.getEncoded();
	}

	public void setKey64(String key64) throws IOException {
		setKey(this.b64Decoder.decode(key64));
	}

	public String getKey64() {
		return this.b64Encoder.encodeToString(getKey());
	}
}
