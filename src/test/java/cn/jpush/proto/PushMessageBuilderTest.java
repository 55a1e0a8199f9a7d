/*
 * Checks the message builder two ways. The first builds a message with setters and checks which
 * has-flags are set, including after copying into a new builder. The second writes protobuf wire
 * bytes by hand and parses them through the builder. Neither test reads anything other than the
 * returned PushMessage.
 */
package cn.jpush.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.jpush.c;
import com.google.protobuf.jpush.d;
import com.google.protobuf.jpush.g;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class PushMessageBuilderTest {

    @Test
    public void buildsWithSetters() {
        PushMessage msg = PushMessageBuilder.create().setId(7L).setType(2)
                .setName(new c(ByteString.copyFromUtf8("alias"))).build();
        assertTrue(msg.hasId() && msg.hasType() && msg.hasName());
        // Fields never set must report false, even though their getters still return a value, as
        // the empty value checked below shows.
        assertFalse(msg.hasValue() || msg.hasExtra());
        assertEquals(7L, msg.getId());
        assertEquals(2, msg.getType());
        assertEquals("alias", msg.getName().toByteString().toStringUtf8());
        assertEquals(ByteString.EMPTY, msg.getValue().toByteString());
        // 复制出的 builder 保留已设置的字段
        PushMessage copy = ((PushMessageBuilder) PushMessageBuilder.create().mergeFrom(msg).c()).build();
        assertEquals(7L, copy.getId());
        assertFalse(copy.hasExtra());
    }

    @Test
    public void parsesWireBytesAndSkipsUnknownFields() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        // The field numbers line up with the getters as the assertions below show: 1 id, 2 name, 3
        // value, 4 type, 5 extra.
        out.writeInt64(1, 123456789012L);
        out.writeBytes(2, ByteString.copyFromUtf8("title"));
        // Field 9 sits between known fields, so parsing passes only if the unknown field is
        // skipped and reading continues to fields 3 to 5.
        out.writeString(9, "unknown");
        out.writeBytes(3, ByteString.copyFromUtf8("hello"));
        out.writeInt32(4, 3);
        out.writeBytes(5, ByteString.copyFromUtf8("{\"k\":1}"));
        out.flush();

        PushMessageBuilder builder = PushMessageBuilder.create();
        builder.a(new d(CodedInputStream.newInstance(bytes.toByteArray())), new g());
        PushMessage msg = builder.build();
        assertEquals(123456789012L, msg.getId());
        assertEquals("title", msg.getName().toByteString().toStringUtf8());
        assertEquals("hello", msg.getValue().toByteString().toStringUtf8());
        assertEquals(3, msg.getType());
        assertEquals("{\"k\":1}", msg.getExtra().toByteString().toStringUtf8());
        assertTrue(msg.hasExtra());
    }
}
