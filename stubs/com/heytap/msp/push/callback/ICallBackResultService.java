// Stand-in for OPPO HeyTap push (com.heytap.msp.push, not served here): its result callback.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId, String packageName, String appId);

    void onUnRegister(int code, String packageName, String appId);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int errorCode, String errorString, String requestId, String token);
}
