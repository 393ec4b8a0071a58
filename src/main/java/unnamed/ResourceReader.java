/*
 * Static helpers that read game resources from the classpath, either whole or as one entry of a
 * pack. A pack's header is an int count followed by that many int offsets. Offsets are measured
 * from the end of that table, because the stream is skipped forward by the offset only after the
 * whole table has been read. readTextResource builds on readResourceBytes and readLittleEndian to
 * decode a small header and a UTF-16 label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
	/**
	 * Only the first byte is sign-extended, so the result is signed: bytes FF FE with length 2
	 * give -2, while 01 FE give 510.
	 */
	public static int readBigEndian(byte[] data, int offset, int length) {
		int result = 0;
		for (int idx = 0; idx < length; idx++) {
			result <<= 8;
			if (idx == 0) {
				result |= data[(idx + offset)];
			} else {
				result |= data[(idx + offset)] & 0xFF;
			}
		}
		return result;
	}
	
	/**
	 * The last byte is the most significant and the only one sign-extended: 34 12 gives 0x1234,
	 * and FE FF gives -2.
	 */
	public static int readLittleEndian(byte[] data, int offset, int length) {
		int result = 0;
		for (int idx = length - 1; idx >= 0; idx--) {
			result <<= 8;
			if (idx == length - 1) {
				result |= data[(idx + offset)];
			} else {
				result |= data[(idx + offset)] & 0xFF;
			}
		}
		return result;
	}
	
	/**
	 * Every offset is read, even after the match, so the stream sits at the end of the table
	 * before skipping. An index beyond the count leaves skipBytes at 0, so the stream is left at
	 * the first entry.
	 */
	public static DataInputStream openStream(String resourcePath, int fileIndex)
			throws IOException {
		InputStream rawStream = null;
		
		DataInputStream stream = new DataInputStream(resourcePath
				.getClass().getResourceAsStream(resourcePath));
		if (fileIndex >= 0) {
			int fileCount = stream.readInt();
			int skipBytes = 0;
			for (int idx = 0; idx < fileCount; idx++) {
				int fileOffset = stream.readInt();
				if (idx == fileIndex) {
					skipBytes = fileOffset;
				}
			}
			stream.skip(skipBytes);
		} else {
			return stream;
		}
		return stream;
	}
	
	/**
	 * An entry's length is the next offset minus its own: with offsets 0, 120, 300 and fileIndex
	 * 1, it skips 120 bytes and reads 180. A negative fileIndex reads as many bytes as available()
	 * reports.
	 */
	public static byte[] readResourceBytes(String resourcePath, int fileIndex)
			throws IOException {
		int skipOffset = 0;
		int readLength = 0;
		
		DataInputStream stream = new DataInputStream(resourcePath
				.getClass().getResourceAsStream(resourcePath));
		if (fileIndex >= 0) {
			int fileCount = stream.readInt();
			for (int idx = 0; idx < fileCount; idx++) {
				int fileOffset = stream.readInt();
				if (idx == fileIndex) {
					skipOffset = fileOffset;
				} else if (idx == fileIndex + 1) {
					readLength = fileOffset - skipOffset;
				}
			}
			
			stream.skip(skipOffset);
		} else {
			readLength = stream.available();
		}
		byte[] data = new byte[readLength];
		stream.readFully(data);
		
		stream.close();
		stream = null;
		
		System.gc();
		
		return data;
	}
	
	public static String readTextResource(String resourcePath, int fileIndex, int[] imageInfo) {
		String label = null;
		try {
			byte[] headerBytes = null;
			if (fileIndex < 0) {
				InputStream tempStream = resourcePath.getClass().getResourceAsStream(resourcePath);
				headerBytes = new byte[tempStream.available()];
				new DataInputStream(tempStream).readFully(headerBytes);
				tempStream.close();
				tempStream = null;
			} else {
				headerBytes = readResourceBytes(resourcePath, fileIndex);
			}
			if (headerBytes != null) {
				// Header layout: a 2-byte value, then four single bytes (values above 127 come
				// back negative), then the label length in bytes at offset 6, halved to a char
				// count, with little-endian UTF-16 chars from offset 8. imageInfo needs at least
				// five slots.
				imageInfo[0] = readLittleEndian(headerBytes, 0, 2);
				imageInfo[1] = readLittleEndian(headerBytes, 2, 1);
				imageInfo[2] = readLittleEndian(headerBytes, 3, 1);
				imageInfo[3] = readLittleEndian(headerBytes, 4, 1);
				imageInfo[4] = readLittleEndian(headerBytes, 5, 1);
				int labelLength = readLittleEndian(headerBytes, 6, 2) / 2;
				char[] labelChars = new char[labelLength];
				for (int idx = 0; idx < labelLength; idx++) {
					labelChars[idx] = ((char) readLittleEndian(headerBytes, idx * 2 + 8, 2));
				}
				headerBytes = null;
				label = new String(labelChars);
				
				headerBytes = null;
				
				System.gc();
			}
		} catch (Exception e) {
			// Any failure, including a missing resource, is printed and null is returned.
			e.printStackTrace();
		}
		return label;
	}
}
