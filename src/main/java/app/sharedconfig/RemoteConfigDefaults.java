package app.sharedconfig;

import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.storage.DbHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mh.f0_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects grouped string pairs from a cursor and installs a key/value map as remote config
 * defaults.
 */
public final class RemoteConfigDefaults implements DbHelper.CursorHandler, f0_2 {

    public final Map rows;

    public RemoteConfigDefaults(Map rows) {
        this.rows = rows;
    }

    /**
     * Rows sharing the id in column 0 accumulate into one set, created on first sight. Columns 1
     * and 2 form the pair. The result goes into rows, so null is returned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object apply(Object o) {
        Cursor cursor = (Cursor) o;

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
    public void b(bi.b_2.a_2 emitter) {

        qf.e_2 remoteConfig = jc.e_2.d()
                .b(qf.i_2.class)
                .a("firebase");

        Map<String, String> defaultMap = new HashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) rows.entrySet()) {
            Object obj = entry.getValue();
            // Byte array values are decoded with the platform default charset; all other values
            // use toString().
            if (obj instanceof byte[]) {
                defaultMap.put((String) entry.getKey(), new String((byte[]) obj));
            } else {
                defaultMap.put((String) entry.getKey(), obj.toString());
            }
        }

        Task addDefault;

        try {
            new JSONObject();
            Date date = rf.c_2.g;
            JSONArray emptyArray = new JSONArray();
            JSONObject emptyObject = new JSONObject();
            JSONObject defaults = new JSONObject(defaultMap);
            rf.c_2 container = new rf.c_2(defaults, date, emptyArray, emptyObject, 0L);

            addDefault = remoteConfig.e.d(container)
                    .onSuccessTask(vc.g_2.INSTANCE, new ae.c_2(12));
        } catch (JSONException e) {
            String TAG = "FirebaseRemoteConfig";
            Log.e(TAG, "The provided defaults map could not be processed.", e);
            addDefault = Tasks.forResult(null);
        }

        addDefault
                .addOnCompleteListener(
                        new CompletionListener(0, emitter, remoteConfig)
                );
    }
}
