/*
 * Holds five optional push-message fields. Each field's presence is one bit of bitField, which the
 * has methods test, while the get methods return the stored value whether or not its bit is set.
 * The constructor body is empty, so an instance keeps the field initializers below.
 */
package cn.jpush.proto;

import com.google.protobuf.jpush.c;

/** 推送消息：id、name、value、type、extra 五个可选字段，由 PushMessageBuilder 构建 */
public final class PushMessage {

    /**
     * Its bitField stays 0, so every has method on this shared instance returns false.
     */
    private static final PushMessage defaultInstance = new PushMessage(new PushMessageBuilder(), (byte) 0);

    /**
     * Presence mask: 1 id, 2 name, 4 value, 8 type, 0x10 extra; for example 0b00101 means only id
     * and value are present.
     */
    int bitField;
    long id;
    c name = c.a;
    c value = c.a;
    int type;
    c extra = c.a;

    PushMessage(PushMessageBuilder builder, byte unused) {
    }

    public static PushMessage getDefaultInstance() {
        return defaultInstance;
    }

    public boolean hasId() {
        return (bitField & 1) == 1;
    }

    public long getId() {
        return id;
    }

    public boolean hasName() {
        return (bitField & 2) == 2;
    }

    public c getName() {
        return name;
    }

    public boolean hasValue() {
        return (bitField & 4) == 4;
    }

    public c getValue() {
        return value;
    }

    public boolean hasType() {
        return (bitField & 8) == 8;
    }

    public int getType() {
        return type;
    }

    public boolean hasExtra() {
        return (bitField & 0x10) == 0x10;
    }

    public c getExtra() {
        return extra;
    }

    // 没有必填字段
    public boolean m() {
        // No bit of bitField is checked here, so the result is true for any combination of present
        // fields.
        return true;
    }
}
