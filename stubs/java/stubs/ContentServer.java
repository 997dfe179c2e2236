// Stand-in for the content server: a small HTTP server on 127.0.0.1 only (the JDK's
// com.sun.net.httpserver) that serves the manifest and device artwork from stubs/content.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the files under stubs/content by path, so /resources/boweryManifest.xml is
 * stubs/content/resources/boweryManifest.xml, the address that ue.content.url (pom.xml) gives
 * the app. A run or test can replace a path's body, or stop the server to have it down.
 */
public class ContentServer implements AutoCloseable {

	public static final int PORT = 18765;
	public static final String MANIFEST = "/resources/boweryManifest.xml";

	/** Every path asked for, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final Path mRoot = Paths.get("stubs", "content").toAbsolutePath().normalize();
	private final Map<String, byte[]> mReplaced = new ConcurrentHashMap<String, byte[]>();
	private HttpServer mServer;

	public ContentServer() {
		start();
	}

	/** Starts listening, unless it already does. */
	public synchronized void start() {
		if (mServer != null) {
			return;
		}
		long end = System.currentTimeMillis() + 10000; // another run may still hold the port
		while (mServer == null) {
			try {
				mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("content server cannot listen on " + PORT, e);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException stop) {
					Thread.currentThread().interrupt();
				}
			}
		}
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** From now on the path answers with this body instead of its file. */
	public void serve(String path, String body) {
		mReplaced.put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Ends listening: the server is down. */
	@Override
	public synchronized void close() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		byte[] body = mReplaced.get(path);
		Path file = mRoot.resolve(path.substring(1)).normalize();
		if (body == null && file.startsWith(mRoot) && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
