/*
 * Undoes two XOR layers on a received message. The whole buffer is XORed with a fixed 64-byte key,
 * then the last 48 bytes are split off as a trailer and the remaining bytes are XORed with that
 * trailer.
 */
package com.brinetec.ttslib.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PayloadDecoder {

    // 64-byte XOR key (placeholder)
    private final static byte _key[] = new byte[64];

    private Response response = null;
    private byte[] trailer = null;

    private ByteBuffer payloadBuffer = null;

    byte[] data = null;

    public PayloadDecoder(byte[] _payload) {
        payloadBuffer = ByteBuffer.allocate(_payload.length);
        payloadBuffer.put(_payload);
        payloadBuffer.order(ByteOrder.nativeOrder());
        this.response = null;
        this.trailer = null;
    }

    public ByteBuffer decrypt() {
        if (payloadBuffer == null)
            throw new NullPointerException();

        ByteBuffer xored = ResponseParser.xorWithKey(payloadBuffer, _key);

        int trailerLen = 48;

        // Inputs shorter than 48 bytes make this position negative, so position throws
        // IllegalArgumentException.
        xored.position(xored.capacity() - trailerLen);

        ByteBuffer t = xored.slice();
        this.trailer = new byte[t.remaining()];
        t.get(trailer);

        xored.position(0);
        xored.limit(xored.capacity() - trailerLen);

        return ResponseParser.xorWithKey(xored.slice(), trailer);
    }
}
