// Stand-in for the protobuf-lite runtime that the old JPush jar bundles under obfuscated names
// (not served by any registry); it hands the reading on to protobuf-java.
package com.google.protobuf.jpush;

import com.google.protobuf.ByteString;

/** ByteString: {@link #a} is the empty one. */
public class c {
    public static final c a = new c(ByteString.EMPTY);

    private final ByteString bytes;

    public c(ByteString bytes) {
        this.bytes = bytes;
    }

    public ByteString toByteString() {
        return bytes;
    }
}
