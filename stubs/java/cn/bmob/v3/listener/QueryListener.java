/* Stand-in for the Bmob backend SDK (not served here): rows kept in the app's own storage. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
    public abstract void done(T object, BmobException e);
}
