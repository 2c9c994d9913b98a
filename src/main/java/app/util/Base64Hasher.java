package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64Hasher {
    public static final tb.h_2 HASHER;

    static {
        int hashingInit = tb.f_2.a;
        HASHER = tb.h_2.b;
    }

    /**
     * Feeds str to a hasher from HASHER as UTF-8 and returns the result bytes in Base64.
     */
    public static String hashToBase64(String str) {
        tb.b_2 hasher = (tb.b_2) HASHER.a();
        hasher.h(str, StandardCharsets.UTF_8);
        // Flags 3 = NO_PADDING | NO_WRAP
        return Base64.encodeToString(hasher.c().a(), 3);
    }
}
