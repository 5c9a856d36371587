/*
 * Tests the app's wire formats directly on the test class path. A hand-built response stream is
 * read section by section through AppState, and a wrong version number is refused. A tagged reply
 * is loaded through BitmapFont, and an analytics event survives a write and read round trip. The
 * help loader must fail on a 404 reply and on a reply with no topics.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** The g: channel's wire rules: the response sections, the tagged messages and the help reply. */
public class CodecTest {

    /**
     * Frames one section: the id, status, UTF encoding and length-prefixed body go in an inner
     * buffer, which is written after its size and a marker short. For id 7, status 404, encoding
     * "" and body "ab", the inner part is 2+2+2+4+2 = 12 bytes.
     */
    private static void section(DataOutputStream out, int id, int status, String encoding, byte[] body)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream section = new DataOutputStream(bytes);
        section.writeShort(id);
        section.writeShort(status);
        section.writeUTF(encoding);
        section.writeInt(body.length);
        section.write(body);
        out.writeInt(bytes.size());
        out.writeShort(0x8100);
        out.write(bytes.toByteArray());
    }

    @Test
    public void responseSectionsAreReadSkippedAndDecoded() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The stream starts with version 1, then a three-byte frame of another type, for which the
        // first readNextSection returns null.
        out.writeShort(1);
        out.writeInt(3);
        out.writeShort(0x0042);
        out.write(new byte[] {9, 9, 9});
        section(out, 7, 404, "", "ab".getBytes());
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write("hello".getBytes());
        gzip.close();
        // With the encoding "g", openBody must gunzip the body back to "hello".
        section(out, 8, 200, "g", zipped.toByteArray());

        AppState reader = new AppState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertNull(reader.readNextSection());
        EncodedResource notFound = reader.readNextSection();
        // The reader puts the section id in action and the status in remainingLength, as these
        // assertions read them.
        assertEquals(7, notFound.action);
        assertEquals(404, notFound.remainingLength);
        assertTrue(notFound.stream.available() > 0);
        assertEquals("ab", new String(Assert.readFully(notFound.openBody())));
        notFound.release();
        EncodedResource zippedHello = reader.readNextSection();
        assertEquals(200, zippedHello.remainingLength);
        assertEquals("hello", new String(Assert.readFully(zippedHello.openBody())));
        zippedHello.release();
        // Reading after the last section throws EOFException rather than returning null.
        try {
            reader.readNextSection();
            fail("read past the end");
        } catch (EOFException expected) {
            // the last section was read
        }
    }

    @Test
    public void anotherProtocolVersionIsRefused() {
        try {
            // The two bytes read as version 2, which the constructor refuses with an IOException.
            new AppState(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 2})));
            fail("version 2 accepted");
        } catch (IOException expected) {
            assertEquals("Unrecognised protocol version", expected.getMessage());
        }
    }

    @Test
    public void theUpgradeReplyIsReadFromItsTaggedMessage() throws IOException {
        BitmapFont reply = new BitmapFont();
        // The loaded reply must give the flags 1 and the text "url".
        reply.load(new ByteArrayInputStream(new byte[] {0x08, 0x01, 0x12, 0x01, 'x', 0x1A, 0x03, 'u', 'r', 'l'}));
        assertEquals(1, reply.getFlags());
        assertEquals("url", reply.getText());
        // Both events are built on the same descriptor, so the long field 2 and the string field
        // 20 written by one must read back unchanged from the other.
        AnalyticsEvent event = new AnalyticsEvent(GdataConfig.exceptionEvent);
        event.setLong(2, 300);
        event.setString(20, "text");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        event.writeTo(bytes);
        AnalyticsEvent copy = new AnalyticsEvent(GdataConfig.exceptionEvent);
        copy.read(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(300, copy.read(2));
        assertEquals("text", copy.readString(20));
    }

    @Test
    public void aHelpReplyNeedsTheResourceAndItsTopics() {
        // A help request that gets a 404 reply fails with "Resource not found". A 200 reply whose
        // help element has no entries fails with "No help entries found."; both messages are read
        // from authToken.
        VideoFeed request = new VideoFeed(false, false);
        request.setHelpRequest();
        HelpLoader missing = new HelpLoader(request);
        AppState notFound = new AppState();
        notFound.flags = 404;
        missing.onResult(notFound);
        assertTrue(missing.failed);
        assertEquals("Resource not found", missing.authToken);
        HelpLoader empty = new HelpLoader(request);
        AppState noTopics = new AppState();
        noTopics.flags = 200;
        noTopics.inputStream = new ByteArrayInputStream("<help></help>".getBytes());
        empty.onResult(noTopics);
        assertTrue(empty.failed);
        assertEquals("No help entries found.", empty.authToken);
    }
}
