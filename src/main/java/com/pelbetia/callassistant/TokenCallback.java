/*
 * Forwards SDK token and pre-login callbacks onto the owner's handler, tagging each posted task
 * with the requestId fixed at construction; mode decides which task each callback becomes.
 */
package com.pelbetia.callassistant;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;

public final class TokenCallback implements TokenResultListener, PreLoginResultListener {

    public final int mode;
    public final OneKeyLoginController owner;
    public final int requestId;

    public TokenCallback(OneKeyLoginController owner, int requestId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onTokenSuccess(String value) {
        OneKeyLoginController owner = this.owner;
        // Mode 0 posts a ResultCodeTask with 1 for success and failure alike; mode 1 turns success
        // into a PreLoginTask; other modes post a ResultCodeTask with 0.
        switch (mode) {
            case 0:
                owner.handler.post(new ResultCodeTask(owner, this.requestId, value, 1));
                return;
            case 1:
                owner.handler.post(new PreLoginTask(owner, this.requestId, 2));
                return;
            default:
                owner.handler.post(new ResultCodeTask(owner, this.requestId, value, 0));
                return;
        }
    }

    @Override
    public void onTokenFailed(String value) {
        OneKeyLoginController owner = this.owner;
        switch (mode) {
            case 0:
                owner.handler.post(new ResultCodeTask(owner, this.requestId, value, 1));
                return;
            // Every mode but 0 lands here, so a mode 1 failure also posts a ResultCodeTask with 0.
            default:
                owner.handler.post(new ResultCodeTask(owner, this.requestId, value, 0));
                return;
        }
    }

    @Override
    public void onTokenFailed(String code, String message) {
        OneKeyLoginController owner = this.owner;
        // Posts a ResultCodeTask with 2 and the code whatever the mode; message is not passed on.
        owner.handler.post(new ResultCodeTask(owner, this.requestId, code, 2));
    }
}
