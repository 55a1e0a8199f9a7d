// Stand-in for the protobuf-lite runtime that the old JPush jar bundles under obfuscated names
// (not served by any registry); it hands the reading on to protobuf-java.
package com.google.protobuf.jpush;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/** CodedInputStream: a() readTag, b() readInt64, c() readInt32, d() readBytes, b(tag) skipField. */
public class d {
    private final CodedInputStream input;

    public d(CodedInputStream input) {
        this.input = input;
    }

    public int a() {
        try {
            return input.readTag();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public long b() {
        try {
            return input.readInt64();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int c() {
        try {
            return input.readInt32();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public c d() {
        try {
            return new c(input.readBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean b(int tag) {
        try {
            return input.skipField(tag);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
