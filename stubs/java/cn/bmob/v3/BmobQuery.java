/* Stand-in for the Bmob backend SDK (not served here): rows kept in the app's own storage. */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A query over the table of T, which is read from the listener's type argument. */
public class BmobQuery<T> {
    private static final int EQUAL = 0;
    private static final int AT_LEAST = 1;
    private static final int AT_MOST = 2;

    private final List<String> keys = new ArrayList<>();
    private final List<Integer> tests = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private String order;
    /**
     * With -1 there is no limit, so a query without setLimit returns every matching row, whereas
     * the Bmob service returns 10 rows when no limit is set.
     */
    private int limit = -1;
    private int skip;

    public void addWhereEqualTo(String key, Object value) {
        where(key, EQUAL, value);
    }

    public void addWhereGreaterThanOrEqualTo(String key, Object value) {
        where(key, AT_LEAST, value);
    }

    public void addWhereLessThanOrEqualTo(String key, Object value) {
        where(key, AT_MOST, value);
    }

    /** A column name, with a leading '-' for descending order. */
    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    /** The rows that meet every condition, ordered, then skipped and limited. */
    public void findObjects(final FindListener<T> listener) {
        List<T> found = new ArrayList<>();
        BmobException error = null;
        // The whole query, from reading the file to building objects, runs on the calling thread
        // under the lock, and only the listener call goes to the main thread; the real SDK queries
        // in the background.
        synchronized (Bmob.class) {
            try {
                Class<T> type = rowType(listener);
                JSONArray rows = Bmob.readTable(Bmob.tableName(type));
                List<JSONObject> hits = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    if (matches(rows.optJSONObject(i))) {
                        hits.add(rows.optJSONObject(i));
                    }
                }
                if (order != null && !order.isEmpty()) {
                    final boolean descending = order.startsWith("-");
                    final String column = descending ? order.substring(1) : order;
                    if (descending) {
                        // the sort is stable: rows with equal values keep insertion order, newest first
                        Collections.reverse(hits);
                    }
                    Collections.sort(hits, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            int c = Bmob.compare(a.opt(column), b.opt(column));
                            return descending ? -c : c;
                        }
                    });
                }
                int from = Math.min(Math.max(skip, 0), hits.size());
                int to = limit < 0 ? hits.size() : Math.min(from + limit, hits.size());
                for (JSONObject row : hits.subList(from, to)) {
                    found.add(Bmob.fromRow(type, row));
                }
            } catch (BmobException e) {
                error = e;
            }
        }
        final List<T> result = error == null ? found : null;
        final BmobException exception = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, exception);
            }
        });
    }

    /** The row with that object id. */
    public void getObject(final String objectId, final QueryListener<T> listener) {
        T found = null;
        BmobException error = null;
        // Reads the row on the caller's thread too; a missing id gives error 101 through the
        // listener, after the lock is released.
        synchronized (Bmob.class) {
            try {
                Class<T> type = rowType(listener);
                JSONArray rows = Bmob.readTable(Bmob.tableName(type));
                found = Bmob.fromRow(type, rows.optJSONObject(Bmob.find(rows, objectId)));
            } catch (BmobException e) {
                error = e;
            }
        }
        final T result = found;
        final BmobException exception = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, exception);
            }
        });
    }

    private void where(String key, int test, Object value) {
        keys.add(key);
        tests.add(test);
        values.add(value);
    }

    private boolean matches(JSONObject row) {
        for (int i = 0; i < keys.size(); i++) {
            Object stored = row.opt(keys.get(i));
            Object value = values.get(i);
            int test = tests.get(i);
            if (stored == null || value == null) {
                if (test != EQUAL || stored != value) {
                    return false;
                }
                continue;
            }
            boolean comparable = (stored instanceof Number && value instanceof Number)
                    || stored.getClass() == value.getClass();
            if (!comparable) {
                return false;
            }
            int c = Bmob.compare(stored, value);
            if (test == EQUAL ? c != 0 : test == AT_LEAST ? c < 0 : c > 0) {
                return false;
            }
        }
        return true;
    }

    /** T of the listener, which extends FindListener<T> or QueryListener<T> directly. */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> rowType(Object listener) throws BmobException {
        Type superType = listener.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<T>) argument;
            }
        }
        throw new BmobException(Bmob.STORAGE, "cannot tell the table from " + listener.getClass().getName());
    }
}
