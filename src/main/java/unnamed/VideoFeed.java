/*
 * Describes network requests, opens and wraps HTTP connections, wraps images and icon strips,
 * keeps a search history list, and holds error-message tables. A setter such as setSearchQuery or
 * setAccountRequest fills requestType, title and the URL parts. fetchFeed, startRequest, execute,
 * startFetch, login or uploadVideo then builds headers with buildHeaders and starts an
 * HttpRequestTask, UploadTask or HelpLoader on a new thread, and getUrl hands out the URL from
 * buildUrl. Instances made by the private connection constructor delegate the HttpConnection
 * methods to the opened connection. All instances share the static lock and nextRequestTime, which
 * space out connection opens, and the lazily filled static icon cache.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;
import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

public final class VideoFeed implements Callback, RecordStorage, StreamWritable, EventHandler {
    /**
     * Held while a connection is opened, so the wait on nextRequestTime and the timing of each
     * open apply across every instance and thread.
     */
    private static final Object lock = new Object();
    /**
     * Null header table, passed for thumbnail and login requests and returned by buildHeaders for
     * help requests.
     */
    private static final String[][] noHeaders = null;
    /**
     * Set only by the private address/post/mode constructor; every connection accessor below
     * dereferences it, so they work only on instances built that way.
     */
    private HttpConnection connection;
    /**
     * Jar resource paths; the array index is the icon index that getIcon takes, and the 38 entries
     * match the size of iconCache.
     */
    private static String[] iconPaths;
    /**
     * One slot per entry of iconPaths, filled on first use by getIcon; a slot stays null while its
     * image fails to load.
     */
    private static VideoFeed[] iconCache;
    /**
     * Built once by getDefaultErrors and shared afterwards.
     */
    private static VideoFeed defaultErrors;
    /**
     * Time in milliseconds before which no new connection may be opened; it is pushed 4000 ms
     * ahead whenever an open takes more than 250 ms.
     */
    private static long nextRequestTime;
    /**
     * Entries whose query is matched against lowercased player error text by findErrorMessage;
     * only the instance from getDefaultErrors fills it.
     */
    private Vector errorMessages;
    /**
     * Strip image that the icon-strip constructor requires; getParentFeed returns it to the icon
     * methods.
     */
    private VideoFeed parent;
    /**
     * Last request descriptor started through this instance; execute and retryWithEnglish start it
     * again.
     */
    private VideoFeed request;
    /**
     * Path segment appended after standardfeeds/ for types 2 and 9, and it may carry its own query
     * string.
     */
    private String feedPath;
    private String playlistId;
    private String uploaderName;
    private String url;
    /**
     * "&start-index=N" fragment, set by setStartIndex and appended by buildUrl only while count is
     * above zero.
     */
    private String startParam;
    /**
     * On the instance that owns a search history this is the newest node (the head); on a node it
     * is the neighbour nearer the head.
     */
    public VideoFeed prevEntry;
    /**
     * Holds different data by role: a history term, the related-videos URL for type 3, the
     * uploader name of a subscription, a help topic title, or the shared video title.
     */
    public String searchTerm;
    public Image thumbnail;
    /**
     * Also holds different data by role: the length of the history list, the zero-based start
     * index of a feed page, or the subscription kind (1 playlist, 2 subscription) read by
     * setPublisher and parseSubscriptionLink.
     */
    public int count;
    /**
     * Request body text: the share Atom XML, the recipient that buildUrl puts in the inbox path
     * for type 8, or a help topic's content.
     */
    public String body;
    /**
     * Request code from 1 to 22 that picks the URL in buildUrl, the auth handling in requiresAuth,
     * the label in getLoadingLabel and the task class in execute.
     */
    public int requestType;
    /**
     * List of help topics from parseHelpTopics, or, on the getDefaultErrors instance, the
     * connection-error table that getErrorText searches.
     */
    public Vector helpTopics;
    /**
     * On the owning instance this is the oldest history node (the tail); on a node it is the
     * neighbour farther from the head.
     */
    public VideoFeed nextEntry;
    public String query;
    /**
     * Selects how matchesQuery compares: 0 prefix, 1 suffix, 2 substring; any other value never
     * matches.
     */
    public int matchMode;
    public Account account;
    public String videoId;
    public String title;
    /**
     * For feed requests the leading query string, such as "max-results=6"; for an icon strip, one
     * character per cell in left-to-right order.
     */
    public String queryParams;
    public int totalResults;
    /**
     * Headers appended after the standard ones by buildHeaders, for example the Slug header of an
     * upload.
     */
    public String[][] extraHeaders;
    public StreamWritable requestBody;
    public Callback callback;
    public Callback errorCallback;
    public StreamWritable content;
    public boolean forceRefresh;
    public String category;
    /**
     * Copied into the task's done flag when execute restarts the request.
     */
    public boolean retrying;
    /**
     * Language, version and locale token for help-type requests, built by prepareRequest;
     * getLocale and retryWithEnglish read its token.
     */
    public AppState response;

    static {
        iconPaths = new String[]{"/ytlogo.png", "/red-star.png", "/white-star.png", "/carousel-arrow-left.png", "/carousel-arrow-right.png", "/fizz-You-32bit-40x40.png", "/duration.png", "/softkey-play-crisp.png", "/softkey-pause.png", "/YT_bar_bg.png", "/YT_play.png", "/YT_pause.png", "/YT_playbar_black.png", "/YT_playbar_red.png", "/YT_timedisplay_bg.png", "/YT_volume_unmute.png", "/YT_volume_mute.png", "/YT_playhead.png", "/button-replay.png", "/button-share.png", "/button-related.png", "/YT_volume_background.png", "/YT_volume_full.png", "/YT_volume_empty.png", "/warning-icon.png", "/checkedBox.png", "/keystrip-arrows.png", "/button-blur.png", "/button-focus-yellow.png", "/radio_unselected.png", "/radio_selected.png", "/radio_unselected_highlight.png", "/radio_selected_highlight.png", "/working-spinner-red-darker-8bit.png", "/fizz-tube-strip-244x40.png", "/folder-icon.png", "/background.jpg", "/overlay.png"};
        // Sized to match the 38 paths above, so any index that is valid for iconPaths is valid
        // here.
        iconCache = new VideoFeed[38];
    }

    /**
     * Builds the AppState that help-type requests carry. "Terms", "GooglePrivacy" and "Privacy"
     * take the current locale and maxLength 2; any other name, including "Help", takes the default
     * locale and maxLength 1. The version string is stored in the username field.
     */
    private void prepareRequest(String language) {
        this.response = new AppState();
        this.response.language = language;
        this.response.username = "1.0.0";
        boolean needsPrivacy = "Terms".equals(language) || "GooglePrivacy".equals(language) || "Privacy".equals(language);
        if (needsPrivacy) {
            this.response.token = AppSettings.getLocale();
            this.response.maxLength = 2;
            return;
        }
        this.response.token = AppSettings.getDefaultLocale();
        this.response.maxLength = 1;
    }

    /**
     * Sets up the next page of an earlier feed request and fetches it through fetchFeed. Both
     * branches apply the same paging: for example, feedPosition 5 gives count 5, "&start-index=6"
     * in the URL and max-results=5. The branches differ only in the condition passed to
     * Assert.check. The request is marked forceRefresh before it is sent.
     */
    public HttpRequestTask fetchPage(VideoFeed request, int feedPosition) {
        this.request = request;
        switch (this.request.requestType) {
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 22:
                Assert.check("can't get more videos for this type of request", true);
                this.request.setStartIndex(feedPosition);
                this.request.forceRefresh = true;
                this.request.setMaxResults(5);
                return fetchFeed(this.request);
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            default:
                Assert.check("can't get more videos for this type of request", false);
                this.request.setStartIndex(feedPosition);
                this.request.forceRefresh = true;
                this.request.setMaxResults(5);
                return fetchFeed(this.request);
        }
    }

    /**
     * Reads remainingLength as the status. On 200 the body must hold exactly one 8-byte long,
     * which becomes the install id; on any other status the install id is reset to 0. The method
     * returns true in both cases.
     */
    public boolean handle(RequestRecord request, ResponseBody responseBody) throws IOException {
        int responseCode = responseBody.remainingLength;
        int cookieLength = responseBody.getBodyLength();
        if (responseCode == 200) {
            Assert.checkEquals("Cookie length of long", 8, cookieLength);
            AppState.setInstallId(new DataInputStream(responseBody.openBody()).readLong());
            return true;
        }
        AppState.setInstallId(0L);
        return true;
    }

    public String getKey() {
        return "Thumbnail fetch error";
    }

    public String getContentType() {
        return "application/atom+xml; charset=utf-8";
    }

    public int getTimeout() {
        return -1;
    }

    /**
     * The argument is not read; the call reaches the empty eleven-flag constructor, so every field
     * keeps its default. pushSearchTerm uses this to make bare history nodes.
     */
    public VideoFeed(VideoFeed copy) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Counts UTF-8 bytes rather than characters, so the length equals what writeTo sends;
     * non-ASCII titles would make a character count too small.
     */
    public int getContentLength() {
        return UrlEncoder.toUtf8(this.body).length;
    }

    /**
     * This and the two pixel methods below need thumbnail, which only the image constructor,
     * accept or createImage set.
     */
    public int getImageHeight() {
        return this.thumbnail.getHeight();
    }

    public int getWidth() {
        return this.thumbnail.getWidth();
    }

    public void readPixels(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
        this.thumbnail.getRGB(rgb, offset, scanlength, x, y, width, height);
    }

    /**
     * A connection-wrapper method; under the MIDP HttpConnection rules request properties can be
     * set only before the connection starts sending.
     */
    public void setRequestProperty(String name, String value) throws IOException {
        this.connection.setRequestProperty(name, value);
    }

    /**
     * With processAlpha, a second image is made from the RGB image before wrapping; without it,
     * the RGB image is wrapped directly. Either way a new image wrapper is returned and this
     * instance is not changed.
     */
    public VideoFeed createImage(int[] rgb, int width, int height, boolean processAlpha) {
        Image image = Image.createRGBImage(rgb, width, height, processAlpha);
        if (processAlpha) {
            image = Image.createImage(image);
        }
        return new VideoFeed(image);
    }

    public String getType() throws IOException {
        return this.connection.getHeaderField("Content-Type");
    }

    public long getLength() {
        return this.connection.getLength();
    }

    public int getResponseCode() throws IOException {
        return this.connection.getResponseCode();
    }

    /**
     * Each call moves matchesQuery to the next mode (prefix, then suffix, then substring); after 2
     * no query matches.
     */
    public void advanceMatchMode() {
        this.matchMode++;
    }

    public void prepare() {
        advanceMatchMode();
    }

    /**
     * Builds the URL anew from the current fields on every call, so changes made by setters after
     * creation show up here.
     */
    public String getUrl() {
        return buildUrl();
    }

    public void close() throws IOException {
        this.connection.close();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return this.connection.openDataOutputStream();
    }

    /**
     * Writes the same UTF-8 bytes that getContentLength counts and returns their count.
     */
    public int writeTo(OutputStream out) throws IOException {
        byte[] bytes = UrlEncoder.toUtf8(this.body);
        out.write(bytes);
        return bytes.length;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return this.connection.openDataInputStream();
    }

    public String getHeaderField(int index) throws IOException {
        return this.connection.getHeaderField(index);
    }

    public String getHeaderFieldKey(int index) throws IOException {
        return this.connection.getHeaderFieldKey(index);
    }

    /**
     * For a subscription entry (count 2) the fixed prefix is removed, so "Videos published by :
     * alice" leaves "alice"; for any other kind the whole title is kept.
     */
    public void setPublisher(String title) {
        this.videoId = title;
        if (this.count == 2 && title.startsWith("Videos published by : ")) {
            this.videoId = title.substring("Videos published by : ".length());
        }
    }

    /**
     * helpTopics must already exist; only the eight-flag constructor, parseHelpTopics and
     * getDefaultErrors create it.
     */
    public void addHelpTopic(String title) {
        this.helpTopics.addElement(title);
    }

    /**
     * Defaults to substring matching (mode 2); getDefaultErrors uses this for text fragments such
     * as "resume error".
     */
    public VideoFeed(String device, String query, String title) {
        this(device, query, 2, title);
    }

    /**
     * The device name is not stored, so matching depends only on query and mode; the title is the
     * message returned when the query matches.
     */
    public VideoFeed(String device, String query, int matchMode, String title) {
        this.query = query;
        this.matchMode = matchMode;
        this.title = title;
    }

    /**
     * Builds an untitled icon strip over parent's image; the private constructor checks that the
     * width divides evenly into cells.
     */
    public VideoFeed(VideoFeed parent, String queryParams) {
        this(null, parent, queryParams);
    }

    /**
     * The options argument is not read; the private constructor opens the connection.
     */
    public VideoFeed(String address, boolean post, int connectionMode, ConnectionOptions options) throws IOException {
        this(address, post, connectionMode);
    }

    /**
     * The constructors that take only boolean flags ignore the values and differ only by how many
     * flags they take. This one creates an empty helpTopics list; the others leave every field at
     * its default.
     */
    public VideoFeed(boolean z, boolean z1, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6, boolean z7) {
        this.helpTopics = new Vector();
    }

    private VideoFeed(boolean z, boolean z1, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6, boolean z7,
            boolean z8, boolean z9, boolean z10) {
    }

    public VideoFeed(boolean z, boolean z1, boolean z2, boolean z3, boolean z4) {
    }

    public VideoFeed(boolean z, boolean z1, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6, boolean z7, boolean z8) {
    }

    public VideoFeed(boolean z, boolean z1, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6) {
    }

    public VideoFeed(boolean z, boolean z1, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6, boolean z7, boolean z8,
            boolean z9) {
    }

    public VideoFeed(boolean z, boolean z1, boolean z2, boolean z3) {
    }

    public VideoFeed(boolean z, boolean z1, boolean z2) {
    }

    public VideoFeed(boolean z, boolean z1, boolean z2, boolean z3, boolean z4, boolean z5) {
    }

    public VideoFeed(boolean z) {
    }

    /**
     * Starts a feed request with six results and start index 0. count is then 0, so buildUrl
     * leaves out the "&start-index=1" that setStartIndex stores.
     */
    public VideoFeed(boolean _dummy1, boolean _dummy2) {
        this.category = "yt";
        setMaxResults(6);
        setStartIndex(0);
    }

    public VideoFeed() {
    }

    public VideoFeed(int count) {
        this.count = count;
    }

    /**
     * Replaces queryParams entirely, so any earlier parameters are dropped; for example 5 gives
     * "max-results=5".
     */
    private void setMaxResults(int maxResults) {
        this.queryParams = new StringBuffer().append("max-results=").append(Integer.toString(maxResults)).toString();
    }

    public VideoFeed(Image icon) {
        this.thumbnail = icon;
    }

    /**
     * Takes a zero-based index and writes it one-based: 10 sets count 10 and "&start-index=11".
     */
    public void setStartIndex(int startIndex) {
        this.count = startIndex;
        this.startParam = new StringBuffer().append("&start-index=").append(Integer.toString(startIndex + 1)).toString();
    }

    /**
     * getFullUrl joins these two values directly, with no separator added.
     */
    public VideoFeed(String query, String queryParams) {
        this.query = query;
        this.queryParams = queryParams;
    }

    /**
     * A Check parser is bound to the request and its expected type, and the request is sent
     * without a body through startRequest.
     */
    public HttpRequestTask fetchFeed(VideoFeed feedRequest) {
        Check feedParser = new Check();
        feedParser.expectedType = feedRequest.requestType;
        feedParser.request = feedRequest;
        return startRequest(feedRequest, null, feedParser);
    }

    /**
     * Help content is loaded by a HelpLoader on its own thread without building headers. The
     * request is stored so retryWithEnglish can start it again.
     */
    public HttpRequestTask startFetch(VideoFeed feedRequest) {
        this.request = feedRequest;
        HelpLoader task = new HelpLoader(feedRequest);
        new Thread(task).start();
        return task;
    }

    /**
     * Body and callback are stored on the request before the thread starts, so the task sees them.
     * Headers are built now from requestType and account, so the account must already hold its
     * auth token for auth-requiring types.
     */
    public HttpRequestTask startRequest(VideoFeed feedRequest, StreamWritable requestBody, Callback localCallback) {
        feedRequest.requestBody = requestBody;
        feedRequest.callback = localCallback;
        this.request = feedRequest;
        String[][] headers = buildHeaders(feedRequest);
        HttpRequestTask task = new HttpRequestTask(feedRequest, headers, false);
        new Thread(task).start();
        return task;
    }

    /**
     * Type 7 makes buildUrl return thumbnailUrl with only the client parameter added. title joins
     * URL and id with a space to form a distinct label, and no headers are sent.
     */
    public static HttpRequestTask fetchThumbnail(String thumbnailUrl, String videoId) {
        VideoFeed feedRequest = new VideoFeed(false, false);
        feedRequest.requestType = 7;
        feedRequest.title = new StringBuffer().append(thumbnailUrl).append(" ").append(videoId).toString();
        feedRequest.videoId = videoId;
        feedRequest.url = thumbnailUrl;
        feedRequest.callback = new VideoFeed(false, false, false, false, false, false);
        feedRequest.category = thumbnailUrl;
        HttpRequestTask task = new HttpRequestTask(feedRequest, noHeaders, false);
        new Thread(task).start();
        return task;
    }

    // Builds the Atom entry sent when sharing a video
    public VideoFeed(String videoId, String videoTitle, boolean z) {
        // The three fixed fragments are kept in title, query and queryParams, and body joins them
        // around the id and the title. The title is placed inside the CDATA section as it is.
        this.title = "<?xml version='1.0' encoding='UTF-8'?><entry xmlns='http://www.w3.org/2005/Atom'><id>";
        this.query = "</id><title><![CDATA[";
        this.queryParams = "]]></title><summary>A friend has shared this video with you.</summary></entry>";
        this.videoId = videoId;
        this.searchTerm = videoTitle;
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.title);
        buffer.append(this.videoId);
        buffer.append(this.query);
        buffer.append(this.searchTerm);
        buffer.append(this.queryParams);
        this.body = buffer.toString();
    }

    /**
     * title keeps the raw text for display, while query holds the trimmed, URL-encoded form that
     * buildUrl places after vq=.
     */
    public void setSearchQuery(String query) {
        this.requestType = 1;
        this.title = query;
        this.query = UrlEncoder.encode(this.title.trim());
    }

    /**
     * Event codes 34 to 38 choose a standard feed. A path with its own "?time=this_week" makes
     * buildUrl add "&" before max-results instead of "?".
     */
    public void setTopVideos(int requestId) {
        this.requestType = 2;
        switch (requestId) {
            case 34:
                this.title = "Most Viewed";
                this.feedPath = "most_viewed?time=this_week";
                return;
            case 35:
                this.title = "Top Rated";
                this.feedPath = "top_rated?time=this_week";
                return;
            case 36:
                this.title = "Most Recent";
                this.feedPath = "most_recent";
                return;
            case 37:
                this.title = "Watch On Mobile";
                this.feedPath = "watch_on_mobile";
                return;
            case 38:
                this.title = "Recently Featured";
                this.feedPath = "recently_featured";
                return;
            default:
                Assert.fail("unrecognised top video request");
                return;
        }
    }

    /**
     * Fetches one entry from a start index of 0 to 9 taken from the clock: a time ending in 7 ms
     * gives count 7 and "&start-index=8"; a time ending in 0 sends no start index.
     */
    public void setRecentlyFeatured() {
        this.requestType = 9;
        this.title = "Recently Featured";
        this.feedPath = "recently_featured";
        setMaxResults(1);
        setStartIndex((int) (System.currentTimeMillis() % 10));
    }

    public void setHelpRequest() {
        this.requestType = 19;
        this.title = "Help";
        prepareRequest("Help");
    }

    public void setTermsRequest() {
        this.requestType = 20;
        this.title = "Terms of Use";
        prepareRequest("Terms");
    }

    public void setHelpTopic(String topic, String language) {
        this.requestType = 21;
        this.title = topic;
        prepareRequest(language);
    }

    public void setFlagRequest(Account account, String videoId) {
        this.account = account;
        this.videoId = videoId;
        this.requestType = 17;
        this.title = "Flagging video as inappropriate.";
    }

    /**
     * The playlist id comes from the entry's title and the display title from its videoId,
     * matching how parseSubscriptionLink and setPublisher fill playlist entries.
     */
    public void setPlaylistRequest(Account account, VideoFeed playlistEntry) {
        this.account = account;
        this.playlistId = playlistEntry.title;
        this.requestType = 14;
        this.title = playlistEntry.videoId;
    }

    /**
     * parseSubscriptionLink sets either searchTerm or query; with no uploader name buildUrl falls
     * back to a vq= search using query.
     */
    public void setSubscriptionRequest(Account account, VideoFeed subscription) {
        this.account = account;
        this.uploaderName = subscription.searchTerm;
        if (this.uploaderName == null) {
            this.query = subscription.query;
        }
        this.requestType = 16;
        this.title = subscription.videoId;
    }

    /**
     * The recipient goes into body because buildUrl for type 8 places it in the inbox path.
     */
    public void setShare(Account account, String videoId, String recipientEmail, String message) {
        this.account = account;
        this.requestType = 8;
        this.title = new StringBuffer().append("Sharing ").append(recipientEmail).toString();
        this.videoId = videoId;
        this.body = recipientEmail;
    }

    /**
     * For type 3, buildUrl discards the host and uses searchTerm, the related-videos URL, as the
     * whole URL before adding paging.
     */
    public void setRelatedVideos(VideoEntry video) {
        this.requestType = 3;
        this.title = new StringBuffer().append("for ").append(video.title).toString();
        this.videoId = video.thumbnailId;
        this.searchTerm = video.relatedUrl;
    }

    /**
     * Starts the stored request again and needs an earlier call that set this.request. Uploads
     * (type 5) get an UploadTask with headers, help types a HelpLoader, and every other type an
     * HttpRequestTask.
     */
    public HttpRequestTask execute() {
        HttpRequestTask task;
        String[][] headers = buildHeaders(this.request);
        if (this.request.requestType != 5) {
            if (this.request.isHelpType()) {
                task = new HelpLoader(this.request);
            } else {
                task = new HttpRequestTask(this.request, headers, false);
            }
        } else {
            task = new UploadTask(this.request, headers);
        }
        task.done = this.request.retrying;
        new Thread(task).start();
        return task;
    }

    /**
     * The comparison is case-sensitive. Callers pass lowercased text, so stored queries match only
     * when they are lowercase themselves. For example, mode 1 with "-34" matches "error -34" but
     * not "error -345".
     */
    public boolean matchesQuery(String query) {
        switch (this.matchMode) {
            case 0:
                return query.startsWith(this.query);
            case 1:
                return query.endsWith(this.query);
            case 2:
                if (query.indexOf(this.query) != -1) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * True when the platform property is missing or does not contain the vendor name tested here,
     * ignoring case.
     */
    private static boolean isNotNokia() {
        String platform = System.getProperty("microedition.platform");
        return platform == null || platform.toLowerCase().indexOf("nokia") == -1;
    }

    public void setContactsRequest(Account account) {
        this.account = account;
        this.requestType = 4;
        this.title = new StringBuffer().append("for ").append(this.account.username).toString();
    }

    /**
     * Maps account event codes to request types. Code 84 becomes type 22, which reads the uploads
     * feed with max-results=0, so only the authenticated response matters. The playlist and
     * subscription types get an empty title.
     */
    public void setAccountRequest(Account account, int requestId) {
        this.account = account;
        switch (requestId) {
            case 42:
                this.requestType = 10;
                this.title = "Favorites";
                return;
            case 43:
                this.requestType = 13;
                this.title = "";
                return;
            case 44:
                this.requestType = 15;
                this.title = "";
                return;
            case 45:
                this.requestType = 11;
                this.title = "My Videos";
                return;
            case 46:
                this.requestType = 12;
                this.title = "Received Videos";
                return;
            case 84:
                this.requestType = 22;
                setMaxResults(0);
                this.title = new StringBuffer().append("for ").append(this.account.username).toString();
                return;
            default:
                Assert.fail("not an account request event code");
                return;
        }
    }

    /**
     * On an icon strip, queryParams lists one character per cell, so membership means the strip
     * has that icon.
     */
    public boolean containsChar(char iconCode) {
        return this.queryParams.indexOf(iconCode) >= 0;
    }

    /**
     * Every cell is as tall as the whole strip; -1 means the character has no cell.
     */
    public int getIconHeight(char iconCode) {
        VideoFeed source = getParentFeed();
        if (containsChar(iconCode)) {
            return source.getImageHeight();
        }
        return -1;
    }

    /**
     * Cells are equal slices of the strip: a 120-pixel strip with 4 characters gives 30-pixel
     * cells; -1 means the character has no cell.
     */
    public int getIconWidth(char iconCode) {
        VideoFeed source = getParentFeed();
        if (containsChar(iconCode)) {
            return source.getWidth() / this.queryParams.length();
        }
        return -1;
    }

    // Draws one icon out of the horizontal icon strip by clipping to its cell
    public boolean drawChar(char iconCode, CanvasGraphics canvas, int x, int y) {
        int iconWidth = getIconWidth(iconCode);
        int iconHeight = getIconHeight(iconCode);
        int iconIndex = this.queryParams.indexOf(iconCode);
        // Pixel offset of the cell within the strip: the third character (index 2) of 30-pixel
        // cells starts at 60.
        int offsetX = iconIndex * iconWidth;
        if (iconIndex >= 0) {
            VideoFeed source = getParentFeed();
            // A single-cell strip is drawn whole, with no clipping.
            if (this.queryParams.length() == 1) {
                canvas.drawImage(source, x, y);
                return true;
            }
            int savedX = canvas.getClipX();
            int savedY = canvas.getClipY();
            int savedWidth = canvas.getClipWidth();
            int savedHeight = canvas.getClipHeight();
            // The strip is drawn shifted left by the cell offset so only the chosen cell falls
            // inside the clip. The saved clip is then restored so later drawing is not cut to this
            // cell.
            canvas.clipRect(x, y, iconWidth, iconHeight);
            canvas.drawImage(source, x - offsetX, y);
            canvas.setClip(savedX, savedY, savedWidth, savedHeight);
            return true;
        }
        return false;
    }

    public boolean isHelpType() {
        switch (this.requestType) {
            case 19:
            case 20:
            case 21:
                return true;
            default:
                return false;
        }
    }

    /**
     * buildHeaders adds an Authorization header from the account's token for exactly these types;
     * any code not listed is sent without one.
     */
    public boolean requiresAuth() {
        switch (this.requestType) {
            case 4:
            case 5:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
                return true;
            case 6:
            case 18:
            case 19:
            case 20:
            case 21:
            default:
                return false;
        }
    }

    /**
     * Rebuilds the list from the stored string, split on character 1. Terms are pushed from last
     * to first, so the first stored term ends at the head, which is the order saveSearchHistory
     * writes. pushSearchTerm drops duplicates and caps the list at 10.
     */
    public void loadSearchHistory() {
        String searchValue = Preferences.getInstance().getValue("searchCache");
        this.prevEntry = null;
        this.nextEntry = null;
        this.count = 0;
        if (!StringUtil.isEmpty(searchValue)) {
            String[] terms = StringUtil.split(searchValue, (char) 1);
            for (int i = terms.length - 1; i >= 0; i--) {
                pushSearchTerm(terms[i]);
            }
        }
    }

    /**
     * Type 18 and every unlisted type fall to "Getting videos"; the three help types share
     * "Getting".
     */
    public String getLoadingLabel() {
        switch (this.requestType) {
            case 1:
                return "Searching for";
            case 3:
                return "Getting related videos";
            case 4:
                return "Getting contacts";
            case 5:
                return "Uploading";
            case 6:
                return "Logging in";
            case 8:
                return "Sharing";
            case 17:
                return "Flagging video";
            case 18:
            default:
                return "Getting videos";
            case 19:
            case 20:
            case 21:
                return "Getting";
            case 22:
                return "Checking authentication";
        }
    }

    public String getLocale() {
        return this.response != null ? this.response.token : null;
    }

    /**
     * Returns the strip image set by the icon-strip constructor; for other instances this is null.
     */
    private VideoFeed getParentFeed() {
        if (this.parent == null) {
            String param = this.title;
        }
        return this.parent;
    }

    /**
     * Only help-type requests carry a response, so only they change locale. The stored request is
     * then reloaded through startFetch.
     */
    public HttpRequestTask retryWithEnglish() {
        VideoFeed retryRequest = this.request;
        if (retryRequest.response != null) {
            retryRequest.response.token = "en_US";
        }
        return startFetch(this.request);
    }

    public String getLocalPath() {
        return this.query.startsWith("file:///") ? this.query.substring("file:///".length()) : this.query;
    }

    /**
     * Newest term first. The array is sized by count, so count must equal the number of nodes from
     * head to tail.
     */
    public String[] getSearchTerms() {
        String[] terms = new String[this.count];
        VideoFeed entry = this.prevEntry;
        int index = 0;
        while (entry != null) {
            terms[index] = entry.searchTerm;
            entry = entry.nextEntry;
            index++;
        }
        return terms;
    }

    // Moves the term to the front of the history list, dropping duplicates and keeping at most 10 entries
    public void pushSearchTerm(String term) {
        // The new node goes at the head. If the list was empty it is also the tail.
        VideoFeed newEntry = new VideoFeed((VideoFeed) null);
        newEntry.prevEntry = null;
        newEntry.searchTerm = term;
        newEntry.nextEntry = this.prevEntry;
        if (this.prevEntry != null) {
            this.prevEntry.prevEntry = newEntry;
        }
        this.prevEntry = newEntry;
        if (this.nextEntry == null) {
            this.nextEntry = newEntry;
        }
        // Looks for an older copy of the term, ignoring case. If one is found, it is unlinked and
        // the method returns without changing count, because the list length stays the same. For
        // example, [b, a] with "A" pushed becomes [A, b].
        VideoFeed cursor = this.prevEntry.nextEntry;
        while (cursor != null) {
            if (!cursor.searchTerm.toLowerCase().equals(term.toLowerCase())) {
                cursor = cursor.nextEntry;
            } else {
                cursor.prevEntry.nextEntry = cursor.nextEntry;
                if (cursor.nextEntry != null) {
                    cursor.nextEntry.prevEntry = cursor.prevEntry;
                }
                // If the removed copy was the tail, its predecessor becomes the new tail.
                if (this.nextEntry == cursor) {
                    this.nextEntry = cursor.prevEntry;
                    return;
                }
                return;
            }
        }
        // With no duplicate the list grew by one; at 10 entries the oldest node is cut off
        // instead, so the length never passes 10.
        if (this.count >= 10) {
            this.nextEntry = this.nextEntry.prevEntry;
            this.nextEntry.nextEntry = null;
        } else {
            this.count++;
        }
    }

    /**
     * Joins terms newest first with character 1, the separator loadSearchHistory splits on. An
     * empty list writes nothing, so the previously stored value stays.
     */
    public void saveSearchHistory() {
        StringBuffer historyBuffer = new StringBuffer();
        VideoFeed cursor = this.prevEntry;
        while (cursor != null) {
            if (historyBuffer.length() > 0) {
                historyBuffer.append((char) 1);
            }
            historyBuffer.append(cursor.searchTerm);
            cursor = cursor.nextEntry;
        }
        String historyValue = historyBuffer.toString();
        if (!StringUtil.isEmpty(historyValue)) {
            Preferences.getInstance().putString("searchCache", historyValue);
            Preferences.getInstance().scheduleSync();
        }
    }

    /**
     * A null queryParams adds nothing, so the result is query alone.
     */
    public String getFullUrl() {
        StringBuffer buffer = new StringBuffer().append(this.query);
        String str = this.queryParams != null ? this.queryParams : "";
        return buffer.append(str).toString();
    }

    private static String appendClientParam(String url) {
        if (url.indexOf("client=") <= 0) {
            String clientParam = new StringBuffer().append("client=").append(AppSettings.getDistributionChannel()).toString();
            url = url.indexOf("?") > 0 ? new StringBuffer().append(url).append("&").toString() : new StringBuffer().append(url).append("?").toString();
            url = new StringBuffer().append(url).append(clientParam).toString();
        }
        return url;
    }

    /**
     * Builds the URL in three steps: host and path by type, then paging parameters for feed types,
     * then the client parameter. Type 6 returns an https login URL at once and type 7 returns the
     * thumbnail URL with the client parameter, so both skip paging. Types with no case, such as 18
     * to 21, get only host plus client. For example, type 2 "most_viewed" at count 0 gives the
     * standardfeeds path, then "&max-results=6", the stream format and the client parameter.
     */
    public String buildUrl() {
        StringBuffer query = new StringBuffer();
        query.append("http://");
        if (this.requestType != 5) {
            query.append(VideoController.getGdataHost());
        } else {
            query.append(VideoController.getUploadsHost());
        }
        switch (this.requestType) {
            case 1:
                query.append(new StringBuffer().append("/feeds/mobile/videos/?vq=").append(this.query).toString());
                break;
            case 2:
            case 9:
                query.append(new StringBuffer().append("/feeds/mobile/standardfeeds/").append(this.feedPath).toString());
                break;
            case 3:
                // The host already appended is discarded; the related-videos URL stored in
                // searchTerm replaces it.
                query = new StringBuffer();
                query.append(this.searchTerm);
                break;
            case 4:
                query.append(new StringBuffer().append("/feeds/users/").append(this.account.username).append("/contacts").toString());
                break;
            case 5:
                query.append(new StringBuffer().append("/feeds/users/").append(this.account.username).append("/uploads").toString());
                break;
            case 6:
                return new StringBuffer().append("https://").append(VideoController.getDefaultHost()).append("/youtube/accounts/ClientLogin").toString();
            case 7:
                return appendClientParam(this.url);
            case 8:
                query.append(new StringBuffer().append("/feeds/users/").append(this.body).append("/inbox").toString());
                break;
            case 10:
                query.append(new StringBuffer().append("/feeds/mobile/users/").append(this.account.username).append("/favorites").append("?").append("racy=include").toString());
                break;
            case 11:
            case 22:
                query.append(new StringBuffer().append("/feeds/mobile/users/").append(this.account.username).append("/uploads").toString());
                break;
            case 12:
                query.append(new StringBuffer().append("/feeds/mobile/users/").append(this.account.username).append("/inbox").toString());
                break;
            case 13:
                query.append(new StringBuffer().append("/feeds/users/").append(this.account.username).append("/playlists").toString());
                break;
            case 14:
                query.append(new StringBuffer().append("/feeds/mobile/playlists/").append(this.playlistId).toString());
                break;
            case 15:
                query.append(new StringBuffer().append("/feeds/users/").append(this.account.username).append("/subscriptions").toString());
                break;
            case 16:
                if (this.uploaderName != null) {
                    query.append(new StringBuffer().append("/feeds/mobile/users/").append(this.uploaderName).append("/uploads").append("/").toString());
                    break;
                } else {
                    query.append(new StringBuffer().append("/feeds/mobile/videos/?vq=").append(this.query).toString());
                    break;
                }
            case 17:
                query.append(new StringBuffer().append("/feeds/videos/").append(this.videoId).append("/complaints").toString());
                break;
        }
        switch (this.requestType) {
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 22:
                // A "?" past position 0 means the path already has a query, such as "?vq=" or
                // "?time=this_week", so parameters are joined with "&".
                if (query.toString().indexOf("?") <= 0) {
                    query.append("?");
                } else {
                    query.append("&");
                }
                query.append(this.queryParams);
                query.append(VideoController.getStreamFormat());
                // A first page (count 0) carries no start-index.
                if (this.count > 0) {
                    query.append(this.startParam);
                    break;
                }
                break;
        }
        return appendClientParam(query.toString());
    }

    /**
     * Status 0, 200 or 201 means the failure came with text in task.authToken. That text is
     * lowercased and checked against helpTopics, the connection-error table from getDefaultErrors;
     * the first match's title is returned, otherwise the raw text. Other statuses map to fixed
     * messages. For example, 503 gives "The server is having problems. Please try again later.
     * (HTTP 503)".
     */
    public String getErrorText(HttpRequestTask task) {
        int responseCode = task.responseCode;
        if (responseCode == 0 || responseCode == HttpConnection.HTTP_OK || responseCode == HttpConnection.HTTP_CREATED) {
            String lowerMessage = task.authToken.toLowerCase();
            for (int i = 0; i < this.helpTopics.size(); i++) {
                VideoFeed topic = (VideoFeed) this.helpTopics.elementAt(i);
                if (topic.matchesQuery(lowerMessage)) {
                    return topic.title;
                }
            }
            return task.authToken;
        }
        StringBuffer builder = new StringBuffer();
        switch (responseCode) {
            case HttpConnection.HTTP_BAD_REQUEST:
                builder.append("The request was not accepted. Please try again.");
                break;
            // A 413 gives the size message only for uploads; for other types it falls through to
            // the generic text.
            case HttpConnection.HTTP_ENTITY_TOO_LARGE:
                if (task.request.requestType == 5) {
                    builder.append("The upload failed because it was too large.");
                    break;
                }
            default:
                builder.append("Error with request.");
                break;
            case HttpConnection.HTTP_INTERNAL_ERROR:
                builder.append("The server is having problems. Please try again.");
                break;
            case HttpConnection.HTTP_UNAVAILABLE:
                builder.append("The server is having problems. Please try again later.");
                break;
            case 550:
                builder.append("The connection timed out.");
                break;
            case 560:
                builder.append("Connection problem. Please check your connection settings and network coverage.");
                break;
            case 580:
                builder.append("The connection timed out.");
                break;
        }
        // Only statuses from 100 to 505 get the "(HTTP n)" suffix, so the 550, 560 and 580 codes
        // show their message alone.
        if (responseCode <= 505 && responseCode >= 100) {
            builder.append(new StringBuffer().append(" (HTTP ").append(responseCode).append(")").toString());
        }
        return builder.toString();
    }

    /**
     * Sends the account name and password as form data to the type 6 login URL that buildUrl
     * builds with https. No Gdata headers are sent, and the secure flag is set because the URL
     * starts with "https". The form body is wrapped in an HttpRequestTask, and a separate
     * HttpRequestTask is set as the callback.
     */
    public HttpRequestTask login(Account account, String password) {
        VideoFeed loginRequest = new VideoFeed(false, false);
        loginRequest.account = account;
        loginRequest.requestType = 6;
        loginRequest.title = new StringBuffer().append("for ").append(loginRequest.account.username).toString();
        String[][] loginPairs = new String[5][];
        loginPairs[0] = new String[]{"Email", account.username};
        loginPairs[1] = new String[]{"Passwd", password};
        loginPairs[2] = new String[]{"source", "minitube"};
        loginPairs[3] = new String[]{"service", "youtube"};
        loginPairs[4] = new String[]{"accountType", "HOSTED_OR_GOOGLE"};
        String formData = UrlEncoder.encodeForm(loginPairs);
        HttpRequestTask fetchTask = new HttpRequestTask();
        loginRequest.errorCallback = new AppState(false, false, false);
        String url = loginRequest.buildUrl();
        Assert.check(new StringBuffer().append("bad url for last request ").append(url).toString(), url.startsWith("http"));
        loginRequest.requestBody = new HttpRequestTask(this, formData);
        loginRequest.callback = fetchTask;
        HttpRequestTask task = url.startsWith("https") ? new HttpRequestTask(loginRequest, noHeaders, true) : new HttpRequestTask(loginRequest, noHeaders, false);
        new Thread(task).start();
        return task;
    }

    /**
     * Help types get no headers. Other types get the key header. Auth-requiring types put
     * Authorization first and need an auth token on the account, and extraHeaders are appended
     * last. An upload therefore sends Authorization, X-Gdata-Key and Slug in that order.
     */
    private String[][] buildHeaders(VideoFeed request) {
        if (!request.isHelpType()) {
            String[][] headers = new String[][]{new String[]{"X-Gdata-Key", new StringBuffer().append("key=").append(VideoController.getClientKey()).toString()}};
            if (request.requiresAuth()) {
                Account account = request.account;
                Assert.requireValue(account.authToken);
                String[][] authHeaders = new String[2][];
                authHeaders[0] = new String[]{"Authorization", new StringBuffer().append("GoogleLogin auth=").append(account.authToken).toString()};
                authHeaders[1] = headers[0];
                headers = authHeaders;
            }
            if (request.extraHeaders != null) {
                String[][] allHeaders = new String[(headers.length + request.extraHeaders.length)][];
                for (int j = 0; j < headers.length; j++) {
                    allHeaders[j] = headers[j];
                }
                for (int j = headers.length; j < (headers.length + request.extraHeaders.length); j++) {
                    allHeaders[j] = request.extraHeaders[j - headers.length];
                }
                return allHeaders;
            }
            return headers;
        }
        return noHeaders;
    }

    /**
     * iconIndex must be 0 to 37. A failed load is reported and leaves the slot null, so the next
     * call tries again and callers must handle a null result.
     */
    public static VideoFeed getIcon(int iconIndex) {
        if (iconCache[iconIndex] == null) {
            VideoFeed icon = null;
            try {
                icon = new VideoFeed(BoundedInputStream.loadImage(iconPaths[iconIndex]));
            } catch (IOException exception) {
                VideoController.reportError(exception, "Could not open jar resource images.");
            }
            iconCache[iconIndex] = icon;
        }
        return iconCache[iconIndex];
    }

    // On Nokia only the connection type is checked; elsewhere the negotiated protocol must be a supported one
    public boolean isSecure() {
        // Off that platform, the connection counts as secure only when it is an HttpsConnection
        // whose SecurityInfo protocol name, upper-cased, equals one of SupportedProtocols. A
        // missing SecurityInfo or an IOException means not secure.
        if (isNotNokia()) {
            String protocol = null;
            if (isNotNokia()) {
                try {
                    if (this.connection instanceof HttpsConnection) {
                        SecurityInfo info = ((HttpsConnection) this.connection).getSecurityInfo();
                        if (info != null) {
                            protocol = info.getProtocolName();
                        }
                    }
                } catch (IOException e) {
                    protocol = null;
                }
            }
            if (protocol != null) {
                String upperProtocol = protocol.toUpperCase();
                String[] supported = SupportedProtocols.getProtocols();
                for (int i = 0; i < supported.length; i++) {
                    if (supported[i].equals(upperProtocol)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return this.connection instanceof HttpsConnection;
    }

    /**
     * Accepts a response only when it has a body and its content-type header, found
     * case-insensitively in the parallel name and value vectors in extras, starts with "image/".
     * The decoded image becomes thumbnail and url becomes title; a decoding failure is reported
     * and false returned.
     */
    public boolean accept(String url, AppState response) {
        if (!response.hasBody()) {
            return false;
        }
        String contentType = "";
        Object[] extras = response.extras;
        Vector headerNames = (Vector) extras[0];
        Vector headerValues = (Vector) extras[1];
        for (int i = 0; i < headerNames.size(); i++) {
            if (((String) headerNames.elementAt(i)).trim().toLowerCase().equals("content-type")) {
                contentType = ((String) headerValues.elementAt(i)).toLowerCase();
                break;
            }
        }
        if (!contentType.startsWith("image/")) {
            return false;
        }
        try {
            this.thumbnail = Image.createImage(response.takeInputStream());
            this.title = url;
            return true;
        } catch (IOException e) {
            VideoController.reportError(e, "Cannot read video thumbnail from http response.");
            return false;
        }
    }

    public VideoFeed createFromResource(String imagePath) throws IOException {
        try {
            return new VideoFeed(BoundedInputStream.loadImage(imagePath));
        } catch (IOException e) {
            // Rethrows with the resource path appended so the failing image can be identified; the
            // original stack trace is not kept.
            throw new IOException(new StringBuffer().append(e.getMessage()).append(" (").append(imagePath).append(")").toString());
        }
    }

    /**
     * Uploads need an auth token because type 5 requires auth. The multipart payload is both the
     * body the task writes and the content it keeps. The Slug header is added through
     * extraHeaders, and buildUrl targets the uploads host.
     */
    public HttpRequestTask uploadVideo(Account account, String filePath) {
        Assert.check("null username", account.username != null);
        String uploadTitle = UrlEncoder.encode(filePath);
        this.request = new VideoFeed(false, false);
        this.request.account = account;
        this.request.requestType = 5;
        this.request.title = uploadTitle;
        MultipartUpload payload = new MultipartUpload();
        payload.addVideoPart(filePath, uploadTitle, account.username);
        String[][] extraHeaders = new String[1][];
        extraHeaders[0] = new String[]{"Slug", "This video was uploaded from a mobile phone."};
        this.request.extraHeaders = extraHeaders;
        this.request.requestBody = this.request.content = payload;
        String[][] headers = buildHeaders(this.request);
        UploadTask task = new UploadTask(this.request, headers);
        new Thread(task).start();
        return task;
    }

    /**
     * Walks the XML with a pull parser and replaces helpTopics. The "help" root is stepped into,
     * each "helpTopic" is read until its end tag with "title" stored in searchTerm and "content"
     * in body, and any other element is skipped. On a parse or read error, title holds the error
     * text, the error is reported and false is returned; topics read before the error stay in the
     * list.
     */
    public boolean parseHelpTopics(String xml) {
        this.helpTopics = new Vector();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml.getBytes());
        org.kxml2.io.KXmlParser parser = new org.kxml2.io.KXmlParser();
        try {
            parser.setInput(byteArrayInputStream, null);
            parser.next();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String topName = parser.getName();
                    if (topName.equals("help")) {
                        parser.next();
                    } else if (topName.equals("helpTopic")) {
                        VideoFeed topic = new VideoFeed();
                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            parser.next();
                            eventType = parser.getEventType();
                            if (eventType == XmlPullParser.END_TAG && parser.getName().equals("helpTopic")) {
                                break;
                            } else if (eventType == XmlPullParser.START_TAG) {
                                String tagName = parser.getName();
                                if (tagName.equals("title")) {
                                    parser.next();
                                    topic.searchTerm = parser.getText();
                                } else if (tagName.equals("content")) {
                                    parser.next();
                                    topic.body = parser.getText();
                                }
                            }
                        }
                        this.helpTopics.addElement(topic);
                    } else {
                        // Skips an unknown element by advancing until its matching end tag, the
                        // document end, or a depth above where it started.
                        int depth = parser.getDepth();
                        while (parser.getDepth() >= depth && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                            parser.next();
                            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(topName)) {
                                break;
                            }
                        }
                    }
                } else {
                    parser.next();
                }
            }
            return true;
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            VideoController.reportError(e, "Error parsing resource XML.");
            this.title = new StringBuffer().append("Problem parsing search results ").append(e.toString()).append(".").toString();
            return false;
        } catch (IOException e) {
            this.title = new StringBuffer().append("Problem parsing searchResults ").append(e.toString()).append(".").toString();
            VideoController.reportError(e, "Error parsing resource XML.");
            return false;
        }
    }

    /**
     * Fills two tables once. errorMessages holds player error texts searched by findErrorMessage;
     * helpTopics holds connection error texts searched by getErrorText. Numeric codes use suffix
     * mode 1 and text fragments use substring mode, and the first entry that matches wins. For
     * example, a message ending in "-34" gives "Could not connect to video streaming server."
     */
    public static VideoFeed getDefaultErrors() {
        if (defaultErrors == null) {
            defaultErrors = new VideoFeed(false, false, false, false);
            defaultErrors.errorMessages = new Vector();
            defaultErrors.errorMessages.addElement(new VideoFeed("N95", "-3", 1, "Configuration problem. Please check the Access Point in RealPlayer. Close this application, start RealPlayer and select Options / Settings / Streaming / Network."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N95", "-4", 1, "Corrupt video stream. Please try again."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N95", "-5", 1, "Corrupt video stream. Please try again."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N73", "-14", 1, "Configuration problem. Please check the Access Point in RealPlayer. Close this application, start RealPlayer and select Options / Settings / Streaming / Network."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N95", "-34", 1, "Could not connect to video streaming server."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N73", "-33", 1, "Connection to video streaming server timed out."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N73", "-36", 1, "Could not connect to video streaming server."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N73", "-39", 1, "Configuration problem. Please check the Access Point in RealPlayer. Close this application, start RealPlayer and select Options / Settings / Streaming / Network."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N73", "-45", 1, "Connection to video streaming server was closed. Please restart the video."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N73", "-12000", 1, "Your network connection is not currently fast enough to play videos."));
            defaultErrors.errorMessages.addElement(new VideoFeed("N95", "-12008", 1, "Connection lost. Please restart the video."));
            defaultErrors.errorMessages.addElement(new VideoFeed("6110", "-12014", 1, "Video was interrupted. Please restart the video."));
            defaultErrors.errorMessages.addElement(new VideoFeed("E65", "-21", 1, "Video was interrupted. Please restart the video."));
            defaultErrors.errorMessages.addElement(new VideoFeed("k800", "start failed", "Video was interrupted. Please restart the video."));
            defaultErrors.errorMessages.addElement(new VideoFeed("K800", "failed to realize", "Your network connection is not currently fast enough to play videos."));
            defaultErrors.errorMessages.addElement(new VideoFeed("emu", "player cannot be created", "This phone can't stream videos"));
            defaultErrors.errorMessages.addElement(new VideoFeed("u600", "createplayer() failed", "This phone can't stream videos"));
            defaultErrors.errorMessages.addElement(new VideoFeed("N73", "locator is null", "Can't find the link for this video stream"));
            defaultErrors.errorMessages.addElement(new VideoFeed("K800", "locator == null", "Can't find the link for this video stream"));
            defaultErrors.errorMessages.addElement(new VideoFeed("WM", "unsupported type", "This phone can't stream videos"));
            defaultErrors.errorMessages.addElement(new VideoFeed("All", "javax.microedition.io.connector.file.read", "Could not preview the video. In order to show the preview you need to permit file access."));
            defaultErrors.errorMessages.addElement(new VideoFeed("K850i", "could not connect to url", "Could not connect to video streaming server."));
            defaultErrors.errorMessages.addElement(new VideoFeed("W910i", "failed to setup connection", 1, "Configuration problem. Please check the streaming Access Point. Close this application and go to Settings / Connectivity / Streaming Settings."));
            defaultErrors.errorMessages.addElement(new VideoFeed("All", "error in sound data", "Video was interrupted. Please restart the video."));
            defaultErrors.errorMessages.addElement(new VideoFeed("All", "resume error", "Video was interrupted. Please restart the video."));
            defaultErrors.helpTopics = new Vector();
            defaultErrors.helpTopics.addElement(new VideoFeed("N95", "-3", 1, "The connection was cancelled. Please retry and select the appropriate Access Point for your network."));
            defaultErrors.helpTopics.addElement(new VideoFeed("N95", "-34", 1, "Could not connect. Please check your connection settings."));
            defaultErrors.helpTopics.addElement(new VideoFeed("N73", "-33", 1, "The connection timed out."));
            defaultErrors.helpTopics.addElement(new VideoFeed("N73", "-36", 1, "The connection was lost. This may be due to network congestion."));
            defaultErrors.helpTopics.addElement(new VideoFeed("N73", "-39", 1, "A connection could not be made with the server because the certificate was not accepted."));
            defaultErrors.helpTopics.addElement(new VideoFeed("SE", "javax.microedition.pki.certificateexception", 2, "A connection could not be made with the server because the certificate was not accepted."));
            defaultErrors.helpTopics.addElement(new VideoFeed("E61", "-7372", 1, "The connection timed out."));
            defaultErrors.helpTopics.addElement(new VideoFeed("N73", "-5120", 1, "Connection problem. Please check your connection settings and network coverage."));
            defaultErrors.helpTopics.addElement(new VideoFeed("N95", "-8268", 1, "Could not establish connection because the \"Offline\" mode is turned on."));
            defaultErrors.helpTopics.addElement(new VideoFeed("N95", "-2", 1, "There was a problem establishing the network connection. Please try again."));
        }
        return defaultErrors;
    }

    /**
     * The input is lowercased before matching; null means no entry matched.
     */
    public String findErrorMessage(String message) {
        String text = message.toLowerCase();
        for (int i = 0; i < this.errorMessages.size(); i++) {
            VideoFeed errorEntry = (VideoFeed) this.errorMessages.elementAt(i);
            if (errorEntry.matchesQuery(text)) {
                return errorEntry.title;
            }
        }
        return null;
    }

    /**
     * count chooses how the link is read. For 1 (playlist), the title becomes the text after
     * "/playlists/". For 2 (subscription), "/users/bob/uploads" sets searchTerm to "bob" and
     * clears query, and a "vq=" link sets query and clears searchTerm. Any other count leaves the
     * fields unchanged.
     */
    public void parseSubscriptionLink(String link) {
        if (this.count != 1) {
            if (this.count == 2) {
                int subscriptionUserPos = link.toLowerCase().indexOf("/users/");
                if (subscriptionUserPos > 0) {
                    int uploadsPos = link.toLowerCase().indexOf("/uploads");
                    Assert.check(new StringBuffer().append("bad subscription link ").append(link).toString(), uploadsPos > 0);
                    this.searchTerm = link.substring(subscriptionUserPos + "/users/".length(), uploadsPos);
                    this.query = null;
                } else {
                    int queryPos = link.toLowerCase().indexOf("vq=");
                    Assert.check(new StringBuffer().append("bad subscription link ").append(link).toString(), queryPos > 0);
                    if (queryPos > 0) {
                        this.query = link.substring(queryPos + "vq=".length());
                        this.searchTerm = null;
                    }
                }
            }
        } else {
            int playlistUserPos = link.toLowerCase().indexOf("/playlists/");
            Assert.check(new StringBuffer().append("bad playlist link ").append(link).toString(), playlistUserPos > 0);
            this.title = link.substring(playlistUserPos + "/playlists/".length());
        }
    }

    private VideoFeed(String title, VideoFeed parent, String queryParams) {
        this.parent = parent;
        this.title = title;
        this.queryParams = queryParams;
        // Each character of queryParams names one equal-width cell. A width of 100 with 3 icons
        // leaves remainder 1 and throws; an empty queryParams divides by zero and throws
        // ArithmeticException.
        int iconCount = queryParams.length();
        VideoFeed source = getParentFeed();
        if (source.getWidth() % iconCount != 0) {
            throw new IllegalArgumentException(new StringBuffer().append("Image width (").append(source.getWidth()).append(") is not divisible by icon# (").append(iconCount).append(")").toString());
        }
    }

    private VideoFeed(String address, boolean post, int connectionMode) throws IOException {
        // Waits out the pause imposed after a slow connection open
        synchronized (lock) {
            // The loop re-checks the time because sleep may end early or be interrupted;
            // interrupts are ignored and the wait goes on.
            while (System.currentTimeMillis() < nextRequestTime) {
                try {
                    Thread.sleep(nextRequestTime - System.currentTimeMillis());
                } catch (InterruptedException e) {
                }
            }
            long start = System.currentTimeMillis();
            if (connectionMode == 2) {
                // Goes through the operator gateway and names the real host in X-Online-Host
                int urlPrefix = address.indexOf("//") + 2;
                int urlSuffix = address.indexOf("/", urlPrefix);
                String urlHost = address.substring(urlPrefix, urlSuffix);
                this.connection = (HttpConnection) Connector.open(new StringBuffer().append(address.substring(0, urlPrefix)).append("10.0.0.172").append(":80").append(address.substring(urlSuffix)).toString(), Connector.READ_WRITE, true);
                if (urlHost.indexOf(":") == -1) {
                    urlHost = new StringBuffer().append(urlHost).append(":80").toString();
                }
                this.connection.setRequestProperty("X-Online-Host", urlHost);
            } else {
                this.connection = (HttpConnection) Connector.open(address, Connector.READ_WRITE, true);
            }
            // An open slower than 250 ms makes every later open, on any thread, wait 4 seconds.
            // The lock is held while opening, so other openers also wait for this one.
            if (System.currentTimeMillis() - start > 250) {
                nextRequestTime = System.currentTimeMillis() + 4000;
            }
        }
        // GET or POST is set after the lock is released, so it does not extend the time other
        // threads wait.
        this.connection.setRequestMethod(post ? "POST" : "GET");
    }
}
