package com.teltario.tea.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the id-value pairs of an APK's signing block. The block sits right before the zip central
 * directory:
 * <pre>
 * uint64 size (bytes after this field)
 * pairs: uint64 length, uint32 id, (length - 4) bytes value
 * uint64 size (same as above)
 * 16 bytes magic "APK Sig Block 42"
 * </pre>
 * All numbers are little-endian.
 */
final class IdValueReader {
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private IdValueReader() {
    }

    /**
     * Finds the signing block of the zip file behind fc.
     *
     * @return the whole block (both size fields and the magic included) and its offset in the file
     */
    static ChannelPair<ByteBuffer, Long> findBlock(FileChannel fc) throws IOException, ChannelException {
        long centralDirOffset = findCentralDirOffset(fc);
        if (centralDirOffset < 32) {
            throw new ChannelException("no room for a signing block before the central directory");
        }

        // Footer: uint64 size, then the 16-byte magic.
        ByteBuffer footer = read(fc, centralDirOffset - 24, 24);
        long sizeInFooter = footer.getLong(0);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new ChannelException("no APK signing block before the central directory");
        }
        if (sizeInFooter < 24 || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new ChannelException("bad APK signing block size: " + sizeInFooter);
        }
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new ChannelException("APK signing block offset out of range: " + blockOffset);
        }

        ByteBuffer block = read(fc, blockOffset, totalSize);
        if (block.getLong(0) != sizeInFooter) {
            throw new ChannelException("APK signing block sizes differ: " + block.getLong(0) + " != " + sizeInFooter);
        }
        return ChannelPair.of(block, blockOffset);
    }

    /**
     * Splits a block returned by findBlock into its pairs. Each value is a buffer over the block's
     * array, positioned at the value's first byte and limited at its last.
     */
    static Map<Integer, ByteBuffer> readIdValues(ByteBuffer block) throws ChannelException {
        // The pairs lie between the leading size field and the trailing size + magic.
        ByteBuffer pairs = slice(block, 8, block.capacity() - 24);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        int entry = 0;
        while (pairs.hasRemaining()) {
            entry++;
            if (pairs.remaining() < 8) {
                throw new ChannelException("insufficient data to read size of pair #" + entry);
            }
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new ChannelException("bad size of pair #" + entry + ": " + length);
            }
            int next = pairs.position() + (int) length;
            int id = pairs.getInt();
            idValues.put(id, slice(pairs, pairs.position(), next));
            pairs.position(next);
        }
        return idValues;
    }

    /**
     * Reads the central directory offset from the End of Central Directory record, which is
     * searched backwards from the file end over any zip comment.
     */
    private static long findCentralDirOffset(FileChannel fc) throws IOException, ChannelException {
        long fileSize = fc.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new ChannelException("file too small for a zip: " + fileSize);
        }
        int maxCommentSize = (int) Math.min(MAX_COMMENT_SIZE, fileSize - EOCD_MIN_SIZE);
        ByteBuffer tail = read(fc, fileSize - EOCD_MIN_SIZE - maxCommentSize, EOCD_MIN_SIZE + maxCommentSize);
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            int eocd = tail.capacity() - EOCD_MIN_SIZE - commentSize;
            if (tail.getInt(eocd) == EOCD_SIGNATURE
                    && (tail.getShort(eocd + 20) & 0xffff) == commentSize) {
                return tail.getInt(eocd + 16) & 0xffffffffL;
            }
        }
        throw new ChannelException("zip End of Central Directory record not found");
    }

    private static ByteBuffer read(FileChannel fc, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (fc.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("unexpected end of file at " + (offset + buffer.position()));
            }
        }
        buffer.clear();
        return buffer;
    }

    /**
     * A view of source's bytes [start, end) with its own position 0; the array and offset are
     * shared, so array() and arrayOffset() still reach the bytes.
     */
    private static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer copy = source.duplicate();
        copy.limit(end);
        copy.position(start);
        ByteBuffer slice = copy.slice();
        slice.order(ByteOrder.LITTLE_ENDIAN);
        return slice;
    }
}
