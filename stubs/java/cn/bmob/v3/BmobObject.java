/* Stand-in for the Bmob backend SDK (not served here): rows kept in the app's own storage. */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

/** A row of the table named after the subclass. */
public class BmobObject {
    private String objectId;
    private String createdAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /** Adds this object as a new row under a new object id, which the listener gets. */
    public void save(final SaveListener<String> listener) {
        String id = null;
        BmobException error = null;
        // The table file is read and written on the calling thread, which first waits for the
        // lock, and only the listener call is deferred to the main thread; the real SDK makes its
        // request in the background.
        synchronized (Bmob.class) {
            try {
                String table = Bmob.tableName(getClass());
                JSONArray rows = Bmob.readTable(table);
                do {
                    id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                } while (Bmob.indexOf(rows, id) >= 0);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                JSONObject row = Bmob.toRow(this);
                row.put("objectId", id);
                row.put("createdAt", time);
                Bmob.checkUnique(table, rows, row);
                rows.put(row);
                Bmob.writeTable(table, rows);
                objectId = id;
                createdAt = time;
            } catch (BmobException e) {
                error = e;
            } catch (JSONException e) {
                error = new BmobException(Bmob.STORAGE, e.toString());
            }
        }
        final String result = error == null ? id : null;
        final BmobException exception = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, exception);
            }
        });
    }

    /** Writes this object's non-null fields onto the row with that object id. */
    public void update(String objectId, UpdateListener listener) {
        BmobException error = null;
        synchronized (Bmob.class) {
            try {
                String table = Bmob.tableName(getClass());
                JSONArray rows = Bmob.readTable(table);
                JSONObject row = rows.optJSONObject(Bmob.find(rows, objectId));
                JSONObject values = Bmob.toRow(this);
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("objectId") && !key.equals("createdAt")) {
                        row.put(key, values.get(key));
                    }
                }
                Bmob.writeTable(table, rows);
            } catch (BmobException e) {
                error = e;
            } catch (JSONException e) {
                error = new BmobException(Bmob.STORAGE, e.toString());
            }
        }
        answer(listener, error);
    }

    /** Deletes the row with this object's id. */
    public void delete(UpdateListener listener) {
        delete(objectId, listener);
    }

    /** Deletes the row with that object id. */
    public void delete(String objectId, UpdateListener listener) {
        // Deleting does its file work on the caller's thread under the lock as well, so a slow
        // disk blocks the caller, not just the callback.
        BmobException error = null;
        synchronized (Bmob.class) {
            try {
                String table = Bmob.tableName(getClass());
                JSONArray rows = Bmob.readTable(table);
                rows.remove(Bmob.find(rows, objectId));
                Bmob.writeTable(table, rows);
            } catch (BmobException e) {
                error = e;
            }
        }
        answer(listener, error);
    }

    private static void answer(final UpdateListener listener, final BmobException error) {
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(error);
            }
        });
    }
}
