/* Stand-in for the Bmob backend SDK (not served here): rows kept in the app's own storage. */
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
