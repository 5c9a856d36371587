/*
 * Stand-in for the app's servers, not the real service: a loopback test server that answers every request of the
 * MiniTube MIDlet in the formats that the app reads and writes, working on the data in data/:
 * the g: dispatcher (POST /g), the GData feeds, share, flag, upload, thumbnails and streams (HTTP), and
 * ClientLogin (HTTPS). State changes are kept in memory.
 *
 * The certificate for CN=localhost (kept in stubs/, password changeit) was made once with:
 *   keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost
 *           -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore server.p12 -storepass changeit
 *   keytool -exportcert -alias localhost -keystore server.p12 -storepass changeit -file localhost.cer
 *   keytool -importcert -noprompt -alias localhost -file localhost.cer -storetype JKS -keystore truststore.jks
 *           -storepass changeit
 * The app's JVM gets -Djavax.net.ssl.trustStore=stubs/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs an HTTP server and an HTTPS server on the loopback address that share one cached thread
 * pool, with the HTTPS side serving only the ClientLogin context and the HTTP side everything
 * else. Each exchange goes through serve, which reads the whole body and then, under this object's
 * lock, passes it to login, the binary g: dispatcher, the thumbnail and stream handlers or the
 * feed router; any exception becomes a 500 text reply. Login maps random hex Auth tokens to user
 * names in memory. A feed request must carry the client-key header, and if it has an Authorization
 * header the token after "auth=" must be in that map. Catalog builds the pages, using start-index
 * (1 by default) and max-results (6 by default). Complaints, uploads, mailed shares and log
 * payloads are kept in lists that the public accessors copy under the same lock. Call start before
 * writeJad, since start binds the ports and sets the catalog's base URL that writeJad writes out.
 */
public final class StubServer {
    /** The JAD's ClientKey; GData requests must carry "X-Gdata-Key: key=" + this. */
    public static final String CLIENT_KEY = "stand-in-client-key";
    private static final String ATOM = "application/atom+xml; charset=UTF-8", TEXT = "text/plain; charset=UTF-8";

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Catalog cat;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<String, String>(); // Auth token -> user name
    private final List<byte[]> exceptionLogs = new ArrayList<byte[]>(), eventLogs = new ArrayList<byte[]>();
    private final List<String[]> complaints = new ArrayList<String[]>(), uploads = new ArrayList<String[]>(),
            mails = new ArrayList<String[]>();

    private StubServer(Catalog cat) {
        this.cat = cat;
    }

    /** Starts both servers on the loopback address; a port of 0 takes a free one. */
    public static StubServer start(File dataDir, int httpPort, int httpsPort) throws Exception {
        final StubServer s = new StubServer(new Catalog(dataDir));
        InetAddress lo = InetAddress.getLoopbackAddress();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir.getAbsoluteFile().getParentFile(), "server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.pool = Executors.newCachedThreadPool();
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        s.http.createContext("/", ex -> s.serve(ex, false));
        s.http.setExecutor(s.pool);
        s.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.https.createContext("/youtube/accounts/ClientLogin", ex -> s.serve(ex, true));
        s.https.setExecutor(s.pool);
        s.cat.base = "http://localhost:" + s.httpPort();
        s.http.start();
        s.https.start();
        return s;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** Payloads of the g:log:ex requests received. */
    public synchronized List<byte[]> exceptionLogs() {
        return new ArrayList<byte[]>(exceptionLogs);
    }

    /** Payloads of the g:log:ev requests received. */
    public synchronized List<byte[]> eventLogs() {
        return new ArrayList<byte[]>(eventLogs);
    }

    /** Complaints received: {videoId, user, body}. */
    public synchronized List<String[]> complaints() {
        return new ArrayList<String[]>(complaints);
    }

    /** Videos uploaded: {videoId, user, title}. */
    public synchronized List<String[]> uploads() {
        return new ArrayList<String[]>(uploads);
    }

    /** The videos shared by e-mail: {address, video id}. */
    public synchronized List<String[]> mails() {
        return new ArrayList<String[]>(mails);
    }

    /** The video ids in a user's inbox, newest first. */
    public synchronized List<String> inbox(String user) {
        return new ArrayList<String>(cat.users.get(user.toLowerCase()).inbox);
    }

    /** Writes jadIn's lines, then the properties that point the app at this server, to jadOut. */
    public void writeJad(File jadIn, File jadOut) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String l : Files.readAllLines(jadIn.toPath(), StandardCharsets.UTF_8)) {
            if (!l.matches("(DispatcherUrl|GdataHost|UploadsHost|DefaultHost|ClientKey|StreamServer|StreamFormat):.*")) {
                lines.add(l);
            }
        }
        lines.add("DispatcherUrl: " + cat.base + "/g");
        lines.add("GdataHost: localhost:" + httpPort());
        lines.add("UploadsHost: localhost:" + httpPort());
        lines.add("DefaultHost: localhost:" + httpsPort());
        lines.add("ClientKey: " + CLIENT_KEY);
        lines.add("StreamServer: ");
        lines.add("StreamFormat: &format=3gp");
        Files.write(jadOut.toPath(), lines, StandardCharsets.UTF_8);
    }

    /** args: dataDir jadIn jadOut [httpPort httpsPort]; runs until killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(new File(args[0]), args.length > 4 ? Integer.parseInt(args[3]) : 0,
                args.length > 4 ? Integer.parseInt(args[4]) : 0);
        s.writeJad(new File(args[1]), new File(args[2]));
        System.out.println("http " + s.httpPort() + " https " + s.httpsPort());
    }

    private void serve(HttpExchange ex, boolean login) throws IOException {
        Reply r;
        try {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0;) {
                in.write(buf, 0, n);
            }
            synchronized (this) {
                r = login ? login(in.toByteArray()) : route(ex, in.toByteArray());
            }
        } catch (Exception e) {
            r = text(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            ex.getResponseBody().write(r.body);
        }
        ex.close();
    }

    private static Reply text(int status, String s) {
        return new Reply(status, TEXT, s.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private String token() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    /** ClientLogin: form body Email=..&Passwd=..&... */
    private Reply login(byte[] in) throws IOException {
        Map<String, String> f = query(new String(in, StandardCharsets.UTF_8));
        Catalog.User u = cat.users.get(String.valueOf(f.get("Email")).toLowerCase());
        if (u == null || !u.password.equals(f.get("Passwd"))) {
            return text(403, "Error=BadAuthentication\n");
        }
        String auth = token();
        tokens.put(auth, u.name);
        return text(200, "SID=" + token() + "\nLSID=" + token() + "\nAuth=" + auth + "\nYouTubeUser=" + u.name + "\n");
    }

    private Reply route(HttpExchange ex, byte[] in) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        String[] s = path.split("/");
        Reply notFound = text(404, "Not found\n");
        if (path.equals("/g") && method.equals("POST")) {
            return dispatch(in);
        }
        if (s.length == 4 && s[1].equals("vi") && cat.videos.containsKey(s[2])) {
            return new Reply(200, "image/png", Catalog.thumbnail(cat.videos.get(s[2])));
        }
        if (s.length == 3 && s[1].equals("streams") && s[2].endsWith(".3gp")) {
            Catalog.Video v = cat.videos.get(s[2].substring(0, s[2].length() - 4));
            return v == null || v.media == null ? notFound : new Reply(200, "video/3gpp", v.media);
        }
        if (s.length < 3 || !s[1].equals("feeds")) {
            return notFound;
        }
        if (!("key=" + CLIENT_KEY).equals(ex.getRequestHeaders().getFirst("X-Gdata-Key"))) {
            return text(403, "Invalid developer key\n");
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization"), user = null;
        if (auth != null && (user = tokens.get(auth.substring(auth.indexOf("auth=") + 5))) == null) {
            return text(401, "Token invalid\n");
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int start = q.containsKey("start-index") ? Integer.parseInt(q.get("start-index")) : 1;
        int max = q.containsKey("max-results") ? Integer.parseInt(q.get("max-results")) : 6;
        s = path.replace("/feeds/mobile/", "/feeds/").split("/");
        List<String> entries = null;
        String title = null;
        boolean get = method.equals("GET");
        if (s[2].equals("standardfeeds") && s.length == 4) {
            title = s[3];
            entries = cat.entries(cat.standard(s[3]));
        } else if (s[2].equals("videos") && s.length == 3) {
            title = "Search";
            entries = cat.entries(cat.search(q.get("vq")));
        } else if (s[2].equals("videos") && s.length == 5 && cat.videos.containsKey(s[3])) {
            Catalog.Video v = cat.videos.get(s[3]);
            if (s[4].equals("related") && get) {
                title = "Videos related to " + v.title;
                entries = cat.entries(cat.related(v));
            } else if (s[4].equals("complaints") && !get) {
                if (user == null) {
                    return text(401, "Login required\n");
                }
                complaints.add(new String[] {v.id, user, new String(in, StandardCharsets.UTF_8)});
                return new Reply(201, ATOM, in);
            }
        } else if (s[2].equals("playlists") && s.length == 4 && cat.playlists.containsKey(s[3])) {
            String[] p = cat.playlists.get(s[3]);
            title = p[3];
            entries = cat.entries(cat.videos(Catalog.list(p[4])));
        } else if (s[2].equals("users") && s.length == 5) {
            Catalog.User u = cat.users.get(s[3].toLowerCase());
            if (s[4].equals("uploads") && get) {
                title = "Uploads by " + s[3];
                entries = cat.entries(cat.uploads(s[3]));
            } else if (u == null && s[3].indexOf('@') > 0 && s[4].equals("inbox") && !get && user != null) {
                return share(s[3], null, in);
            } else if (u == null) {
                return notFound;
            } else if (s[4].equals("inbox") && !get && user != null) {
                return share(u.name, u, in);
            } else if (user == null || !user.equals(u.name)) {
                return text(401, "Token invalid\n");
            } else if (s[4].equals("uploads")) {
                return upload(u, ex.getRequestHeaders().getFirst("Content-Type"), in);
            } else if (s[4].equals("favorites") || s[4].equals("inbox")) {
                title = s[4];
                entries = cat.entries(cat.videos(s[4].equals("inbox") ? u.inbox : u.favorites));
            } else if (s[4].equals("contacts") || s[4].equals("subscriptions")) {
                title = s[4];
                entries = new ArrayList<String>();
                for (String c : s[4].equals("contacts") ? u.contacts : u.subscriptions) {
                    entries.add(Catalog.linkEntry(s[4].equals("contacts") ? c : "Videos published by : " + c,
                            cat.base + "/feeds/mobile/users/" + c + "/uploads"));
                }
            } else if (s[4].equals("playlists")) {
                title = s[4];
                entries = new ArrayList<String>();
                for (String[] p : cat.playlists.values()) {
                    if (p[2].equals(u.name)) {
                        entries.add(Catalog.linkEntry(p[3], cat.base + "/feeds/mobile/playlists/" + p[1]));
                    }
                }
            }
        }
        if (entries == null) {
            return notFound;
        }
        return new Reply(200, ATOM, Catalog.page(title, entries, start, max).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Share: an Atom entry whose id names the video; it goes to the top of the recipient's inbox, or for an
     * e-mail address (no user) it is kept as sent mail.
     */
    private Reply share(String recipient, Catalog.User to, byte[] in) {
        Matcher m = Pattern.compile("<id>([^<]*)</id>").matcher(new String(in, StandardCharsets.UTF_8));
        String id = m.find() ? m.group(1).substring(m.group(1).lastIndexOf('/') + 1).trim() : "";
        if (!cat.videos.containsKey(id)) {
            return text(400, "Unknown video\n");
        }
        if (to == null) {
            synchronized (this) {
                mails.add(new String[] {recipient, id});
            }
        } else {
            to.inbox.remove(id);
            to.inbox.add(0, id);
        }
        return created(cat.videos.get(id));
    }

    private Reply created(Catalog.Video v) {
        return new Reply(201, ATOM, cat.entry(v).replaceFirst("<entry>", "<entry" + Catalog.NS + ">").getBytes(StandardCharsets.UTF_8));
    }

    /** Upload: a multipart/related body with an Atom entry part and a media part; the media becomes a new video. */
    private Reply upload(Catalog.User u, String contentType, byte[] in) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return text(400, "No multipart boundary\n");
        }
        String boundary = contentType.substring(b + 9).split("[;\\s]")[0].replace("\"", "");
        String atom = null;
        byte[] media = null;
        for (String part : ("\r\n" + new String(in, StandardCharsets.ISO_8859_1)).split(Pattern.quote("\r\n--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || part.startsWith("--")) {
                continue;
            }
            byte[] content = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).toLowerCase().contains("xml")) {
                atom = new String(content, StandardCharsets.UTF_8);
            } else {
                media = content;
            }
        }
        if (atom == null || media == null) {
            return text(400, "Expected an Atom part and a media part\n");
        }
        // The app sends its title form-encoded.
        String title = URLDecoder.decode(tag(atom, "media:title").isEmpty() ? tag(atom, "title") : tag(atom, "media:title"),
                "UTF-8");
        Catalog.Video v = cat.upload(u.name, title, tag(atom, "media:description"), tag(atom, "media:keywords"), media);
        uploads.add(new String[] {v.id, u.name, v.title});
        return created(v);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("(?s)<" + name + "(\\s[^>]*)?>(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(2).trim() : "";
    }

    /** The g: dispatcher: u16 1, the client-info block, request blocks; answers one 0x8100 section per request. */
    private Reply dispatch(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        if (in.readUnsignedShort() != 1) {
            return text(400, "Unrecognised protocol version\n");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        String descriptor = null;
        while (in.available() > 0) {
            byte[] block = new byte[in.readInt()];
            int type = in.readUnsignedShort();
            in.readFully(block);
            DataInputStream b = new DataInputStream(new ByteArrayInputStream(block));
            if (descriptor == null) {
                descriptor = b.readUTF(); // then the install id and a label
            } else if (type == 0x100) {
                int id = b.readUnsignedShort();
                String name = b.readUTF();
                b.readUnsignedShort();
                byte[] payload = new byte[b.readInt()];
                b.readFully(payload);
                Reply r = request(name, payload, descriptor);
                out.writeInt(10 + r.body.length);
                out.writeShort(0x8100);
                out.writeShort(id);
                out.writeShort(r.status);
                out.writeUTF("");
                out.writeInt(r.body.length);
                out.write(r.body);
            }
        }
        return new Reply(200, "application/binary", bytes.toByteArray());
    }

    private Reply request(String name, byte[] payload, String descriptor) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (name.equals("g:c")) {
            long id = 0;
            while (id == 0) {
                id = random.nextLong();
            }
            out.writeLong(id);
        } else if (name.equals("g:r")) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
            in.readUnsignedByte();
            String resource = in.readUTF();
            in.readUTF(); // the version the client has
            byte[] content = cat.resource(resource, in.readUTF());
            if (content == null) {
                return new Reply(404, null, new byte[0]);
            }
            out.writeUTF(resource);
            out.writeUTF("1.0.0");
            out.writeInt(content.length);
            out.write(content);
        } else if (name.equals("g:upg/gn")) {
            // TagTables.upgradeReply as protobuf: 1 = upgrade type (varint), 3 = upgrade URL (length-delimited)
            String[] d = descriptor.split(",", -1);
            out.write(0x08);
            out.write(compare(d.length > 3 ? d[3] : "", cat.latest) < 0 ? 1 : 0);
            byte[] url = (cat.base + "/download/MiniTube.jad").getBytes(StandardCharsets.UTF_8);
            out.write(0x1A);
            for (int n = url.length; ; n >>>= 7) {
                if (n < 128) {
                    out.write(n);
                    break;
                }
                out.write(n & 127 | 128);
            }
            out.write(url);
        } else if (name.equals("g:log:ex") || name.equals("g:log:ev")) {
            (name.equals("g:log:ex") ? exceptionLogs : eventLogs).add(payload);
        } else {
            return new Reply(404, null, new byte[0]);
        }
        return new Reply(200, null, bytes.toByteArray());
    }

    /** Dotted numeric version compare; a missing or non-numeric part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0,
                    i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
