/*
 * CipherServer: a stand-in for the cipher server that CipherClient talks to, which can't be had here.
 * A small working server for tests and tries, on 127.0.0.1: the library's own classes do the crypto,
 * the JDK's com.sun.net.httpserver the HTTP. It answers GET /publicKey, POST /Encrypt and POST /Decrypt
 * for the client ids it is given, and writes each client's private key to <keyDir>/<id>.key.
 */
import com.belnotec.cipher.client.encrypt.AsymmetricDecrypter;
import com.belnotec.cipher.client.encrypt.AsymmetricEncrypter;
import com.belnotec.cipher.client.encrypt.Base64Decrypter;
import com.belnotec.cipher.client.encrypt.Base64Encrypter;
import com.belnotec.cipher.client.utils.CipherUtils;
import com.belnotec.cipher.client.utils.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.log4j.Logger;

/**
 * Starts a local HTTP server with a new 2048-bit RSA pair and an AES key, plus one RSA pair per id
 * whose private half goes to a key file. Every request must name a known id. /publicKey returns
 * the server's public key in 200-character chunks, each RSA-encrypted for that client. /Encrypt
 * turns RSA-encrypted values into AES ones, and /Decrypt turns AES ones into values encrypted for
 * the client. Failures and unknown ids get status 400 with the body error.
 */
public class CipherServer implements HttpHandler {
	private static final Logger logger = Logger.getLogger(CipherServer.class);
	private static final int PIECE = 200; // chars of the public key in one RSA block

	private HttpServer server;
	private AsymmetricDecrypter keys = new AsymmetricDecrypter("RSA");
	private Base64Encrypter aesEncrypter = new Base64Encrypter("AES");
	private Base64Decrypter aesDecrypter = new Base64Decrypter("AES");
	private Map<String/* id */, AsymmetricEncrypter> clients = new HashMap<String, AsymmetricEncrypter>();

	public CipherServer(int port, File keyDir, String... ids) throws Exception {
		keys.generateKey(2048);
		aesDecrypter.setKey64(aesEncrypter.getKey64());
		keyDir.mkdirs();
		for (String id : ids) {
			AsymmetricDecrypter clientKeys = new AsymmetricDecrypter("RSA");
			clientKeys.generateKey(2048);
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(keyDir, id + ".key")), "UTF-8");
			try {
				out.write(clientKeys.getPrivateKey64());
			} finally {
				out.close();
			}
			AsymmetricEncrypter clientPublicKey = new AsymmetricEncrypter("RSA");
			clientPublicKey.setPublicKey64(clientKeys.getPublicKey64());
			clients.put(id, clientPublicKey);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String answer = null;
		try {
			String path = exchange.getRequestURI().getPath();
			String form = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
					: FileUtils.readString(new InputStreamReader(exchange.getRequestBody(), "UTF-8"));
			Map<String, String> params = new HashMap<String, String>();
			for (NameValuePair pair : URLEncodedUtils.parse(form, Charset.forName("UTF-8"))) {
				params.put(pair.getName(), pair.getValue());
			}
			AsymmetricEncrypter client = clients.get(params.get("id"));
			if (client != null) {
				answer = answer(path, client, params.get("data"));
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		byte[] body = (answer == null ? "error" : answer).getBytes("UTF-8");
		exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(String path, AsymmetricEncrypter client, String data) throws Exception {
		if ("/publicKey".equals(path)) {
			String publicKey = keys.getPublicKey64();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < publicKey.length(); i += PIECE) {
				byte[] piece = publicKey.substring(i, Math.min(i + PIECE, publicKey.length())).getBytes("UTF-8");
				sb.append(Base64.getEncoder().encodeToString(client.encrypt(piece))).append("\n");
			}
			return sb.toString();
		} else if ("/Encrypt".equals(path)) {
			return CipherUtils.encryptQueryString(CipherUtils.decryptQueryString(data, keys), aesEncrypter);
		} else if ("/Decrypt".equals(path)) {
			return CipherUtils.encryptQueryString(CipherUtils.decryptQueryString(data, aesDecrypter), client);
		}
		return null;
	}

	/** args: port keyDir id... */
	public static void main(String[] args) throws Exception {
		CipherServer server = new CipherServer(Integer.parseInt(args[0]), new File(args[1]),
				Arrays.copyOfRange(args, 2, args.length));
		System.out.println("CipherServer at " + server.getUrl() + ", client keys in " + args[1]);
	}
}
