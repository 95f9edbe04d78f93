/*
 * Holder built through create that stores the raw status, type, message and payload and computes
 * an error code once in the constructor.
 */
package com.brinetec.ttslib.engine;

import java.nio.ByteBuffer;

/**
 * Response holding status, type, message and payload; the error code is
 * derived from the message.
 */

public class ResponseImpl implements Response {

    private int status = -1;
    private int type = -1;
    private int errorCode = -1;
    private String message = null;
    private ByteBuffer payload = null;

    private ResponseImpl(int status, int type, String message, ByteBuffer payload) {
        this.status = status;
        this.type = type;
        this.message = message;
        this.payload = payload;

        // The error code stays -1 unless status and type are both 1 and the message starts with
        // one of two known texts; e.g. a version-mismatch message gives 1.
        if (status == 1 && type == 1 && message != null) {
            if (message.startsWith("Voice library version mismatch"))
                errorCode = 1;
            if (message.startsWith("Voice not allowed by the certificate"))
                errorCode = 2;
        }
    }

    public static Response create(int status, int type, String message,
                                  ByteBuffer payload) {
        return new ResponseImpl(status, type, message, payload);
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
