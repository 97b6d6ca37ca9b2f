/*
 * The constructor loads the whole archive into one array. It reads the header's names and lengths,
 * derives each offset as a running sum, then reads all entry bytes. openEntry returns a stream
 * over one entry's slice of that array, found by index or by the first matching name.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An .irf archive, read whole into memory. Layout (big-endian): int count; per entry a UTF name
 * and an int length; then the entries' bytes in the same order.
 */
public final class ResourceArchive {
	public String[] entryNames;
	private int[] offsets;
	private int[] lengths;
	private byte[] data;
	
	public ResourceArchive(String path) {
		InputStream resStream = ResourceArchive.class.getResourceAsStream(path);
		
		if (null == resStream) {
			throw new IllegalArgumentException("Can't open resource file: " + path);
		}
		try {
			DataInputStream in = new DataInputStream(resStream);
			int count = in.readInt();
			int total = 0;
			
			entryNames = new String[count];
			offsets = new int[count];
			lengths = new int[count];
			for (int i = 0; i < count; i++) {
				entryNames[i] = in.readUTF();
				lengths[i] = in.readInt();
				// For example, lengths 3 and 5 give offsets 0 and 3 and a total of 8.
				offsets[i] = total;
				total += lengths[i];
			}
			data = new byte[total];
			in.readFully(data);
			in.close();
		} catch (IOException e) {
			// A short body that readFully cannot complete is reported as this same exception.
			throw new IllegalArgumentException("Can't read resource file: " + path);
		}
	}
	
	public DataInputStream openEntry(int index) {
		return new DataInputStream(new ByteArrayInputStream(data, offsets[index], lengths[index]));
	}
	
	public DataInputStream openEntry(String name) {
		for (int i = 0; i < entryNames.length; i++) {
			if (entryNames[i].equals(name)) {
				return openEntry(i);
			}
		}
		throw new IllegalArgumentException("No entry " + name);
	}
}
