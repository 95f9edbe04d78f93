/*
 * Reads a decoded message laid out as a native-order status int at offset 0, a type int at offset
 * 4, then an optional NUL-terminated UTF-8 message from offset 8, and builds a Response. parse
 * falls back to a null message when the message bytes are malformed, keeping status and type.
 */
package com.brinetec.ttslib.engine;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;

class ResponseParser {

    private ByteBuffer buffer = null;
    private Response response = null;

    public ResponseParser(byte[] payload) {
        // Rejects payloads under 5 bytes with InvalidParameterException before any copying.
        if (payload.length < 5) {
            throw new InvalidParameterException();
        }
        buffer = ByteBuffer.allocate(payload.length);
        buffer.put(payload);
        buffer.order(ByteOrder.nativeOrder());
    }

    /**
     * Create response object and set status, error value, message and
     * payload to it.
     */
    public Response parse() {
        Response r = null;
        if (buffer == null)
            throw new InvalidParameterException();
        try {
            // Status, type and message use absolute reads, so the position stays at 8 and the
            // payload slice starts with the message-type byte.
            buffer.position(8);
            int status = readStatus();
            int type = readErrorType();
            String message = readMessage();
            ByteBuffer payload = buffer.slice();
            r = ResponseImpl.create(status, type, message, payload);
        } catch (InvalidParameterException e) {
            int status, type;
            String message;
            ByteBuffer payload;

            buffer.position(8);
            status = readStatus();
            type = readErrorType();
            message = null;

            // An empty remainder gives a null payload here, whereas the normal path always slices.
            if (buffer.remaining() > 0)
                payload = buffer.slice();
            else
                payload = null;
            r = ResponseImpl.create(status, type, message, payload);
        } catch (UnsupportedEncodingException e) {
        }
        return r;
    }

    public static ByteBuffer xorWithKey(ByteBuffer src, byte[] key) {
        ByteBuffer dst = ByteBuffer.allocate(src.capacity());
        src.position(0);
        while (src.remaining() > 0) {
            // The key index follows the source position, so byte 50 with a 48-byte key uses
            // key[2]; the returned buffer is left at its end, not flipped.
            dst.put((byte) (key[src.position() % key.length] ^ src.get()));
        }
        return dst;
    }

    private int readStatus() {
        return buffer.getInt(0);
    }

    private int readErrorType() {
        return buffer.getInt(4);
    }

    private String readMessage() throws UnsupportedEncodingException {
        // Type 2 marks a NUL-terminated string starting at offset 9; any other type means no
        // message.
        int messageType = buffer.get(8);
        if (messageType == 2) {
            byte[] data = buffer.array();
            boolean foundTerminator = false;
            int i = 9;
            for (; i < data.length; i++) {
                if (data[i] == 0) {
                    foundTerminator = true;
                    break;
                }
            }
            // A missing terminator or an empty string throws InvalidParameterException, which
            // parse catches to rebuild the response without a message.
            if (!foundTerminator || i == 9) {
                throw new InvalidParameterException();
            } else {
                ByteBuffer messageBuffer = ByteBuffer.allocate(i - 9);
                messageBuffer.put(data, 9, i - 9);
                return new String(messageBuffer.array(), "UTF-8");
            }
        } else {
            return null;
        }
    }
}
