/*
 * Parses one Atom feed response with a pull parser. It adds one object per entry to entries and
 * stores the feed's total on the request. expectedType is set before the response comes in, and it
 * chooses both the kind of object made for each entry and the fields that the entry's child tags
 * fill. Tags that come before the first entry are skipped, apart from the total, because there is
 * no current object yet.
 */
package unnamed;

import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The Atom (GData) feed handler of one request: its entries become VideoEntry objects, or for
 * contacts (4), playlists (13) and subscriptions (15) VideoFeed entries; the feed's total goes
 * to the request's totalResults.
 */
public final class Check implements Callback {
    public int expectedType;
    public VideoFeed request;
    public Vector entries = new Vector();

    public String getKey() {
        return null;
    }

    public int getTimeout() {
        return 2;
    }

    /**
     * Scales the value, then truncates it toward zero, so "4.56" with scale 20 gives 91. Null or
     * unparsable text throws inside the try, and 0 is returned.
     */
    private static int number(String text, int scale) {
        try {
            return (int) (Double.parseDouble(text) * scale);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean accept(String key, AppState response) {
        KXmlParser parser = new KXmlParser();
        VideoEntry video = null;
        VideoFeed item = null;
        try {
            // Tag names below are matched with their prefixes, such as openSearch:totalResults,
            // which is how the parser reports them when namespace processing is left off.
            parser.setInput(response.takeInputStream(), null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("openSearch:totalResults")) {
                    this.request.totalResults = number(parser.nextText().trim(), 1);
                } else if (name.equals("entry")) {
                    // Types 4, 13 and 15 become VideoFeed items of kind 0, 1 and 2. Any other type
                    // becomes a VideoEntry whose author starts as an empty string, so it is not
                    // null when the entry has no name tag.
                    if (this.expectedType == 4 || this.expectedType == 13 || this.expectedType == 15) {
                        item = new VideoFeed(this.expectedType == 13 ? 1 : this.expectedType == 15 ? 2 : 0);
                        this.entries.addElement(item);
                    } else {
                        video = new VideoEntry();
                        video.author = "";
                        video.requestType = this.expectedType;
                        this.entries.addElement(video);
                    }
                } else if (item != null) {
                    if (name.equals("title")) {
                        if (this.expectedType == 4) {
                            item.title = parser.nextText();
                        } else {
                            item.setPublisher(parser.nextText());
                        }
                    } else if (name.equals("gd:feedLink")) {
                        item.parseSubscriptionLink(parser.getAttributeValue(null, "href"));
                    }
                } else if (video != null) {
                    // The url attribute is read for every tag and is null where the tag has none;
                    // only the media tags use it.
                    String url = parser.getAttributeValue(null, "url");
                    if (name.equals("title")) {
                        video.title = parser.nextText();
                    } else if (name.equals("name")) {
                        video.author = parser.nextText();
                    } else if (name.equals("media:description")) {
                        video.description = parser.nextText();
                    } else if (name.equals("media:player")) {
                        video.setDisplayUrl(url);
                    } else if (name.equals("media:content") && "6".equals(parser.getAttributeValue(null, "yt:format"))) {
                        video.setHighUrl(url);
                    } else if (name.equals("media:content") && "1".equals(parser.getAttributeValue(null, "yt:format"))) {
                        video.setLowUrl(url);
                    } else if (name.equals("media:thumbnail") && video.thumbnailUrl == null) {
                        video.setThumbnailUrl(url);
                    } else if (name.equals("yt:duration")) {
                        video.durationSeconds = number(parser.getAttributeValue(null, "seconds"), 1);
                    } else if (name.equals("gd:rating")) {
                        // The average is multiplied by 20, so an average of 4.5 is stored as 90.
                        video.rating = number(parser.getAttributeValue(null, "average"), 20);
                        video.ratingCount = number(parser.getAttributeValue(null, "numRaters"), 1);
                    } else if (name.equals("yt:statistics")) {
                        video.viewCount = number(parser.getAttributeValue(null, "viewCount"), 1);
                    } else if (name.equals("link") && "http://gdata.youtube.com/schemas/2007#video.related".equals(parser.getAttributeValue(null, "rel"))) {
                        video.relatedUrl = parser.getAttributeValue(null, "href");
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure, in the stream or in the XML, reports an error and returns false;
            // entries parsed before the failure stay in the list.
            VideoController.reportError(e, "Error parsing feed.");
            return false;
        }
    }
}
