import java.io.IOException;
import java.io.InputStream;

// Reads a resource stored as numbered chunk files as one continuous stream
public final class SplitResourceStream extends InputStream {
    private InputStream currentStream;  // Currently active resource chunk
    private int chunkIndex, chunkPos, chunkSize;
    private String baseName, extension;

    // Constructor: base path prefix and file extension for the chunked resource
    public SplitResourceStream(String baseName, String extension, int size) {
        this.baseName   = baseName;
        this.extension  = extension;
        // Every chunk file except the last must hold exactly chunkSize bytes, because positions
        // are counted rather than read from the file.
        this.chunkSize  = size;
        this.chunkIndex = -1;
        // Starting at index -1 with chunkPos at the boundary makes the first read open chunk 0.
        this.chunkPos   = chunkSize;
    }

    // Read the next byte, automatically opening the correct chunk file when needed
    public final int read() throws IOException {
        if (chunkPos == chunkSize) {
            if (currentStream != null)
                currentStream.close();

            chunkIndex++;
            chunkPos = 0;

            // Chunk names are baseName + "_" + index + extension; for example, "data", 3 and
            // ".bin" give "data_3.bin".
            currentStream =
                getClass().getResourceAsStream(
                    baseName + "_" + chunkIndex + extension);
        }

        // Counted before the read, so the boundary check on the next call sees this byte.
        chunkPos++;

        return currentStream.read();
    }

    // Skips the specified number of bytes from the stream
    public final long skip(long n) throws IOException {
        long b = n;
        // When the skip reaches the boundary, whole chunks are stepped over by index arithmetic
        // without opening them. For example, chunkPos 150000 and n 500000 give 50000 to the
        // boundary, then 2 whole chunks, landing at offset 50000 of the third chunk on.
        if (n >= chunkSize - chunkPos) {
            n -= (chunkSize - chunkPos);

            if (currentStream != null) {
                currentStream.close();
                currentStream = null;
            }

            chunkPos = 0;
            chunkIndex++;

            if (n > chunkSize) {
                if (currentStream != null) {
                    currentStream.close();
                    currentStream = null;
                }

                chunkIndex += (n / chunkSize);
                n %= chunkSize;
            }

            currentStream =
                getClass().getResourceAsStream(
                    baseName + "_" + chunkIndex + extension);
        }

        // InputStream.skip may skip fewer bytes than asked, so it repeats until n reaches 0 or the
        // data ends; the method then returns how many bytes it skipped.
        chunkPos += n;
        long skipped;
        while (n > 0 && (skipped = currentStream.skip(n)) > 0)
            n -= skipped;

        return b - n;
    }

    // Mark/reset not supported
    public final boolean markSupported() { return false; }

    public final void close() throws IOException {
        if (currentStream != null)
            currentStream.close();
    }

    // Convenience overload: read into entire buffer from the start
    public final int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    // Read from this stream into the specified buffer at a given offset,
    // transparently handling chunk transitions
    public final int read(byte b[], int off, int len) throws IOException {
        // Reads up to the boundary, then whole chunks, then the remainder from the next chunk. It
        // returns len, or fewer where the data ends, and -1 when no byte was left.
        int origLen = len;

        if (len >= (chunkSize - chunkPos)) {
            int toRead = chunkSize - chunkPos;
            int bytesRead;

            // InputStream.read may return fewer bytes than asked, so each chunk read loops.
            while (toRead > 0) {
                bytesRead = currentStream.read(b, off, toRead);
                if (bytesRead < 0)
                    return len == origLen ? -1 : origLen - len;
                toRead -= bytesRead;
                off += bytesRead;
                len -= bytesRead;
            }

            if (currentStream != null) {
                currentStream.close();
                currentStream = null;
            }

            chunkPos = 0;

            chunkIndex++;


            if (len > chunkSize) {
                int chunkCount = (len / chunkSize);

                for (int i = 0; i < chunkCount; i++) {
                    if (currentStream != null)
                        currentStream.close();
                    currentStream =
                        getClass()
                            .getResourceAsStream(
                                baseName + "_" + chunkIndex + extension);

                    toRead = chunkSize;
                    while (toRead > 0) {
                        bytesRead = currentStream.read(b, off, toRead);
                        if (bytesRead < 0)
                            return len == origLen ? -1 : origLen - len;
                        toRead -= bytesRead;
                        off += bytesRead;
                        len -= bytesRead;
                    }

                    chunkIndex++;
                }

                if (currentStream != null) {
                    currentStream.close();
                    currentStream = null;
                }
            }

            currentStream =
                getClass().getResourceAsStream(
                    baseName + "_" + chunkIndex + extension);
        }

        int bytesRead;

        while (len > 0) {
            bytesRead = currentStream.read(b, off, len);
            if (bytesRead < 0)
                return len == origLen ? -1 : origLen - len;
            len -= bytesRead;
            off += bytesRead;
            chunkPos += bytesRead;
        }

        return origLen;
    }
}
