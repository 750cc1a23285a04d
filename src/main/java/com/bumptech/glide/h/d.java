package com.bumptech.glide.h;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Key wrapping a single string; equality, hash and digest all depend only on that string.
 */
public class d implements Key {
    private final String a;

    public d(String signature) {
        // Rejected here so equals, hashCode and updateDigest can use the field without null
        // checks.
        if (signature == null) {
            throw new NullPointerException("Signature cannot be null!");
        }

        this.a = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest md) throws UnsupportedEncodingException {
        md.update(a.getBytes("UTF-8"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final d signature1 = (d) o;

        return a.equals(signature1.a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return "StringSignature{"
                + "signature='" + a + '\'' + '}';
    }
}
