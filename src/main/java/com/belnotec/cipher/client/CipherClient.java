/*
 * Lets a caller have string maps or single strings encrypted and decrypted by a remote HTTP
 * service. getInstance keeps one client per base URL and id. Building a client loads the caller's
 * private key, then fetches the service's public key from url/publicKey, which arrives encrypted
 * for that private key. encrypt and decrypt post the id and an encoded payload to url/Encrypt or
 * url/Decrypt, and failures are logged and returned as null.
 */
package com.belnotec.cipher.client;

import com.belnotec.cipher.client.encrypt.AsymmetricDecrypter;
import com.belnotec.cipher.client.encrypt.AsymmetricEncrypter;
import com.belnotec.cipher.client.utils.CipherUtils;
import com.belnotec.cipher.client.utils.FileUtils;
import com.belnotec.cipher.client.utils.HttpClientUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CipherClient {
	private static final Logger logger = Logger.getLogger(CipherClient.class);

	private String url;
	private String id;
	private AsymmetricDecrypter decrypter;
	private AsymmetricEncrypter encrypter;

	/**
	 * Registry keyed by base URL, then by id; only getInstance touches it, under its class-level
	 * lock.
	 */
	private static Map<String/* url */, Map<String/* id */, CipherClient>> cipherMap = new HashMap<String, Map<String, CipherClient>>();

	/**
	 * The key stream is read only when no client exists yet for this url and id; later calls
	 * return the stored client and ignore keyFile. A constructor failure throws before idMap.put,
	 * so nothing is stored and the next call tries again.
	 */
	public static synchronized CipherClient getInstance(String url, String id, InputStream keyFile) {
		Map<String, CipherClient> idMap = cipherMap.get(url);
		if (idMap == null) {
			idMap = new HashMap<String, CipherClient>();
			cipherMap.put(url, idMap);
		}
		CipherClient client = idMap.get(id);
		if (client == null) {
			client = new CipherClient(url, id, keyFile);
			idMap.put(id, client);
		}
		return client;
	}

	private CipherClient(String url, String id, InputStream keyFile) {
		this.url = url;
		this.id = id;
		// The private key must be loaded before getPublicKey, because the fetched service key can
		// only be decrypted with it.
		try {
			this.decrypter = new AsymmetricDecrypter("RSA");
			decrypter.setPrivateKey64(FileUtils.readString(new InputStreamReader(keyFile, "UTF-8")));
			String serverPublicKey = getPublicKey(id, decrypter);

			this.encrypter = new AsymmetricEncrypter("RSA");
			encrypter.setPublicKey64(serverPublicKey);
		} catch (Exception e) {
			logger.error("",e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each response line is a separate Base64 ciphertext. The decrypted pieces are joined into the
	 * service's Base64 public key, and any failure is logged and yields null.
	 */
	private String getPublicKey(String id, AsymmetricDecrypter decrypter) {
		try {
			String key = HttpClientUtils.httpGetString(url + "/publicKey?id=" + id);
			BufferedReader reader = new BufferedReader(new StringReader(key));
			try {
				StringBuilder sb = new StringBuilder();
				String line = reader.readLine();
				while (line != null) {
					line = decrypter.decryptStr(line, "UTF-8");
					sb.append(line);
					line = reader.readLine();
				}
				return sb.toString();
			} catch (Exception e) {
				logger.error("",e);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			logger.error("",e);
		}
		return null;
	}

	public Map<String, String> encrypt(Map<String, String> params) {
		try {
			// Outgoing parameters are encrypted with the service's public key; the reply is only
			// decoded, not decrypted.
			String data = CipherUtils.encryptQueryString(params, encrypter);

			Map<String, String> p = new HashMap<String, String>();
			p.put("id", id);
			p.put("data", data);
			String encryptedData = HttpClientUtils.httpPostString(url + "/Encrypt", p);
			return CipherUtils.decodeQueryString(encryptedData);
		} catch (Exception e) {
			logger.error("",e);
		}
		return null;
	}
	/**
	 * _get supplies its values by calling decrypt(String).
	 */
	private CipherCache<String, String> decryptCache = new CipherCache<String, String>() {
		@Override
		protected String _get(String key) {
			return decrypt(key);
		}
	};
	private CipherCache<String, String> encryptCache = new CipherCache<String, String>() {
		@Override
		protected String _get(String key) {
			return encrypt(key);
		}
	};

	public String encrypt(String data) {
		Map<String, String> params = new HashMap<String, String>();
		// A single value travels under the parameter name "_" and is read back from the result map
		// under the same name.
		params.put("_", data);
		Map<String, String> encrypted = encrypt(params);
		return encrypted == null ? null : encrypted.get("_");
	}
	public String encrypt(String data, boolean cache) {
		if (cache) {
			return encryptCache.get(data);
		}else{
			return encrypt(data);
		}
	}

	public Map<String, String> decrypt(Map<String, String> encryptedParams) {
		try {
			// Here the input is only encoded, and the reply is decrypted with this client's
			// private key.
			String encryptedData = CipherUtils.encodeQueryString(encryptedParams);

			Map<String, String> p = new HashMap<String, String>();
			p.put("id", id);
			p.put("data", encryptedData);
			String data = HttpClientUtils.httpPostString(url + "/Decrypt", p);
			return CipherUtils.decryptQueryString(data, decrypter);
		} catch (Exception e) {
			logger.error("",e);
		}
		return null;
	}

	public String decrypt(String decryptData) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("_", decryptData);
		Map<String, String> decrypted = decrypt(params);
		return decrypted == null ? null : decrypted.get("_");
	}
	public String decrypt(String decryptData, boolean cache) {
		if (cache) {
			return decryptCache.get(decryptData);
		}else{
			return decrypt(decryptData);
		}
	}

	/** args: url id keyFile */
	public static void main(String[] args) throws Exception {
		// The second call finds the stored client, so both lines print the same instance and the
		// second stream is never read.
		System.out.println(CipherClient.getInstance(args[0], args[1], new FileInputStream(args[2])));
		System.out.println(CipherClient.getInstance(args[0], args[1], new FileInputStream(args[2])));
	}

}
