/* Stand-in for the Bmob backend SDK (not served here): rows kept in the app's own storage. */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend: one table a model class (its simple name; "_User" for BmobUser and subclasses), kept as
 * files/bmob/TABLE.json, a JSON array of rows in insertion order, each row an object of the model's
 * non-null fields (objectId and createdAt included). Callers hold the lock (Bmob.class) over a
 * read-modify-write.
 */
public class Bmob {
    static final int NOT_FOUND = 101;
    static final int DUPLICATE = 409;
    static final int STORAGE = 500;

    /** The unique index set on the backend: one user collects a recipe once. */
    private static final String UNIQUE_TABLE = "CollectCook";
    private static final String[] UNIQUE_COLUMNS = {"user_name", "cook_name"};

    private static Context context;

    public static void initialize(Context context, String appKey) {
        Bmob.context = context.getApplicationContext();
    }

    static String tableName(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    private static File tableFile(String table) {
        return new File(new File(context.getFilesDir(), "bmob"), table + ".json");
    }

    static JSONArray readTable(String table) throws BmobException {
        File file = tableFile(table);
        if (!file.exists()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new BmobException(STORAGE, "cannot read table " + table + ": " + e);
        }
    }

    static void writeTable(String table, JSONArray rows) throws BmobException {
        File file = tableFile(table);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new BmobException(STORAGE, "cannot write table " + table + ": " + e);
        }
    }

    static int indexOf(JSONArray rows, String objectId) {
        for (int i = 0; i < rows.length(); i++) {
            if (objectId != null && objectId.equals(rows.optJSONObject(i).optString("objectId", null))) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the row with that object id; throws NOT_FOUND when there is none. */
    static int find(JSONArray rows, String objectId) throws BmobException {
        int index = indexOf(rows, objectId);
        if (index < 0) {
            throw new BmobException(NOT_FOUND, "object not found for " + objectId);
        }
        return index;
    }

    /** Throws when a new row would repeat another row's values over the unique index. */
    static void checkUnique(String table, JSONArray rows, JSONObject row) throws BmobException {
        if (!table.equals(UNIQUE_TABLE)) {
            return;
        }
        for (String column : UNIQUE_COLUMNS) {
            if (row.opt(column) == null) {
                return;
            }
        }
        for (int i = 0; i < rows.length(); i++) {
            boolean same = true;
            for (String column : UNIQUE_COLUMNS) {
                same &= compare(rows.optJSONObject(i).opt(column), row.opt(column)) == 0;
            }
            if (same) {
                throw new BmobException(DUPLICATE,
                        "duplicate value for unique index " + table + "(" + String.join(",", UNIQUE_COLUMNS) + ")");
            }
        }
    }

    /** Orders values: null first, numbers as numbers, anything else as text. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** The stored fields of a model (text, flag or whole number): non-static, non-transient, up its hierarchy. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> t = field.getType();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                if (t == String.class || t == Boolean.class || t == Integer.class) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The object's non-null fields as a row. */
    static JSONObject toRow(Object object) throws BmobException {
        JSONObject row = new JSONObject();
        try {
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value != null) {
                    row.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new BmobException(STORAGE, "cannot store " + object.getClass().getName() + ": " + e);
        }
        return row;
    }

    static <T> T fromRow(Class<T> type, JSONObject row) throws BmobException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : fields(type)) {
                Object value = row.opt(field.getName());
                if (value == null) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(object, String.valueOf(value));
                } else if (t == Boolean.class) {
                    field.set(object, value);
                } else {
                    field.set(object, ((Number) value).intValue());
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new BmobException(STORAGE, "cannot read a " + type.getName() + " row: " + e);
        }
    }

    /** Callbacks always come on the main thread, whichever thread made the call. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
