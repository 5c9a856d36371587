/*
 * Base MIDlet that owns the canvas and a VideoController engine, runs a single loop thread, and
 * feeds input into the engine. Input arrives on other threads through setCurrentEvent, postEvent
 * and postCommand. These append to a pending Vector plus a parallel LongList of type tags, under a
 * static lock. Each loop pass swaps those queues out, dispatches them to the engine and advances
 * it by the elapsed time. When anything changed while the state id is 1, the loop requests a
 * repaint and blocks until drawFrame reports the frame painted. startApp, pauseApp and quit push
 * values into the state object with setCacheSize and then call refresh, and run reads getId to
 * choose between drawing, idling and returning.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet implements Runnable {
    /**
     * Guards pendingEvents, events, acceptingEvents and currentEvent; it is separate from the
     * instance monitor, so posting input does not wait on the monitor held during updates and
     * painting.
     */
    private final static Object eventLock = new Object();
    private static MIDlet currentMidlet;
    private static Canvas currentCanvas;
    private Canvas canvas;
    private VideoController engine;
    private boolean started;
    private boolean destroyed;
    private BitmapFont state;
    /**
     * Type tag for each entry of pendingEvents at the same index: 0 goes to onKeyPressed, 1 to
     * handleInput and 2 to onEvent.
     */
    private LongList events;
    private Vector pendingEvents;
    /**
     * True while currentEvent is a press whose tag-1 entry has not yet been queued.
     */
    private boolean acceptingEvents;
    private KeyEvent currentEvent;
    /**
     * Set by beginFrame and consumed by drawFrame; frameReady is the flag the loop waits on.
     */
    private boolean frameRequested;
    private boolean frameReady;
    private long lastFrameTime;

    public abstract VideoController createEngine(BaseMidlet midlet, Object canvas, int w, int h);

    public static Canvas getCanvas() {
        return currentCanvas;
    }

    public static MIDlet getMidlet() {
        return currentMidlet;
    }

    public void onCanvasChanged(Canvas canvas) {
    }

    public void onCanvasHidden() {
    }

    public void onCanvasShown() {
    }

    private synchronized void beginFrame() {
        frameRequested = true;
        frameReady = false;
    }

    public synchronized void destroyApp(boolean forced) {
        destroyed = true;
        quit();
    }

    /**
     * MIDP's platformRequest returns true when the MIDlet must exit before the request can be
     * served, so quit runs in that case.
     */
    public final void openUrl(String url) throws ConnectionNotFoundException {
        if (platformRequest(url))
            quit();
    }

    private synchronized void disposeEngine() {
        if (engine != null) {
            engine.onHide();
            engine = null;
        }
    }

    public final synchronized void resizeEngine(int w, int h) {
        if (engine != null)
            engine.sizeChanged(w, h);
    }

    /**
     * Returns true when there is no engine or the engine threw, so the loop then still counts the
     * tick as a change.
     */
    private synchronized boolean updateEngine(int deltaTime) {
        if (engine != null)
            try {
                return engine.advanceState(deltaTime);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        return true;
    }

    /**
     * Holds the instance monitor, but wait releases it so drawFrame can enter and set frameReady;
     * the while loop re-checks the flag after each wakeup.
     */
    private synchronized void waitForFrame() {
        while (!frameReady)
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }

    public synchronized void pauseApp() {
        // Case 0 has no break, so from id 0 setCacheSize is called with 1 and then with 2.
        switch (state.getId()) {
            case 0:
                state.setCacheSize(1);
            case 1:
                state.setCacheSize(2);
                break;
        }
        state.refresh();
    }

    public synchronized void startApp() {
        switch (state.getId()) {
            case 0:
                state.setCacheSize(1);
                break;
            case 2:
                state.setCacheSize(1);
                break;
        }
        state.refresh();
    }

    public final synchronized void quit() {
        // Case 0 falls through, so ids 0, 1 and 2 all end with setCacheSize(3); the engine is then
        // released before refresh.
        switch (state.getId()) {
            case 0:
                state.setCacheSize(1);
            case 2:
                state.setCacheSize(3);
                break;
            case 1:
                state.setCacheSize(3);
                break;
        }
        disposeEngine();
        state.refresh();
    }

    public void run() {
        do {
            long now = System.currentTimeMillis();
            // Time since the previous pass; the first pass measures from the time recorded in
            // setScreenState.
            int deltaTime = (int) (now - lastFrameTime);
            lastFrameTime = now;
            boolean updated = updateEngine(deltaTime);
            // |= rather than || ensures events are dispatched even when the update already
            // reported a change.
            updated |= dispatchEvents();
            // 1: running, 2: paused, 3: destroyed
            switch (state.getId()) {
                case 1:
                    if (updated) {
                        // Frame handshake: mark a frame as requested, ask the canvas to repaint,
                        // then block until drawFrame confirms it, so the next update does not
                        // start before the frame is drawn.
                        beginFrame();
                        onCanvasChanged(canvas);
                        canvas.serviceRepaints();
                        waitForFrame();
                    }
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    return;
            }
        } while (true);
    }

    public BaseMidlet() {
        state = new BitmapFont(false, false);
        events = new LongList();
        pendingEvents = new Vector();
        AppState.create(this);
        // Soft key codes come from AppState properties with -6 and -7 as defaults, and are swapped
        // when reverseSoftkeys is set.
        AppState.leftSoftKey = AppState.getInstance().getIntProperty("LeftSoftKey", -6);
        AppState.rightSoftKey = AppState.getInstance().getIntProperty("RightSoftKey", -7);
        if (AppState.reverseSoftkeys) {
            int temp = AppState.leftSoftKey;
            AppState.leftSoftKey = AppState.rightSoftKey;
            AppState.rightSoftKey = temp;
        }
        // From here on, the static getCanvas and getMidlet return these objects.
        canvas = new MainCanvas(this);
        currentMidlet = this;
        currentCanvas = canvas;
        Display.getDisplay(this).setCurrent(this.canvas);
        state.callback = this;
        state.setCacheSize(0);
    }

    /**
     * Id 0 is accepted only once (Assert): it creates the engine at the canvas size and starts the
     * loop thread. Id 2 reposts the held key, and id 3 notifies the platform unless destroyApp
     * already ran.
     */
    public final synchronized void setScreenState(int state) {
        switch (state) {
            case 0:
                Assert.check(!started);
                started = true;
                engine = createEngine(this, canvas, canvas.getWidth(), canvas.getHeight());
                lastFrameTime = System.currentTimeMillis();
                (new Thread(this)).start();
                break;
            case 2:
                postEvent(currentEvent);
                break;
            case 3:
                if (!destroyed)
                    notifyDestroyed();
                break;
        }
    }

    public final synchronized void drawFrame(CanvasGraphics g) {
        // Only a paint that follows beginFrame completes the handshake; other repaints just draw.
        boolean paint = frameRequested;
        frameRequested = false;
        if (engine != null) {
            try {
                engine.paint(g);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (paint) {
            frameReady = true;
            notifyAll();
        }
    }

    private synchronized boolean dispatchEvents() {
        if (engine != null) {
            int count;
            Vector pending;
            LongList events;
            // Fresh queues are swapped in under the lock and the old ones are dispatched outside
            // it, so input posted during dispatch is handled on the next pass.
            synchronized (BaseMidlet.eventLock) {
                count = pendingEvents.size();
                pending = pendingEvents;
                events = this.events;
                if (count > 0) {
                    this.pendingEvents = new Vector();
                    this.events = new LongList();
                }
            }
            for (int i = 0; i < count; i++) {
                switch ((int) events.get(i)) {
                    case 0:
                        try {
                            KeyEvent event = (KeyEvent) pending.elementAt(i);
                            engine.onKeyPressed(event);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            KeyEvent event = (KeyEvent) pending.elementAt(i);
                            engine.handleInput(event);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            PointerEvent event = (PointerEvent) pending.elementAt(i);
                            engine.onEvent(event);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                }
                // A handler may quit and null the engine; the remaining events are then dropped.
                if (engine == null)
                    break;
            }

            return count > 0;
        } else {
            // Without an engine, queued input is discarded rather than kept.
            synchronized (BaseMidlet.eventLock) {
                pendingEvents.removeAllElements();
                events.clear();
            }
        }
        return false;
    }

    public final void postCommand(PointerEvent command) {
        synchronized (BaseMidlet.eventLock) {
            pendingEvents.addElement(command);
            events.add(2L);
        }
    }

    public final void postEvent(KeyEvent event) {
        synchronized (BaseMidlet.eventLock) {
            // Queues at most one tag-1 entry per press: the event must match the held key's
            // navigation, and acceptingEvents is cleared once it is queued.
            if (acceptingEvents && event.navigation == currentEvent.navigation) {
                acceptingEvents = false;
                pendingEvents.addElement(event);
                events.add(1L);
            }
        }
    }

    public final void setCurrentEvent(KeyEvent event) {
        synchronized (BaseMidlet.eventLock) {
            // a new non-repeat press or a press of another key releases the held key first
            if (acceptingEvents && (!event.repeat || event.navigation != currentEvent.navigation)) {
                pendingEvents.addElement(currentEvent);
                events.add(1L);
            } else {
                // Also reached for a repeat of the held key, which leaves acceptingEvents set; in
                // every case the new event is queued with tag 0 for onKeyPressed.
                acceptingEvents = true;
            }
            currentEvent = event;
            pendingEvents.addElement(event);
            events.add(0L);
        }
    }
}
