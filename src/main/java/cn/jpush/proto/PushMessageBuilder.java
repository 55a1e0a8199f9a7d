/*
 * Collects five message fields (a long id, an int type and three values of type c) from setters,
 * from another PushMessage or from an input stream d, and turns them into a PushMessage. Each
 * field has its own presence bit in bitField: id 1, name 2, value 4, type 8, extra 0x10. Every
 * setter and every stream branch sets the matching bit. buildPartial copies the values and those
 * bits into the message, build also requires result.m() to be true, and every copy or clone path
 * rebuilds a fresh builder from buildPartial.
 */
package cn.jpush.proto;

import com.google.protobuf.jpush.b;
import com.google.protobuf.jpush.c;
import com.google.protobuf.jpush.d;
import com.google.protobuf.jpush.g;
import com.google.protobuf.jpush.i;
import com.google.protobuf.jpush.l;
import com.google.protobuf.jpush.m;

public final class PushMessageBuilder extends i
{

    /**
     * Presence bits for the five fields. These bits, not the field values, decide which fields a
     * merge or the built message treats as set, and nothing here ever clears one.
     */
    private int bitField;
    private long id;
    private int type;
    private c name;
    private c value;
    private c extra;

    // Reads fields until end of input (tag 0) or an unskippable tag
    private PushMessageBuilder mergeFrom(d input, g extensionRegistry) {
        // Each case maps one tag to one field and its presence bit; a tag that appears twice
        // overwrites the earlier value.
        while (true) {
            int tag = input.a();
            switch (tag) {
            case 0:
                return this;

            case 8: {
                bitField |= 1;
                id = input.b();
                break;
            }
            case 18: {
                bitField |= 2;
                name = input.d();
                break;
            }
            case 26: {
                bitField |= 4;
                value = input.d();
                break;
            }
            case 32: {
                bitField |= 8;
                type = input.c();
                break;
            }
            case 42: {
                bitField |= 0x10;
                extra = input.d();
                break;
            }
            default: {
                if (!input.b(tag)) {
                    return this;
                }
                break;
            }
            }
        }
    }

    static PushMessageBuilder create() {
        return new PushMessageBuilder();
    }

    public final PushMessage build() {
        PushMessage result = buildPartial();
        // This check is the only difference from buildPartial: when result.m() is false, build
        // throws m instead of returning the message.
        if (!result.m()) {
            throw new m();
        }
        return result;
    }

    public final PushMessageBuilder setType(int value) {
        bitField |= 8;
        type = value;

        return this;
    }

    public final PushMessageBuilder setId(long value) {
        bitField |= 1;
        id = value;

        return this;
    }

    public final PushMessageBuilder mergeFrom(PushMessage other) {
        // The default instance is skipped. Any other message copies only the fields whose has-flag
        // is set, so fields unset in other keep this builder's values and bits.
        if (other == PushMessage.getDefaultInstance()) {
            return this;
        }
        if (other.hasId()) {
            setId(other.getId());
        }
        if (other.hasName()) {
            setName(other.getName());
        }
        if (other.hasValue()) {
            setValue(other.getValue());
        }
        if (other.hasType()) {
            setType(other.getType());
        }
        if (other.hasExtra()) {
            setExtra(other.getExtra());
        }

        return this;
    }

    /**
     * setName, setValue and setExtra throw NullPointerException before touching the bit, so a
     * rejected call leaves the builder unchanged.
     */
    public final PushMessageBuilder setName(c value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 2;
        name = value;

        return this;
    }

    /**
     * clone, c() and d() all go through copy(), so each returns a new builder rather than this
     * instance.
     */
    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final i c() {
        return copy();
    }

    @Override
    public final l b(d input, g extensionRegistry) {
        return mergeFrom(input, extensionRegistry);
    }

    @Override
    public final b a(d input, g extensionRegistry) {
        return mergeFrom(input, extensionRegistry);
    }

    @Override
    public final b d() {
        return copy();
    }

    /**
     * The three c fields start as c.a rather than null, so buildPartial has a value to copy for
     * fields that were never set.
     */
    PushMessageBuilder() {
        name = c.a;
        value = c.a;
        extra = c.a;
    }

    private PushMessageBuilder copy() {
        // Round-trips through buildPartial and mergeFrom(PushMessage): only fields whose bit is
        // set reach the new builder, and the others keep the constructor defaults.
        return new PushMessageBuilder().mergeFrom(buildPartial());
    }

    public final PushMessage buildPartial() {
        PushMessage result = new PushMessage(this, (byte) 0);
        // Every value is copied whether or not its bit is set; only the bits are filtered. For
        // example, bitField 0b01001 gives a message where only id and type count as present, while
        // name, value and extra still hold c.a.
        int to_bitField = 0;
        int from_bitField = bitField;
        if ((from_bitField & 1) == 1) {
            to_bitField |= 1;
        }
        result.id = id;
        if ((from_bitField & 2) == 2) {
            to_bitField |= 2;
        }
        result.name = name;
        if ((from_bitField & 4) == 4) {
            to_bitField |= 4;
        }
        result.value = value;
        if ((from_bitField & 8) == 8) {
            to_bitField |= 8;
        }
        result.type = type;
        if ((from_bitField & 0x10) == 0x10) {
            to_bitField |= 0x10;
        }
        result.extra = extra;
        result.bitField = to_bitField;
        return result;
    }

    public final PushMessageBuilder setValue(c  value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 4;
        this.value = value;

        return this;
    }

    public final PushMessageBuilder setExtra(c value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 0x10;
        extra = value;

        return this;
    }
    
}
