/*
 * Wraps a MIDP Graphics with drawing, clipping and font-measuring calls. Depending on which
 * constructor built it, an instance may instead be a font-only text painter, a Runnable that
 * cancels an HTTP task, the email entry box with its commands, or the handler that turns an HTTP
 * response into an AppState for a callback. Each constructor fills only the fields its own role
 * uses, so the other roles' methods find those fields null. Text goes through drawText, which
 * hands this wrapper to its painter. A font-only painter then sets its font, and its stored
 * colour, on the wrapper's Graphics.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Provides a uniform wrapper for the canvas drawing methods of different classes to use.
 * Depending on the constructor it also draws text in a font, shows the email box,
 * cancels an http task or turns a response into a result.
 */

public final class CanvasGraphics implements EventHandler, TextMetrics, CommandListener, Host, Runnable {

    private boolean fontOnly;
    private ResultCallback listener;
    public Graphics graphics;
    private Font font;
    private TextMetrics painter;
    private AppState lastResponse;

    private HttpRequestTask task;


    /**
     * A feed whose thumbnail has not been loaded is skipped silently, so callers can paint before
     * images arrive.
     */
    public final void drawImage(VideoFeed image, int x, int y) {
        Image loaded = image.thumbnail;

        if (loaded != null) {
            graphics.drawImage(loaded, x, y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Draws on the given wrapper's Graphics, not its own, because a font-only instance has no
     * Graphics of its own.
     */
    public final void drawString(CanvasGraphics canvas, String str, int x, int y) {
        Graphics target = canvas.graphics;

        // Only a font-only painter forces its stored colour; on a full wrapper the Graphics keeps
        // whatever colour setColor last gave it.
        if (fontOnly) {
            target.setColor(color);
        }
        target.setFont(font);
        target.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawText(String text, int x, int y) {
        // The painter receives this wrapper as the canvas, so it can reach the Graphics being
        // drawn on.
        this.painter.drawString(this, text, x, y);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public final int getClipX() {
        return graphics.getClipX();
    }

    /**
     * @return The width of the current clip.
     */
    public final int getClipWidth() {
        return graphics.getClipWidth();
    }

    public final int getClipY() {
        return graphics.getClipY();
    }

    public final int getClipHeight() {
        return graphics.getClipHeight();
    }
   
    /**
     * Intersects the current clip with the given rectangle, never giving a negative size.
     */
    public final void clipRect(int x, int y, int width, int height) {
        // Example: clip (0,0,100,50) and rect (80,40,50,30) give left 80, top 40, right
        // min(100,130)=100 and bottom min(50,70)=50, so the clip becomes 20 by 10.
        int clipLeft = getClipX();
        int clipTop = getClipY();
        int clipRight = clipLeft + getClipWidth();
        int clipBottom = clipTop + getClipHeight();

        int left = Math.max(clipLeft, x);
        int top = Math.max(clipTop, y);

        int right = Math.min(clipRight, x + width);
        int bottom = Math.min(clipBottom, y + height);

        // With no overlap, right minus left is negative (rect x=120 gives 100-120=-20), so the
        // size is clamped to 0 and an empty clip results.
        graphics.clipRect(left, top, Math.max(right - left, 0), Math.max(bottom - top, 0));       
    }

    /**
     * Only meaningful on an instance built with an HttpRequestTask; it lets the cancel be
     * scheduled as a Runnable.
     */
    public final void run() {
        task.cancel();
    }

    private TextBox emailBox;

    private Command emailCommand;
    private Command cancelCommand;
    private VideoController controller;
   
    public boolean handle(RequestRecord record, ResponseBody resBody) {
        try {
            AppState resultState = new AppState();
            
            // The status code taken from the response is passed on to the callback as the result's
            // flags.
            resultState.flags = resBody.remainingLength;

            // Any status other than 304 reads a body only when one is present; a 304 copies the
            // text from the response given to the constructor.
            if (resBody.remainingLength != HttpConnection.HTTP_NOT_MODIFIED) {
                if (resBody.getBodyLength() > 0) {
                    InputStream inputStream = resBody.openBody();
                    DataInputStream dataInputStream = new DataInputStream(inputStream);

                    switch (resBody.remainingLength) {
                        // Only a 200 body is parsed: two UTF strings, then an int that is read and
                        // discarded to move past it.
                        case HttpConnection.HTTP_OK :
                            resultState.language = dataInputStream.readUTF();
                            resultState.body = dataInputStream.readUTF();
                            dataInputStream.readInt();

                            // If bytes remain after those fields, the still-open stream is handed
                            // to the callback through the result so the rest can be read there.
                            if (dataInputStream.available() > 0) {
                                resultState.inputStream = inputStream;
                            }
                            break;
                        default :
                            break;
                    }
                }
            }
            else {
                // not modified: reuse the previous response
                resultState.language = lastResponse.language;
                resultState.body = lastResponse.body;
            }

            // The callback runs for every status that is read without an exception, including
            // those whose body was ignored.
            listener.onResult(resultState);

            return true;
        }
        catch (Throwable thrown) {
            // Any failure, including an IOException from reading, propagates as it is, so handle
            // never returns false.
            throw rethrow(thrown);
        }
    }

    public CanvasGraphics(AppState app, AppState request, ResultCallback callback) {
        // The earlier response kept here is the source of language and body when the server
        // answers 304.
        this.lastResponse = request;
        this.listener = callback;
    }

    /**
     * Construct a graphics wrapper for the given canvas
     */

    public CanvasGraphics(Graphics graphics) {
        this.graphics = graphics;
        Font font = graphics.getFont();

        // Text drawn through this wrapper is painted by a font-only instance built for the
        // canvas's current font; setPainter can replace it.
        this.painter = AppState.wrap(new CanvasGraphics(font));
    }
   
    /**
     * Construct a wrapper whose run() cancels the given http task
     */
   
    public CanvasGraphics(HttpRequestTask task) {
        this.task = task;
    }

    public CanvasGraphics(VideoController controller) {
        this.emailCommand = new Command("Email", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
       
        this.controller = controller;
    }

   
    public void showEmailForm() {
        // The box accepts at most 256 characters and restricts entry to an email address.
        emailBox = new TextBox("Enter email address", null, 256, TextField.EMAILADDR);
        emailBox.setCommandListener(this);
        emailBox.addCommand(this.emailCommand);
        emailBox.addCommand(this.cancelCommand);
       
        Display display = Display.getDisplay(BaseMidlet.getMidlet());
        display.setCurrent(emailBox);
    }

   
    public String getEmail() {
        return emailBox.getString();
    }

    public void commandAction(Command command, Displayable displayable) {
        // The canvas is shown again before dispatching, so every command returns the user to it.
        Canvas canvas = BaseMidlet.getCanvas();
        Display display = Display.getDisplay(BaseMidlet.getMidlet());
        display.setCurrent(canvas);
       
        if (command == emailCommand) {
            String emailValue = emailBox.getString();

            // A non-empty address sends command 50 and an empty one sends 51; the text itself is
            // left in the box for getEmail.
            if (emailValue.length() != 0) {
                controller.handleCommand(50);
                return;
            }
            else if (emailValue.length() == 0) {
                controller.handleCommand(51);
                return;
            }
        }

        else if(command == cancelCommand) {
            controller.handleCommand(29);
        }

    }

    /**
     * Construct a text painter for a font
     */
   
    public CanvasGraphics(Font font) {
        this.fontOnly = true;
        this.font = font;
    }

    public void setPainter(TextMetrics painter) {
        this.painter = painter;
    }
   
    private int color;

    /** Sets the drawing colour, or for a font painter the text colour. */
    public final void setColor(int color) {
        // The colour is always stored, but is pushed to a Graphics only when one exists; a
        // font-only painter applies it later in drawString.
        this.color = color;
        if (graphics != null) {
            graphics.setColor(color);
        }
    }

    public final int getColor() {
        return color;
    }

    /**
     * The measuring methods use font, so they work only on a font-only instance.
     */
    public final int stringWidth(String str) {
        return font.stringWidth(str);
    }

    public final int charWidth(char ch) {
        return font.charWidth(ch);
    }

    public final int measureString(String str, int start, int length) {
        return font.substringWidth(str, start, length);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public CanvasGraphics() {
        this(false);
    }

    public CanvasGraphics(boolean unused) {
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
