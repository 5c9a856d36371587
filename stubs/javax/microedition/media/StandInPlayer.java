/*
 * Stands in for a phone's JSR-135 video player, which MicroEmulator 2.0.4 lacks. It decodes and draws nothing:
 * it reads the MP4/3GP media through Connector (or the given stream), takes the duration from the `mvhd` box and
 * the picture size from the first video track's `tkhd` box, runs the media clock while started, keeps the states
 * and the PlayerListener events of JSR-135 (delivered in order on a thread of its own), and is its own
 * VolumeControl and VideoControl.
 */
package javax.microedition.media;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import org.microemu.MIDletBridge;

final class StandInPlayer implements Player, VolumeControl, VideoControl, Runnable {
    private final String locator;
    private InputStream in;
    private String type;
    private long pos, mdatAt = -1, mdatEnd;
    private boolean moov;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN, limit = -1; // limit: the media time where the data ran out
    private long time, since; // the media time at `since` (ms) while started
    private int loops = 1, loopsLeft = 1;
    private final Vector listeners = new Vector(), events = new Vector();
    private Thread worker;
    private int level = 100;
    private boolean muted;
    private Canvas canvas;
    private int x, y, width, height, sourceWidth, sourceHeight;
    private boolean visible, full;

    StandInPlayer(String locator, InputStream in, String type) {
        this.locator = locator;
        this.in = in;
        this.type = type;
    }

    public void realize() throws MediaException {
        synchronized (this) {
            live();
            if (state != UNREALIZED) {
                return;
            }
        }
        Connection c = null;
        try {
            if (in == null) {
                c = Connector.open(locator, Connector.READ);
                if (c instanceof HttpConnection && ((HttpConnection) c).getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP " + ((HttpConnection) c).getResponseCode() + " " + ((HttpConnection) c).getResponseMessage());
                }
                in = ((InputConnection) c).openInputStream();
            }
            try {
                boxes(-1);
            } catch (EOFException e) {
                if (moov && duration > 0 && mdatAt >= 0 && pos < mdatEnd) {
                    limit = duration * (pos - mdatAt) / (mdatEnd - mdatAt);
                }
            }
        } catch (IOException e) {
            throw new MediaException("could not connect to url " + locator + ": " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
        synchronized (this) {
            if (state == CLOSED) {
                throw new MediaException("closed while realizing");
            }
            if (!moov) {
                throw new MediaException("unsupported type: no MP4/3GP movie header in " + (locator == null ? "the stream" : locator));
            }
            // With no track header giving a picture size, the stub reports 176x144. A JSR-135
            // player reports the size of the video it decodes.
            if (sourceWidth == 0) {
                sourceWidth = 176;
                sourceHeight = 144;
            }
            width = sourceWidth;
            height = sourceHeight;
            state = REALIZED;
        }
    }

    // Reads the boxes up to `end` (-1: to the end of the stream), keeping what the player needs.
    private void boxes(long end) throws IOException {
        while (end < 0 || pos < end) {
            long at = pos;
            int b = in.read();
            if (b < 0 && end < 0) {
                return;
            }
            if (b < 0) {
                throw new EOFException();
            }
            pos++;
            long size = (long) b << 24 | num(3);
            String box = "" + (char) num(1) + (char) num(1) + (char) num(1) + (char) num(1);
            if (size == 1) {
                size = num(8);
            }
            long next = size == 0 ? Long.MAX_VALUE : at + size;
            if (box.equals("moov") || box.equals("trak")) {
                boxes(next);
                moov |= box.equals("moov");
            } else if (box.equals("mvhd")) {
                int v = (int) (num(4) >>> 24);
                skipTo(pos + (v == 1 ? 16 : 8));
                long scale = num(4), d = num(v == 1 ? 8 : 4);
                duration = scale == 0 || d == (v == 1 ? -1L : 0xffffffffL) ? TIME_UNKNOWN : d * 1000000 / scale;
            } else if (box.equals("tkhd")) {
                int v = (int) (num(4) >>> 24);
                skipTo(pos + (v == 1 ? 32 : 20) + 52);
                int w = (int) (num(4) >> 16), h = (int) (num(4) >> 16);
                if (sourceWidth == 0 && w > 0 && h > 0) {
                    sourceWidth = w;
                    sourceHeight = h;
                }
            } else if (box.equals("mdat")) {
                mdatAt = pos;
                mdatEnd = next;
            } else if (box.equals("ftyp") && type == null) {
                type = num(2) == 0x3367 ? "video/3gpp" : "video/mp4"; // major brand "3g.."
            }
            skipTo(next);
        }
    }

    private long num(int bytes) throws IOException {
        long v = 0;
        while (bytes-- > 0) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            pos++;
            v = v << 8 | b;
        }
        return v;
    }

    private void skipTo(long p) throws IOException {
        while (pos < p) {
            long n = in.skip(p - pos);
            if (n > 0) {
                pos += n;
            } else if (in.read() >= 0) {
                pos++;
            } else if (p == Long.MAX_VALUE) {
                return;
            } else {
                throw new EOFException();
            }
        }
    }

    public void prefetch() throws MediaException {
        realize();
        synchronized (this) {
            live();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }
    }

    public void start() throws MediaException {
        prefetch();
        synchronized (this) {
            live();
            if (state == STARTED) {
                return;
            }
            if (duration >= 0 && time >= (limit >= 0 ? limit : duration)) {
                time = 0;
            }
            // Only the media clock starts: nothing is decoded, drawn or heard, whereas a JSR-135
            // player renders the media while started.
            state = STARTED;
            since = System.currentTimeMillis();
            post(PlayerListener.STARTED, new Long(time));
        }
    }

    public synchronized void stop() {
        live();
        if (state == STARTED) {
            time = now();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, new Long(time));
        }
    }

    public synchronized void deallocate() {
        live();
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            state = CLOSED;
            post(PlayerListener.CLOSED, null);
            MIDletBridge.removeMediaPlayer(this);
        }
    }

    public synchronized long setMediaTime(long now) {
        realized();
        time = now < 0 ? 0 : duration >= 0 && now > duration ? duration : now;
        since = System.currentTimeMillis();
        notifyAll();
        return time;
    }

    public synchronized long getMediaTime() {
        live();
        return now();
    }

    private long now() {
        long end = limit >= 0 ? limit : duration, t = time;
        if (state == STARTED) {
            t += (System.currentTimeMillis() - since) * 1000;
        }
        return end >= 0 && t > end ? end : t;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        live();
        return duration;
    }

    public synchronized String getContentType() {
        realized();
        return type;
    }

    public synchronized void setLoopCount(int count) {
        live();
        if (state == STARTED) {
            throw new IllegalStateException("started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        loops = loopsLeft = count;
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        live();
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        live();
        listeners.removeElement(listener);
    }

    public synchronized Control[] getControls() {
        realized();
        return new Control[] {this};
    }

    public synchronized Control getControl(String name) {
        realized();
        if (name.startsWith("javax.microedition.media.control.")) {
            name = name.substring(33);
        }
        return name.equals("VolumeControl") || name.equals("VideoControl") ? this : null;
    }

    private void live() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private void realized() {
        live();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
    }

    // Queues an event for the event thread; the caller holds the lock.
    private void post(String event, Object data) {
        events.addElement(new Object[] {event, data});
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
        notifyAll();
    }

    // The event thread: delivers the events in order and ends the media (or the data) while started.
    public void run() {
        while (true) {
            Object[] event;
            Object[] to;
            synchronized (this) {
                if (events.isEmpty()) {
                    if (state != STARTED) {
                        worker = null;
                        return;
                    }
                    long end = limit >= 0 ? limit : duration;
                    long left = end - now();
                    try {
                        if (end < 0 || left > 0) {
                            wait(end < 0 ? 0 : (left + 999) / 1000);
                        } else if (end == limit) {
                            time = end;
                            state = PREFETCHED;
                            post(PlayerListener.ERROR, "connection closed before the end of media: -45");
                        } else {
                            time = end;
                            post(PlayerListener.END_OF_MEDIA, new Long(end));
                            if (loopsLeft != 1) {
                                loopsLeft -= loopsLeft > 0 ? 1 : 0;
                                time = 0;
                                since = System.currentTimeMillis();
                                post(PlayerListener.STARTED, new Long(0));
                            } else {
                                loopsLeft = loops;
                                state = PREFETCHED;
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                event = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
                to = new Object[listeners.size()];
                listeners.copyInto(to);
            }
            for (int i = 0; i < to.length; i++) {
                try {
                    ((PlayerListener) to[i]).playerUpdate(this, (String) event[0], event[1]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void setMute(boolean mute) {
        if (mute != muted) {
            muted = mute;
            post(PlayerListener.VOLUME_CHANGED, this);
        }
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /**
     * The level and mute state are stored and reported through VOLUME_CHANGED events but change no
     * sound, since this stub plays none.
     */
    public synchronized int setLevel(int level) {
        level = level < 0 ? 0 : level > 100 ? 100 : level;
        if (level != this.level) {
            this.level = level;
            post(PlayerListener.VOLUME_CHANGED, this);
        }
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized Object initDisplayMode(int mode, Object arg) {
        if (canvas != null) {
            throw new IllegalStateException("display mode already set");
        }
        // JSR-135's GUIControl also defines USE_GUI_PRIMITIVE, which this stub rejects with
        // IllegalArgumentException; only direct video on a Canvas is accepted.
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
        }
        canvas = (Canvas) arg;
        return null;
    }

    private void display() {
        if (canvas == null) {
            throw new IllegalStateException("initDisplayMode not called");
        }
    }

    public synchronized void setDisplayLocation(int x, int y) {
        display();
        this.x = x;
        this.y = y;
    }

    public synchronized int getDisplayX() {
        display();
        return full ? 0 : x;
    }

    public synchronized int getDisplayY() {
        display();
        return full ? 0 : y;
    }

    /**
     * The flag is only stored: this stub never draws on the canvas, whereas a JSR-135 player shows
     * or hides the video there.
     */
    public synchronized void setVisible(boolean visible) {
        display();
        this.visible = visible;
    }

    public synchronized void setDisplaySize(int width, int height) {
        display();
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("size " + width + "x" + height);
        }
        resize(width, height, full);
    }

    public synchronized void setDisplayFullScreen(boolean fullScreenMode) {
        display();
        resize(width, height, fullScreenMode);
    }

    private void resize(int w, int h, boolean f) {
        int oldWidth = getDisplayWidth(), oldHeight = getDisplayHeight();
        width = w;
        height = h;
        full = f;
        if (getDisplayWidth() != oldWidth || getDisplayHeight() != oldHeight) {
            post("sizeChanged", this);
        }
    }

    public synchronized int getSourceWidth() {
        return sourceWidth;
    }

    public synchronized int getSourceHeight() {
        return sourceHeight;
    }

    public synchronized int getDisplayWidth() {
        display();
        return full ? canvas.getWidth() : width;
    }

    public synchronized int getDisplayHeight() {
        display();
        return full ? canvas.getHeight() : height;
    }
}
