package app.compat;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import compat.platform.ApiHelper;

public final class UserUnlockUtil {

    /**
     * @return {@code true} if device-encrypted storage is unlocked.
     * If Android version is lower than N - always returns {@code true}
     */
    public static boolean isStorageUnlocked(Context ctx) {

        // Before API 24 storage is treated as always unlocked.
        return Build.VERSION.SDK_INT >= 24 ? Api24Impl.isUserUnlocked2(ctx) : true;
    }

    public static final class Api24Impl {

        /**
         * UserManager.isUserUnlocked exists from API 24, so callers must check the version first.
         */
        public static boolean isUserUnlocked2(Context ctx) {
            return ((UserManager) ApiHelper.getUserManager(ctx)).isUserUnlocked();
        }
    }
}
