/*
 * Splits one L2CAP connection into length-prefixed messages and runs two threads over it, both
 * started by the constructor. The receive thread reassembles frames of up to 256 bytes into
 * inBuffer and passes each to onMessage. The transmit thread sends the single pending frame in
 * outBuffer in MTU-sized chunks. send and sendAndWait hand frames to it under outBuffer's monitor.
 * close stops both threads and clears the buffers, and a failure on either thread while running is
 * reported through onClosed.
 */
import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

public abstract class BluetoothLink {
	public final L2CAPConnection connection;
	public final int channelId;
	public volatile boolean running;
	
	public final Thread receiveThread;
	public final Thread transmitThread;
	
	public byte[] inBuffer;
	/**
	 * Zero means no frame is in progress and the next two bytes are a header; inFramePos counts
	 * the bytes of the current frame already copied.
	 */
	private int inFrameLength = 0;
	private int inFramePos;
	
	public byte[] outBuffer;
	/**
	 * Zero means nothing is pending; outPos is the next unsent byte of the frame, header included.
	 */
	private int outLength = 0;
	private int outPos;
	
	private boolean open = true;
	
	public BluetoothLink(int channelId, L2CAPConnection conn) {
		running = true;
		connection = conn;
		this.channelId = channelId;
		
		inBuffer = new byte[256];
		outBuffer = new byte[256];
		
		receiveThread = new Thread() {
			public final void run() {
				receiveLoop();
			}
		};
		receiveThread.start();
		transmitThread = new Thread() {
			public final void run() {
				transmitLoop();
			}		
		};
		transmitThread.start();
	}
	
	public final void receiveLoop() {
		try {
			// Sized to the receive MTU; len counts the unparsed bytes at the start of this array.
			byte[] buffer = new byte[connection.getReceiveMTU()];
			int len = 0;
			
			while (true) {
				while (len > 0) {
					int sublen = parseInput(buffer, len);
					
					// Moves the unconsumed tail to the front. Example: 10 bytes holding header 00
					// 03, three payload bytes and five more bytes; parseInput returns 5, and bytes
					// 5..9 move to 0..4.
					System.arraycopy(buffer, (len - sublen), buffer, 0, sublen);
					len = sublen;
				}
				len = connection.receive(buffer);
			}
		} catch (Exception e) {
			System.out.println("doReceive() exception: " + e);
			if (running) {
				onClosed(channelId);
			}
		}
		System.out.println("Receive thread terminated.");
	}
	
	// Each message is preceded by a 2-byte big-endian length.
	private int parseInput(byte[] buffer, int len) {
		int pos = 0, n;
		
		if (inFrameLength == 0) {
			inFramePos = 0;
			// The first byte is sign-extended, so a high byte of 0x80 or more gives a negative
			// length, which is dropped. Example: 01 00 gives 256, the largest accepted size and
			// the size of inBuffer.
			inFrameLength = (buffer[pos++] << 8) | (buffer[pos++] & 0xFF);
			len -= 2;
			if (inFrameLength <= 0 || inFrameLength > 256) {
				System.out.println("Dropped message, length: " + inFrameLength);
				inFrameLength = 0;
				// Returning 0 discards the rest of the received chunk.
				return 0;
			}
		}
		// A frame may span several receives, so only the bytes it still lacks are taken.
		n = Math.min(len, (inFrameLength - inFramePos));
		
		System.arraycopy(buffer, pos, inBuffer, inFramePos, n);
		inFramePos += n;
		if (inFramePos >= inFrameLength) {
			onMessage(channelId, inBuffer, inFrameLength);
			inFrameLength = 0;
			inFramePos = 0;
		}
		
		// Bytes after this frame, which belong to the next one.
		return (len - n);
	}
	
	public final void transmitLoop() {
		byte[] buffer = null;
		
		try {
			int mtu = connection.getTransmitMTU();
			
			// The lock is released only inside wait, and only when nothing is pending, so
			// queueOutput cannot replace a frame that is partly sent once this loop runs.
			synchronized (outBuffer) {
				while (running) {
					if (outLength > 0) {
						// Example: mtu 100 and outLength 258 give chunks of 100, 100 and 58.
						int n = (outPos + mtu <= outLength ? mtu : outLength - outPos);
						
						// send transmits the whole array, so it must be exactly n bytes long.
						if (null == buffer || buffer.length != n) {
							buffer = new byte[n];
						}
						System.arraycopy(outBuffer, outPos, buffer, 0, n);
						connection.send(buffer);
						outPos += n;
						if (outPos >= outLength) {
							outLength = 0;
						}
					} else {
						// Wakes sendAndWait callers once a frame has fully drained, before
						// sleeping.
						outBuffer.notifyAll();
						try {
							outBuffer.wait();
						} catch (InterruptedException e) {}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("doTransmit() exception: " + e);
			if (running) {
				onClosed(channelId);
			}
		}
		System.out.println("Transmit thread terminated.");
	}
	
	public abstract void onMessage(int channelId, byte[] buffer, int len);
	public abstract void onClosed(int channelId);
	
	private void queueOutput(byte[] buffer, int len) {
		// len may be at most 254, since the two header bytes and the payload share the 256-byte
		// outBuffer.
		outLength = len + 2;
		outPos = 0;
		outBuffer[0] = (byte)(len >>> 8);
		outBuffer[1] = (byte)len;
		System.arraycopy(buffer, 0, outBuffer, 2, len);
	}
	
	public final void send(byte[] buffer, int len) {
		// Read into a local because close sets the field to null.
		byte[] out = outBuffer;
		if (null == out || !running) {
			return;
		}
		// close clears running before it takes this lock, and outBuffer only after.
		synchronized (out) {
			if (!running) {
				return;
			}
			queueOutput(buffer, len);
			out.notifyAll();
		}
	}
	
	/**
	 * Blocks until the transmit thread finishes the frame and notifies, or close wakes it.
	 */
	public final void sendAndWait(byte[] buffer, int len) {
		byte[] out = outBuffer;
		if (null == out || !running) {
			return;
		}
		synchronized (out) {
			if (!running) {
				return;
			}
			queueOutput(buffer, len);
			out.notifyAll();
			
			try {
				out.wait();
			} catch (InterruptedException e) {}
		}
	}
	
	public final synchronized void close() {
		if (open) {
			// Cleared first, so the threads' catch blocks skip onClosed and the transmit loop ends
			// when woken.
			running = false;
			try {
				// Closing the connection makes the blocked receive throw, which ends receiveLoop
				// before the join.
				connection.close();
			} catch (IOException e) {}
			try {
				receiveThread.join();
			} catch (InterruptedException e) {}
			inBuffer = null;
			// Wakes the transmit thread from its wait so it sees running is false and exits.
			synchronized (outBuffer) {
				outBuffer.notifyAll();
			}
			try {
				transmitThread.join();
			} catch (InterruptedException e) {}
			outBuffer = null;
			open = false;
		}
	}
	
	/**
	 * close joins both threads, so it runs on a new thread and can be called from either of them.
	 */
	public final void closeAsync() {
		new Thread() {
			public final void run() {
				close();
			}
		}.start();
	}
}
