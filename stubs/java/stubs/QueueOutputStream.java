// Part of the host stand-in: the app's outgoing side of the RFCOMM link.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * ShadowBluetoothSocket.setOutputStream takes only a PipedOutputStream. This one is never
 * connected to a pipe: what the app writes goes into a queue that the speaker reads.
 */
public class QueueOutputStream extends PipedOutputStream {
	private static final int EOF = -1;
	private final LinkedBlockingQueue<Integer> mQueue = new LinkedBlockingQueue<Integer>();

	/**
	 * Unlike an unconnected PipedOutputStream, which throws, these writes queue the bytes.
	 */
	@Override
	public void write(int b) {
		mQueue.add(b & 0xFF);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		for (int i = 0; i < len; i++) {
			mQueue.add(b[off + i] & 0xFF);
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
		mQueue.add(EOF);
	}

	/** The speaker's end: exactly the bytes the app wrote, then -1 once the app closed it. */
	public InputStream speakerSide() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				try {
					int b = mQueue.take();
					if (b == EOF) {
						mQueue.add(EOF);
					}
					return b;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException(e);
				}
			}
		};
	}
}
