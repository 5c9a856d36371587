/*
 * Stand-in for the data behind the app's servers (videos, users, playlists, help and terms texts): the catalog
 * of the loopback stand-in server (StubServer), loaded from data/catalog.txt, and the Atom feeds and thumbnails
 * made from it. Made-up test data, not the real service.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.imageio.ImageIO;

final class Catalog {
    static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:openSearch=\"http://a9.com/-/spec/opensearchrss/1.0/\""
            + " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\""
            + " xmlns:gd=\"http://schemas.google.com/g/2005\"";

    static final class Video {
        String id, author, uploaded, title, keywords, description;
        long views;
        double rating;
        int raters, seconds;
        boolean featured, mobile;
        byte[] media;
    }

    static final class User {
        String name, password;
        List<String> contacts, subscriptions, favorites, inbox;
    }

    final File dir;
    final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    final Map<String, User> users = new HashMap<String, User>(); // by lower-case name
    final Map<String, String[]> playlists = new LinkedHashMap<String, String[]>(); // id -> the catalog line's fields
    String latest, base; // base = http://localhost:<http port>
    private int uploads;

    Catalog(File dir) throws IOException {
        this.dir = dir;
        Map<String, byte[]> media = new HashMap<String, byte[]>();
        for (String line : Files.readAllLines(new File(dir, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("version")) {
                latest = f[1];
            } else if (f[0].equals("user")) {
                User u = new User();
                u.name = f[1];
                u.password = f[2];
                u.contacts = list(f[3]);
                u.subscriptions = list(f[4]);
                u.favorites = list(f[5]);
                u.inbox = list(f[6]);
                users.put(u.name.toLowerCase(), u);
            } else if (f[0].equals("playlist")) {
                playlists.put(f[1], f);
            } else if (f[0].equals("video")) {
                if (!media.containsKey(f[8]) && !f[8].equals("-")) {
                    media.put(f[8], Files.readAllBytes(new File(dir, f[8]).toPath()));
                }
                add(f, media.get(f[8]));
            }
        }
    }

    static List<String> list(String s) {
        List<String> l = new ArrayList<String>(Arrays.asList(s.trim().split("\\s+")));
        l.remove("");
        return l;
    }

    /** f = the fields of a catalog "video" line. */
    private Video add(String[] f, byte[] media) {
        Video v = new Video();
        v.id = f[1];
        v.author = f[2];
        v.uploaded = f[3];
        v.views = Long.parseLong(f[4]);
        v.rating = Double.parseDouble(f[5]);
        v.raters = Integer.parseInt(f[6]);
        v.featured = f[7].contains("featured");
        v.mobile = f[7].contains("mobile");
        v.title = f[9];
        v.keywords = f[10];
        v.description = f[11];
        v.media = media;
        v.seconds = seconds(media);
        videos.put(v.id, v);
        return v;
    }

    Video upload(String user, String title, String description, String keywords, byte[] media) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = String.format("up%04d", ++uploads);
        return add(new String[] {"video", id, user, utc.format(new Date()), "0", "0", "0", "", null, title, keywords, description}, media);
    }

    /** Whole seconds of the MP4/3GP movie header (mvhd), 0 when there is none. */
    static int seconds(byte[] m) {
        if (m == null) {
            return 0;
        }
        ByteBuffer b = ByteBuffer.wrap(m);
        for (int i = 4; i + 36 < m.length; i++) {
            if (m[i] == 'm' && m[i + 1] == 'v' && m[i + 2] == 'h' && m[i + 3] == 'd') {
                boolean v1 = m[i + 4] == 1;
                int p = i + (v1 ? 24 : 16);
                long scale = b.getInt(p) & 0xFFFFFFFFL;
                long duration = v1 ? b.getLong(p + 4) : b.getInt(p + 4) & 0xFFFFFFFFL;
                return (int) ((duration + scale / 2) / scale);
            }
        }
        return 0;
    }

    /** A standard feed sorted from the catalog, null for an unknown name. */
    List<Video> standard(String name) {
        List<Video> l = new ArrayList<Video>();
        for (Video v : videos.values()) {
            if ((v.mobile || !name.equals("watch_on_mobile")) && (v.featured || !name.equals("recently_featured"))) {
                l.add(v);
            }
        }
        if (name.equals("most_viewed") || name.equals("watch_on_mobile")) {
            l.sort((a, b) -> Long.compare(b.views, a.views));
        } else if (name.equals("top_rated")) {
            l.sort((a, b) -> Double.compare(b.rating, a.rating));
        } else if (name.equals("most_recent") || name.equals("recently_featured")) {
            l.sort((a, b) -> b.uploaded.compareTo(a.uploaded));
        } else {
            return null;
        }
        return l;
    }

    /** Videos whose title, description or keywords hold all the words, most viewed first. */
    List<Video> search(String query) {
        List<Video> l = new ArrayList<Video>();
        for (Video v : videos.values()) {
            String text = (v.title + " " + v.description + " " + v.keywords).toLowerCase();
            boolean all = true;
            for (String w : (query == null ? "" : query).toLowerCase().trim().split("\\s+")) {
                all &= text.contains(w);
            }
            if (all) {
                l.add(v);
            }
        }
        // Matches are ordered by view count, while the service's own video search ranks by
        // relevance unless another order is asked for.
        l.sort((a, b) -> Long.compare(b.views, a.views));
        return l;
    }

    /** The other videos, those sharing most keywords with v first. */
    List<Video> related(Video v) {
        List<Video> l = new ArrayList<Video>(videos.values());
        l.remove(v);
        l.sort((a, b) -> shared(v, b) - shared(v, a));
        return l;
    }

    private static int shared(Video a, Video b) {
        List<String> k = new ArrayList<String>(Arrays.asList(a.keywords.toLowerCase().split("\\s*,\\s*")));
        k.retainAll(Arrays.asList(b.keywords.toLowerCase().split("\\s*,\\s*")));
        return k.size();
    }

    /** The user's uploads, newest first. */
    List<Video> uploads(String user) {
        List<Video> l = new ArrayList<Video>();
        for (Video v : videos.values()) {
            if (v.author.equalsIgnoreCase(user)) {
                l.add(v);
            }
        }
        l.sort((a, b) -> b.uploaded.compareTo(a.uploaded));
        return l;
    }

    List<Video> videos(List<String> ids) {
        List<Video> l = new ArrayList<Video>();
        for (String id : ids) {
            if (videos.containsKey(id)) {
                l.add(videos.get(id));
            }
        }
        return l;
    }

    /** The help or terms resource for a locale ("ll_CC"), falling back to the language, then to en; null if none. */
    byte[] resource(String name, String locale) throws IOException {
        for (String loc : new String[] {locale, locale.split("_")[0], "en"}) {
            for (String ext : new String[] {".xml", ".txt"}) {
                File f = new File(dir, name.toLowerCase() + "_" + loc + ext);
                if (f.isFile()) {
                    return Files.readAllBytes(f.toPath());
                }
            }
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    List<String> entries(List<Video> l) {
        if (l == null) {
            return null;
        }
        List<String> e = new ArrayList<String>();
        for (Video v : l) {
            e.add(entry(v));
        }
        return e;
    }

    String entry(Video v) {
        return "<entry><id>http://gdata.youtube.com/feeds/videos/" + v.id + "</id><published>" + v.uploaded + ".000Z</published>"
                + "<title>" + esc(v.title) + "</title><author><name>" + esc(v.author) + "</name></author>"
                + "<link rel=\"http://gdata.youtube.com/schemas/2007#video.related\" type=\"application/atom+xml\" href=\""
                + base + "/feeds/mobile/videos/" + v.id + "/related\"/><media:group><media:title>" + esc(v.title) + "</media:title>"
                + "<media:description>" + esc(v.description) + "</media:description><media:keywords>" + esc(v.keywords) + "</media:keywords>"
                + "<media:player url=\"http://www.youtube.com/watch?v=" + v.id + "\"/>" + content(v, 1) + content(v, 6)
                + "<media:thumbnail url=\"" + base + "/vi/" + v.id + "/0.jpg\" width=\"130\" height=\"97\"/>"
                + "<yt:duration seconds=\"" + v.seconds + "\"/></media:group>"
                + "<gd:rating average=\"" + v.rating + "\" max=\"5\" min=\"1\" numRaters=\"" + v.raters + "\"/>"
                + "<yt:statistics viewCount=\"" + v.views + "\"/></entry>";
    }

    private String content(Video v, int format) {
        return "<media:content url=\"" + base + "/streams/" + v.id + ".3gp?fmt=" + format + "\" type=\"video/3gpp\" yt:format=\""
                + format + "\" duration=\"" + v.seconds + "\"/>";
    }

    /** An entry that points at another feed (playlist, subscription, contact). */
    static String linkEntry(String title, String href) {
        return "<entry><id>" + href + "</id><title>" + esc(title) + "</title><link rel=\"related\" type=\"application/atom+xml\" href=\""
                + href + "\"/><content type=\"application/atom+xml\" src=\"" + href + "\"/><gd:feedLink href=\"" + href + "\"/></entry>";
    }

    /** One page of a feed: start is 1-based. */
    static String page(String title, List<String> entries, int start, int max) {
        StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed" + NS + "><title>" + esc(title) + "</title>"
                + "<openSearch:totalResults>" + entries.size() + "</openSearch:totalResults><openSearch:startIndex>" + start
                + "</openSearch:startIndex><openSearch:itemsPerPage>" + max + "</openSearch:itemsPerPage>");
        for (int i = start - 1; i < entries.size() && i < start - 1 + max; i++) {
            b.append(entries.get(i));
        }
        return b.append("</feed>").toString();
    }

    /** A PNG in a colour derived from the id, with the title written on it. */
    static byte[] thumbnail(Video v) throws IOException {
        // The entry's thumbnail URL ends in .jpg, but this writes PNG bytes showing the title on a
        // flat colour, not a frame of the video as the service's thumbnails are.
        BufferedImage img = new BufferedImage(130, 97, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((v.id.hashCode() * 47 & 255) / 255f, 0.6f, 0.7f));
        g.fillRect(0, 0, 130, 97);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        String line = "";
        int y = 20;
        for (String w : v.title.split(" ")) {
            if (!line.isEmpty() && g.getFontMetrics().stringWidth(line + " " + w) > 120) {
                g.drawString(line, 5, y);
                y += 15;
                line = w;
            } else {
                line = line.isEmpty() ? w : line + " " + w;
            }
        }
        g.drawString(line, 5, y);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
