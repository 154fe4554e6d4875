package com.garbetix.app.volley;

/**
 * Unlike a plain Volley listener, it also gets the server status code and message.
 */
public interface CodeListener<T> {
    /**
     * Callback method that delivers the status code, the message
     * and the parsed data of a response.
     */
    public void onCodeResponse(int code, String message, T response);
}
