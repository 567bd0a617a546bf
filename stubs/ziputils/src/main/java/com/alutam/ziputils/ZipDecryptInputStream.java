/*
 * Stand-in for com.alutam.ziputils.ZipDecryptInputStream, which no registry serves: a stream over a
 * zip file whose entries use PKWARE traditional encryption, giving the same zip with its entries
 * decrypted, so that java.util.zip.ZipInputStream can read it. Entries whose sizes are written in
 * their local headers are decrypted; anything after the last entry passes through unchanged.
 */
package com.alutam.ziputils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ZipDecryptInputStream extends InputStream {

    private static final int LOCAL_HEADER = 0x04034b50;
    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    private final InputStream in;
    private final String password;
    private final int[] keys = new int[3];

    private byte[] pending = new byte[0];
    private int pendingPos;
    private long remaining;
    private boolean encrypted;
    private boolean passThrough;

    public ZipDecryptInputStream(InputStream stream, String password) {
        this.in = stream;
        this.password = password;
    }

    @Override
    public int read() throws IOException {
        if (pendingPos < pending.length) {
            return pending[pendingPos++] & 0xff;
        }
        if (remaining > 0) {
            int b = in.read();
            if (b < 0) {
                return -1;
            }
            remaining--;
            return encrypted ? decrypt(b) : b;
        }
        if (passThrough) {
            return in.read();
        }
        return nextHeader() ? read() : -1;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private boolean nextHeader() throws IOException {
        byte[] signature = in.readNBytes(4);
        if (signature.length == 0) {
            return false;
        }
        if (signature.length < 4 || le(signature, 0, 4) != LOCAL_HEADER) {
            passThrough = true;
            setPending(signature);
            return true;
        }
        byte[] fixed = readFully(26);
        byte[] names = readFully(le(fixed, 22, 2) + le(fixed, 24, 2));
        int flags = le(fixed, 2, 2);
        long compressedSize = le(fixed, 14, 4) & 0xffffffffL;
        encrypted = (flags & 1) != 0;
        if (encrypted) {
            initKeys();
            for (byte b : readFully(12)) {
                decrypt(b & 0xff);
            }
            compressedSize -= 12;
            putLe(fixed, 2, 2, flags & ~1);
            putLe(fixed, 14, 4, (int) compressedSize);
        }
        remaining = compressedSize;
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(signature);
        header.write(fixed);
        header.write(names);
        setPending(header.toByteArray());
        return true;
    }

    private void setPending(byte[] bytes) {
        pending = bytes;
        pendingPos = 0;
    }

    private byte[] readFully(int length) throws IOException {
        byte[] bytes = in.readNBytes(length);
        if (bytes.length < length) {
            throw new EOFException("truncated zip header");
        }
        return bytes;
    }

    private void initKeys() {
        keys[0] = 305419896;
        keys[1] = 591751049;
        keys[2] = 878082192;
        for (char c : password.toCharArray()) {
            updateKeys((byte) c);
        }
    }

    private int decrypt(int b) {
        int temp = (keys[2] | 2) & 0xffff;
        int plain = (b ^ ((temp * (temp ^ 1)) >>> 8)) & 0xff;
        updateKeys((byte) plain);
        return plain;
    }

    private void updateKeys(byte b) {
        keys[0] = crc32(keys[0], b);
        keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
        keys[2] = crc32(keys[2], (byte) (keys[1] >>> 24));
    }

    private static int crc32(int crc, byte b) {
        return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
    }

    private static int le(byte[] bytes, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    private static void putLe(byte[] bytes, int offset, int length, int value) {
        for (int i = 0; i < length; i++) {
            bytes[offset + i] = (byte) (value >>> (8 * i));
        }
    }
}
