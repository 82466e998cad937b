/*
 * Holds a public key, loaded from Base64 X.509 bytes or generated along with a private key, and
 * uses it to encrypt data of any length and to verify signatures. Input is split into pieces the
 * cipher accepts by doFinalInBlocks, which the decrypter reuses with full-length blocks. Keys,
 * ciphertext and signatures travel as MIME Base64 strings.
 */
package com.belnotec.cipher.client.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

import java.util.Base64;

public class AsymmetricEncrypter implements Encrypter {
	private static Logger logger=Logger.getLogger(AsymmetricEncrypter.class);
	private String algorithm;
	private PrivateKey privateKey;
	private PublicKey publicKey;

	public AsymmetricEncrypter(String algorithm) {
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
	 * With a 256-byte key the block size is 245. So 600 bytes of data are encrypted as pieces of
	 * 245, 245 and 110 bytes, giving 768 bytes of ciphertext.
	 */
	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(this.algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
		return doFinalInBlocks(cipher, data, cipher.getOutputSize(0) - 11); // PKCS#1 padding takes 11 bytes of each block
	}

	/** RSA takes one block at a time: longer data goes through the cipher block by block */
	static byte[] doFinalInBlocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int offset = 0;
		// The do-while makes one doFinal call even for empty data. Each doFinal resets the cipher
		// for the next block, and Math.min lets the last block take only what is left.
		do {
			bytes.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
			offset += blockSize;
		} while (offset < data.length);
		return bytes.toByteArray();
	}

	public String encryptStr(String info, String charset) throws Exception {
		Base64.Encoder b64Encoder = Base64.getMimeEncoder();
		return b64Encoder.encodeToString(encrypt(info.getBytes(charset)));
	}

	/**
	 * False covers both a signature that does not match and any exception, such as no public key
	 * or an unknown algorithm; the cause only shows in the log.
	 */
	public boolean verify(byte[] data, byte[] sigToVerify, String signAlgorithm) {
		try {
			Signature signature = Signature.getInstance(signAlgorithm);
			signature.initVerify(this.publicKey);
			signature.update(data);
			
			return signature.verify(sigToVerify);
		} catch (Exception e) {
			logger.error("",e);
		}
		return false;
	}

	public boolean verifyStr(String data, String charset, String sigToVerify, String signAlgorithm) {
		try {
			Base64.Decoder b64Decoder = Base64.getMimeDecoder();
			return verify(data.getBytes(charset), b64Decoder.decode(sigToVerify), signAlgorithm);
		} catch (Exception e) {
			logger.error("",e);
		}
		return false;
	}

	/**
	 * Expects X.509 SubjectPublicKeyInfo bytes; failures are logged and rethrown unchecked.
	 */
	public void setPublicKey(byte[] key) {
		try {
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(key);
			KeyFactory keyFactory = KeyFactory.getInstance(this.algorithm);
			this.publicKey = keyFactory.generatePublic(pubKeySpec);
		} catch (Exception e) {
			logger.error("",e);
			throw new RuntimeException(e);
		}
	}

	public void setPublicKey64(String key64) throws IOException {
		Base64.Decoder b64Decoder = Base64.getMimeDecoder();
		setPublicKey(b64Decoder.decode(key64));
	}

	public byte[] getPrivateKey() {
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
