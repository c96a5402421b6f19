/*
 * Reads id-keyed data blocks from a file and returns the requested entries. readStrings decodes
 * the results of readBytes, which looks each id up in the map from readBuffers. readBuffers hands
 * the file channel to IdValueReader and yields null on any IOException or ChannelException. Each
 * call reopens and rereads the file.
 */
package com.teltario.tea.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ChannelFileReader {
    private ChannelFileReader() {
    }

    /**
     * 读取字符串
     * @param inFile 输入文件
     * @param ids 索引数组
     */
    public static String[] readStrings(File inFile, int[] ids) {
        byte[][] ss = readBytes(inFile, ids);
        if (ss == null) {
            return null;
        }
        // Ids with no data become empty strings; UTF-8 is mandatory on every Java platform, so the
        // catch is not reached in practice.
        String[] ret = new String[ids.length];
        try {
            for (int i = 0; i < ids.length; ++i) {
                if (ss[i] != null) {
					ret[i] = new String(ss[i], "UTF-8");
				} else {
					ret[i] = "";
				}
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 读取多个字节
     * @param inFile 输入文件
     * @param ids 索引数组
     */
    public static byte[][] readBytes(File inFile, int[] ids) {
        Map<Integer, ByteBuffer> map = readBuffers(inFile);
        if (map == null || ids.length <= 0) {
			return null;
		}
        // Each position is looked up on its own, so duplicate ids get separate copies and absent
        // ids stay null.
        byte[][] ret = new byte[ids.length][];
        for (int i = 0; i < ids.length; ++i) {
            ByteBuffer b = map.get(ids[i]);
            if (b != null) {
				ret[i] = copyBytes(b);
			}
        }
        return ret;
    }

	private static byte[] copyBytes(ByteBuffer b) {
        // Needs an array-backed buffer, since array() throws otherwise. Example: arrayOffset 4,
        // position 2 and limit 10 copy indices 6 to 14, and the buffer's position is left
        // unchanged.
        byte[] array = b.array();
        int offset = b.arrayOffset();
        // 复制 position 到 limit 之间的内容
        return Arrays.copyOfRange(array, offset + b.position(), offset + b.limit());
    }

    // 打开文件并解析出 id 到数据块的映射，失败时返回 null
    private static Map<Integer, ByteBuffer> readBuffers(File inFile) {
        FileChannel fc = null;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(inFile, "r");
            fc = file.getChannel();
            return IdValueReader.readIdValues((ByteBuffer) IdValueReader.findBlock(fc).getFirst());
        } catch (IOException | ChannelException e1) {
            return null;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
