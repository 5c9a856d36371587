/*
 * Plain data record for one video, with helpers that normalise its links and format its duration.
 * Stream links pass through fixStreamLink when they are set, so they depend on VideoController's
 * stream server. getPlaybackUrl picks among the preview, high and low links according to the
 * controller's format index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class VideoEntry {
    public String title;
    public String author;
    public String relatedUrl;
    public int viewCount;
    public int requestType;
    public int rating;
    public int ratingCount;
    public int feedIndex;
    public String description;
    public String displayUrl;
    public int durationSeconds;
    public boolean isPreview;
    public String previewUrl;
    private String lowUrl;
    private String highUrl;
    public String thumbnailId;
    public String thumbnailUrl;
    public VideoFeed thumbnail;

    public final void setDisplayUrl(String url) {
        if (url.startsWith("http://www.")) {
            displayUrl = url.substring("http://www.".length());
        } else {
            displayUrl = url;
        }
    }

    private static String fixStreamLink(String url) {
        String host, rtspProtocol, relPath, fmt;
        int i;

        // With a stream server configured, the host is replaced and the scheme becomes rtsp. The
        // path is kept from the first slash after the host onward.
        host = VideoController.getStreamServer();
        if (host.length() != 0) {
            rtspProtocol = "rtsp://";
            relPath = url.substring(url.indexOf('/', url.indexOf("//") + 2), url.length());

            return rtspProtocol + host + relPath;
        }

        // Otherwise the query string is cut off, unless it carries cid= or fmt=.
        if (url.indexOf("cid=") == -1 && url.indexOf("fmt=") == -1) {
            i = url.indexOf("?");
            if (i > 0) {
                url = url.substring(0, i);
            }
        }

        return url;
    }

    public final boolean hasThumbnail() {
        return thumbnail != null;
    }

    public final String getPlaybackUrl() {
        if (isPreview) {
            return previewUrl;
        }

        // Index 0 selects the high link and 1 the low link; any other index yields null.
        switch (VideoController.getStreamFormatIndex()) {
            case 0:
                return highUrl;
            case 1:
                return lowUrl;
            default:
                return null;
        }
    }

    public final void setLowUrl(String url) {
        lowUrl = fixStreamLink(url);
    }

    public final void setHighUrl(String url) {
        highUrl = fixStreamLink(url);
    }

    public final void setThumbnailUrl(String thumbUrl){
        int startIndex, endIndex;

        thumbnailUrl = thumbUrl;

        // thumbnailId is the path segment between the last two slashes, e.g. a/b/c.jpg gives b.
        // Both slashes must lie past position 0.
        endIndex = thumbUrl.lastIndexOf('/');
        Assert.check("bad thumbnail link "+thumbUrl, endIndex > 0);

        startIndex = thumbUrl.lastIndexOf('/', endIndex - 1);
        Assert.check("bad thumbnail link "+thumbUrl, startIndex > 0);

        thumbnailId = thumbUrl.substring(startIndex + 1, endIndex);
    }

    /**
     * Re-runs fixStreamLink on the stored links so the current stream server setting is applied to
     * them.
     */
    public final void refreshUrls() {
        setLowUrl(lowUrl);
        setHighUrl(highUrl);
    }

    public final String getDurationText() {
        int minutes, seconds;
        String m, s;

        // Both parts are zero-padded to two digits, so 125 seconds gives 02:05; minutes above 99
        // print in full.
        minutes = durationSeconds / 60;
        seconds = durationSeconds % 60;

        if (minutes != 0) {
            if (minutes < 10) {
                m = ("0" + Integer.toString(minutes));
            } else {
                m = Integer.toString(minutes);
            }
        } else {
            m = "00";
        }

        if (seconds != 0) {
            if (seconds < 10) {
                s = "0" + Integer.toString(seconds);
            } else {
                s = Integer.toString(seconds);
            }
        } else {
            s = "00";
        }

        return m + ":" + s;
    }

    public final void setThumbnail(Image image) {
        thumbnail = new VideoFeed(image);
    }

    public final String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(title + " duration:" + durationSeconds + " secs, " +
                "rating:" + rating + " num raters:" + ratingCount + " " +
                "views:" + viewCount + " " +
                "thumbnail url:"+thumbnailUrl);

        return buf.toString();
    }
}
