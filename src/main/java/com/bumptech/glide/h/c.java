package com.bumptech.glide.h;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Key made of a mime type, a modified date and an orientation; equal keys feed identical bytes to
 * the digest.
 */
public class c implements Key {
    private final String a;
    private final long b;

    private final int c;

    public c(String mimeType, long dateModified, int orientation) {
        this.a = mimeType;
        this.b = dateModified;
        this.c = orientation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // 12 bytes: 8 for the long date, then 4 for the int orientation, in ByteBuffer's default
        // big-endian order.
        messageDigest.update(ByteBuffer.allocate(12)
                .putLong(b)
                .putInt(c)
                .array());
        messageDigest.update(a.getBytes("UTF-8"));
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        c other = (c) that;

        if (b != other.b) return false;
        if (c != other.c) return false;
        if (a != null ? !a.equals(other.a)
                : other.a != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = a != null ? a.hashCode() : 0;
        // Folds the 64-bit date into 32 bits by XOR of its high and low halves.
        result = 31 * result + (int) (b ^ (b >>> 32));
        result = 31 * result + c;
        return result;
    }
}
