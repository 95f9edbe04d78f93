/*
 * Gives read access to a parsed response's status and error code.
 */
package com.brinetec.ttslib.engine;

public interface Response {
    int getStatus();

    int getErrorCode();
}
