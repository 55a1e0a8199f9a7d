// Stand-in for the protobuf-lite runtime that the old JPush jar bundles under obfuscated names
// (not served by any registry); it hands the reading on to protobuf-java.
package com.google.protobuf.jpush;

/** GeneratedMessageLite.Builder: c() and d() copy the builder, a(..) and b(..) merge from the input. */
public abstract class i implements b, l, Cloneable {

    @Override
    public Object clone() {
        return c();
    }

    public abstract i c();

    public abstract b d();

    public abstract b a(d input, g extensionRegistry);

    public abstract l b(d input, g extensionRegistry);
}
