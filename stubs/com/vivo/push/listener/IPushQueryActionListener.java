// Stand-in for vivo push's query callback.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(Object data);

    void onFail(Object errorCode);
}
