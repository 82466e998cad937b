/*
 * Holds an RSA-style private key, loaded from Base64 PKCS#8 text or generated, and uses it to
 * decrypt block-split ciphertext and to sign data. Keys and signatures move as MIME Base64
 * strings. The public key field is filled only by generateKey, which sets both halves of a new
 * pair.
 */
package com.belnotec.cipher.client.encrypt;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

import java.util.Base64;

public class AsymmetricDecrypter implements Decrypter {
	private static final Logger logger=Logger.getLogger(AsymmetricDecrypter.class);
	private String algorithm;
	private PrivateKey privateKey;
	private PublicKey publicKey;

	public AsymmetricDecrypter(String algorithm) {
		this.algorithm = algorithm;
	}

	public void generateKey(int len) throws NoSuchAlgorithmException {
		KeyPairGenerator keygen = KeyPairGenerator.getInstance(this.algorithm);
		keygen.initialize(len);
		KeyPair keyPair = keygen.generateKeyPair();
		this.privateKey = keyPair.getPrivate();
		this.publicKey = keyPair.getPublic();
	}

	/**
	 * The ciphertext is cut into blocks of the cipher's reported output size, one full key length
	 * each. With a 256-byte key, 512 bytes of input decrypt as two blocks, and their plaintexts
	 * are concatenated in order.
	 */
	public byte[] decrypt(byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(this.algorithm);
		cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
		return AsymmetricEncrypter.doFinalInBlocks(cipher, encrypted, cipher.getOutputSize(0)); // each encrypted block is as long as the key
	}

	/**
	 * The MIME decoder skips line breaks, so multi-line Base64 such as the encrypter's output
	 * decodes as one array.
	 */
	public String decryptStr(String info64, String charset) throws Exception {
		Base64.Decoder b64Decoder = Base64.getMimeDecoder();
		byte[] bytes = decrypt(b64Decoder.decode(info64));
		return new String(bytes, charset);
	}

	/**
	 * Returns null instead of throwing when the algorithm is unknown, no private key is set, or
	 * signing fails; signStr passes that null on.
	 */
	public byte[] sign(byte[] data, String signAlgorithm) {
		try {
			Signature signature = Signature.getInstance(signAlgorithm);
			signature.initSign(this.privateKey);
			signature.update(data);
			return signature.sign();
		} catch (Exception e) {
			logger.error("",e);
		}
		return null;
	}

	public String signStr(String data, String charset, String signAlgorithm) {
		try {
			byte[] signature = sign(data.getBytes(charset), signAlgorithm);
			if (signature == null) {
				return null;
			}
			Base64.Encoder b64Encoder = Base64.getMimeEncoder();
			return b64Encoder.encodeToString(signature);
		} catch (Exception e) {
			logger.error("",e);
		}
		return null;
	}

	/**
	 * The bytes must be PKCS#8 encoded. A bad key is logged and rethrown unchecked, and the field
	 * keeps its previous value because the assignment never runs.
	 */
	public void setPrivateKey(byte[] key) {
		try {
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(key);
			KeyFactory keyFactory = KeyFactory.getInstance(this.algorithm);
			this.privateKey = keyFactory.generatePrivate(privateKeySpec);
		} catch (Exception e) {
			logger.error("",e);
			throw new RuntimeException(e);
		}
	}

	public void setPrivateKey64(String key64) throws IOException {
		Base64.Decoder b64Decoder = Base64.getMimeDecoder();
		setPrivateKey(b64Decoder.decode(key64));
	}

	private byte[] getPrivateKey() {
		if (this.privateKey != null) {
			return this.privateKey.getEncoded();
		}
		return null;
	}

	public String getPrivateKey64() {
		Base64.Encoder b64Encoder = Base64.getMimeEncoder();
		return b64Encoder.encodeToString(getPrivateKey());
	}

	private byte[] getPublicKey() {
		if (this.publicKey != null) {
			return this.publicKey.getEncoded();
		}
		return null;
	}

	public String getPublicKey64() {
		Base64.Encoder b64Encoder = Base64.getMimeEncoder();
		return b64Encoder.encodeToString(getPublicKey());
	}
}
