// Stand-in for vivo push (com.vivo.push, not served here): the switch callback, 0 meaning success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
