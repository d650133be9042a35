package com.fenneto.instantx.net;

public interface RequestListener {
    /**
     * Called when a response is received.
     */
    public void onComplete(NetResult response);
}
