// Stand-in for Honor push (com.hihonor.mcs:push, served only by Honor's own repository).
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
