/*
 * Feeds one map to two steps of remote config setup. As a cursor handler it groups query rows by
 * the id in column 0 into sets of string pairs. As a Single source it turns the map's entries into
 * string defaults and installs them with setDefaultsAsync. CompletionListener kind 0 then emits a
 * FirebaseSharedConfig when that task finishes.
 */
package app.sharedconfig;

import android.database.Cursor;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.storage.DbHelper;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;



public final class RemoteConfigDefaults implements DbHelper.CursorHandler, SingleOnSubscribe {

    public final Map rows;

    public RemoteConfigDefaults(Map rows) {
        this.rows = rows;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(Object o) {
        Cursor cursor = (Cursor) o;

        // Rows that share an id land in one set, created on first use; a cursor with no rows
        // leaves the map unchanged.
        while (cursor.moveToNext()) {

            Long id = cursor.getLong(0);
            Map map = rows;
            Set set = (Set) map.get(id);
            if (set == null) {
                set = new HashSet<>();
                map.put(id, set);
            }
            set.add(new DbHelper.StringPair(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void subscribe(SingleEmitter emitter) {

        // The instance for the default "firebase" namespace of the default app.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> defaultMap = new HashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) rows.entrySet()) {
            Object obj = entry.getValue();
            // Byte arrays are decoded with the platform default charset and other values through
            // toString(), so a null value throws NullPointerException.
            if (obj instanceof byte[]) {
                defaultMap.put((String) entry.getKey(), new String((byte[]) obj));
            } else {
                defaultMap.put((String) entry.getKey(), obj.toString());
            }
        }

        // A defaults map that cannot be processed is logged by FirebaseRemoteConfig, and the
        // task then completes without installing it.
        Task addDefault = remoteConfig.setDefaultsAsync(defaultMap);



        addDefault
                .addOnCompleteListener(
                        new CompletionListener(0, emitter, remoteConfig)
                );
    }
}
