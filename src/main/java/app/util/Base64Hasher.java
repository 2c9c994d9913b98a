/*
 * Hashes a string's UTF-8 bytes with Guava's fast 128-bit hash and returns the digest as compact
 * Base64 text.
 */
package app.util;

import android.util.Base64;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public final class Base64Hasher {
    public static final HashFunction HASHER;

    static {
        // goodFastHash may differ between process runs, so a stored hash need not match one
        // computed later.
        HASHER = Hashing.goodFastHash(128);
    }

    public static String hashToBase64(String str) {
        Hasher hasher = HASHER.newHasher();
        hasher.putString(str, StandardCharsets.UTF_8);
        // Flags 3 = NO_PADDING | NO_WRAP
        return Base64.encodeToString(hasher.hash().asBytes(), 3);
    }
}
