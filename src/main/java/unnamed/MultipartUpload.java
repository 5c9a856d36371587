package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class MultipartUpload implements StreamWritable {

    /**
     * The boundary text must match the boundary parameter in getContentType.
     */
    private static String PART_SEPARATOR = "\r\n--END_OF_PART\r\n";
    private static String PREAMBLE = "mobile multipart upload";

    private static String FOOTER = "\r\n--END_OF_PART--\r\n";

    private Vector parts = new Vector();
    private volatile int bytesWritten;

    public MimePart currentPart;

    private volatile int cachedLength;
   
    /**
     * Add a MimePart
     * @param part The part to append
     */
    public final void addPart(MimePart part) {
        this.parts.addElement(part);
    }

    /**
     * Get the number of parts in the upload.
     * @return The number of MIME sections.
     */
    public final int getPartCount() {
        return this.parts.size();
    }

    /**
     * Get a single part.
     * @param index The index of the part to fetch.
     * @return The requested part.
     */
    public final MimePart getPart(int index) {
        return (MimePart) this.parts.elementAt(index);
    }

    public String xmlHead;
    public String xmlMid;
    public String xmlTail;

    /**
     * Add the Atom XML entry part and the video part to the upload.
     * @param streamId The stream key passed to the video part's source
     * @param title The title for the video
     * @param author The author name for the entry
     */
    public final void addVideoPart(String streamId, String title, String author) {
        MimePart xmlPart = new MimePart();
        StringBuffer temp = new StringBuffer();
        temp.append(this.xmlHead);
        temp.append(escapeText(author));
        temp.append(this.xmlMid);
        temp.append(escapeText(title));
        temp.append(this.xmlTail);
        xmlPart.setTextBody(temp.toString());

        MimePart videoPart = new MimePart();

        // The video source is built from this upload and the stream key; its length is read when
        // the part is sized or written.
        videoPart.setStreamBody(new AppState(this, streamId));

        videoPart.addHeader("Content-Type", "application/octet-stream");
        videoPart.addHeader("Content-ID", "video-part-id");
       
        // The XML part goes first because getContentType takes the type parameter from part 0,
        // giving application/atom+xml.
        addPart(xmlPart);
        addPart(videoPart);
    }

    /**
     * Escape the XML markup characters of a text.
     * @param text The text for an element of the entry
     * @return The text with its ampersands and angle brackets written as entities
     */
    private static String escapeText(String text) {
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Example: "Tom & Jerry <3" becomes "Tom &amp; Jerry &lt;3". Quotes are kept, since
            // both texts go only into element content.
            int entity = "&<>".indexOf(c);
            escaped.append(entity < 0 ? String.valueOf(c) : new String[] {"&amp;", "&lt;", "&gt;"}[entity]);
        }
        return escaped.toString();
    }

    /**
     * Create an upload with the default Atom entry template.
     */
    public MultipartUpload() {
        this(false);
       
        // The head ends inside name, the middle closes it and opens media:title, and the tail
        // closes that; author and title go between them.
        this.xmlHead = "<?xml version=\"1.0\"?>\n"
                            + "<entry xmlns='http://www.w3.org/2005/Atom' "
                            + "  xmlns:media='http://search.yahoo.com/mrss/' "
                            + " xmlns:yt='http://gdata.youtube.com/schemas/2007/'>\n"
                            + "  <author>\n"
                            + "    <name>";
               
        this.xmlMid = "    </name>\n"
                        + "  </author>\n"
                        + "  <category scheme='http://schemas.google.com/g/2005#kind'\n"
                        + "      term='http://schemas.google.com/videos/2007#video'/>\n"
                        + "  <media:group>\n"
                        + "    <media:title type='plain'>";
                       
        this.xmlTail = "    </media:title>\n"
                        + "    <media:description type='plain'>This video was uploaded from a mobile phone.</media:description>\n"
                        + "    <media:category label='Entertainment' scheme='http://gdata.youtube.com/schemas/2007/categories.cat'>\n"
                        + "      Entertainment</media:category>\n"
                        + "    <media:keywords>mobile</media:keywords>\n"
                        + "  </media:group>\n"
                        + "</entry>";
    }
   
    /**
     * This constructor leaves the XML templates null, so they must be assigned before
     * addVideoPart.
     */
    public MultipartUpload(boolean isUploadable) {
    }

    /**
     * Get the content type of the whole upload.
     * @return Something like: "multipart/related; boundary=END_OF_PART;\r\n type=application/atom+xml"
     */
    public final String getContentType() {
        Assert.check(this.parts.size() > 0);

        StringBuffer contentType;

        contentType = new StringBuffer();
        contentType.append("multipart/related; boundary=END_OF_PART");

        MimePart part = (MimePart) this.parts.elementAt(0);
        contentType.append(";\r\n type=" + part.getContentType());

        return contentType.toString();
    }

    /**
     * Describe the whole multipart body.
     * @return The preamble and parts with their separators, or an empty string when there are no parts
     */
    public final String toString() {
        // Same layout as writeTo, but with no parts it gives an empty string instead of failing
        // the assertion.
        StringBuffer strBuilder = new StringBuffer();
        int size = parts.size();

        if (size != 0) {
            strBuilder.append(PREAMBLE);
            strBuilder.append(PART_SEPARATOR);
            for (int i = 0; i < size; ++i) {
                MimePart part = (MimePart) parts.elementAt(i);
                strBuilder.append(part.toString());
                if (i == (size - 1)) {
                  strBuilder.append(FOOTER);
                } else {
                  strBuilder.append(PART_SEPARATOR);
               }
            }

            return strBuilder.toString();
        }
        return "";
    }


    /**
     * Compute the length in bytes of the MultipartUpload body.
     */
    public final int getContentLength() throws IOException {
        int partCount = parts.size();

        Assert.check(partCount > 0);
      
        // Preamble 23 bytes, each separator 17 and footer 19; two parts give 23 + 34 + 19 = 76
        // bytes plus the parts.
        cachedLength = PREAMBLE.getBytes().length; 

        for (int i = 0; i < partCount; ++i) {
            cachedLength += PART_SEPARATOR.getBytes().length;

            MimePart part = (MimePart) parts.elementAt(i);
            // Also refreshes each part's contentLength.
            cachedLength += part.computeLength();
        }

        cachedLength += FOOTER.getBytes().length;
      
        return cachedLength;
    }

    /**
     * Write the preamble and every part with its separator, releasing each part's body after writing it.
     */
    public final int writeTo(OutputStream out) throws IOException {
  
        int partCount = parts.size();
        Assert.check(partCount > 0);
      
        bytesWritten = 0;
        // currentPart shows the part being written and stays null until the first part starts.
        currentPart = null;

        bytesWritten += MimePart.writeBytes(out, PREAMBLE.getBytes());
        bytesWritten += MimePart.writeBytes(out, PART_SEPARATOR.getBytes());

        for (int i = 0; i < partCount; ++i) {
            currentPart = (MimePart) parts.elementAt(i); 

            bytesWritten += currentPart.writeTo(out);
          
            // Each source is closed as soon as its part is written.
            currentPart.releaseBody();
      
            // The last part is followed by the footer rather than a separator, matching
            // getContentLength.
            if (i == (partCount - 1)) {
               bytesWritten += MimePart.writeBytes(out, FOOTER.getBytes());
            }
            else {
               bytesWritten += MimePart.writeBytes(out, PART_SEPARATOR.getBytes());
            }   
        }
      
        return bytesWritten;
    }
}
