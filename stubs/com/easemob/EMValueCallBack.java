// Stand-in for the EaseMob IM SDK's EMValueCallBack (asynchronous call that yields a value).
package com.easemob;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String message);
}
