/*
 * Runs CipherClient end to end against a CipherServer started on a free local port, which writes
 * each id's private key under target/test-keys. One shared server and client, created once before
 * the tests and stopped after them, serve most cases. The tests check that getInstance gives one
 * object per URL and id, that maps and strings return unchanged through encrypt and decrypt, that
 * calls with the true flag still answer after their server stops, that an unregistered id fails,
 * and that main prints the shared client.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.belnotec.cipher.client.CipherClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CipherClient against the stand-in CipherServer of stubs/ (both in the default package). */
public class CipherClientTest {
	private static final File KEY_DIR = new File("target/test-keys");
	private static CipherServer server;
	private static CipherClient client;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which getUrl reads back; the server must exist
		// before the FileInputStream opens, because its constructor writes app.key.
		server = new CipherServer(0, KEY_DIR, "app");
		client = CipherClient.getInstance(server.getUrl(), "app", new FileInputStream(new File(KEY_DIR, "app.key")));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void oneClientPerUrlAndId() {
		// The key stream is null here, so the assertion only holds if getInstance returns the
		// instance already made for this URL and id without reading a key.
		assertSame(client, CipherClient.getInstance(server.getUrl(), "app", null));
	}

	@Test
	public void mapEncryptsRemotelyAndDecryptsBack() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "Alice");
		// The empty value and the Chinese value check that empty and non-ASCII strings survive the
		// round trip.
		params.put("note", "");
		params.put("city", "北京");

		Map<String, String> encrypted = client.encrypt(params);
		assertEquals(params.keySet(), encrypted.keySet());
		// Keys must stay readable while the plaintext values must not appear among the encrypted
		// values.
		assertFalse(encrypted.containsValue("Alice") || encrypted.containsValue("北京"));
		assertEquals(params, client.decrypt(encrypted));
	}

	@Test
	public void stringEncryptsRemotelyAndDecryptsBack() {
		assertEquals("secret 文本", client.decrypt(client.encrypt("secret 文本")));
	}

	@Test
	public void cachedTextComesBackAfterTheServerStops() throws Exception {
		// A separate server and id are used so that stopping this one leaves the shared server
		// running for the other tests.
		CipherServer other = new CipherServer(0, KEY_DIR, "cached");
		CipherClient cached = CipherClient.getInstance(other.getUrl(), "cached", new FileInputStream(new File(KEY_DIR, "cached.key")));
		String encrypted = cached.encrypt("secret", true);
		assertEquals("secret", cached.decrypt(encrypted, true));
		other.stop();

		// With the server stopped, the same ciphertext and plaintext can only come from results
		// kept by the client from the first two calls.
		assertEquals(encrypted, cached.encrypt("secret", true));
		assertEquals("secret", cached.decrypt(encrypted, true));
	}

	@Test(expected = RuntimeException.class)
	public void unknownIdIsRefused() throws Exception {
		// The server was started with only the id app, so it has no key for nobody and getInstance
		// is expected to throw.
		CipherClient.getInstance(server.getUrl(), "nobody", new FileInputStream(new File(KEY_DIR, "app.key")));
	}

	@Test
	public void mainPrintsTheSameClientTwice() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush is on so that everything main prints is in the buffer before System.out is
		// restored.
		System.setOut(new PrintStream(out, true));
		try {
			CipherClient.main(new String[] { server.getUrl(), "app", new File(KEY_DIR, "app.key").getPath() });
		} finally {
			System.setOut(stdout);
		}
		// The expected output is the shared client's toString printed twice, each followed by the
		// platform line separator.
		String line = client + System.getProperty("line.separator");
		assertEquals(line + line, out.toString());
	}
}
