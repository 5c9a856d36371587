package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Depending on the constructor used, this is one of three things:
 * text metrics that lay text out through TextLayout,
 * the search keyword box, or the task that minimises or maximises the player.
 */
public final class SearchBoxController implements CommandListener, TextMetrics, Runnable {

    private TextMetrics delegate;

    private VideoScreen playerHolder;

    private int constraints;

    private static final char[] lineBreakChars = new char[] {
        '\r',
        '\n',
        '\u2028',
        '\u2029'
    };

    private TextBox searchBox;

    private Command searchCommand;

    private Command cancelCommand;
    
    private VideoController controller;
    private VideoFeed icons;

    private static final int[] resultHolder = new int[2];

    public final int charWidth(char ch) {
        if (ch != '\u0001') {
            return delegate.charWidth(ch);
        }
        else {
            return 0;
        }
    }

    public final int stringWidth(String str) {
        synchronized (resultHolder) {
           TextLayout.layoutText(null, delegate, str, 0, 0, resultHolder, icons);
           return resultHolder[0];
        }
    }
 
    public final void drawString(CanvasGraphics canvas, String text, int x, int y) {
        synchronized (resultHolder) {
            TextLayout.layoutText(canvas, delegate, text, x, y, resultHolder, icons);
        }
    }

    public SearchBoxController(TextMetrics delegate, VideoFeed icons) {
        this.delegate = delegate;
        this.icons = icons;
    }
 
    public final int getHeight() {
        return delegate.getHeight();
    }

    public final int getColor() {
        return delegate.getColor();
    }

    public final void setColor(int color) {
        delegate.setColor(color);
    }
    
    public int measureString(String str, int substringStartPos, int substringLength) {
        return stringWidth(str.substring(substringStartPos, substringStartPos + substringLength));
    }

    public SearchBoxController(VideoScreen playerHolder, int constraints) {
        this.playerHolder = playerHolder;
        this.constraints = constraints;
    }

    public SearchBoxController(VideoController manager) {
        this.searchCommand = new Command("Search", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        // used as the maximum length of the search box
        this.constraints = 100;
        this.controller = manager;
    }

    public void showSearchBox() {
        searchBox = new TextBox("Enter search keywords", null, constraints, TextField.INITIAL_CAPS_SENTENCE);
        searchBox.setCommandListener(this);
        searchBox.addCommand(this.searchCommand);
        searchBox.addCommand(this.cancelCommand);

        Display display = Display.getDisplay(BaseMidlet.getMidlet());
        display.setCurrent(searchBox);
    }

    /**
     * Returns the text in the search box, with cr/lf and paragraph/line separators replaced with spaces.
     * @return The search query entered by the user.
     */
    public String getSearchText() {
        String str = searchBox.getString();

        for (int i = 0; i < lineBreakChars.length; ++i) {
            str = str.replace(lineBreakChars[i], ' ');
        }

        return str;
    }

    /**
     * Action 1 minimises the player, action 2 maximises it.
     */
    public void run() {

        switch(constraints) {

            case 1 :

                try {
                    VideoController controller = VideoController.getInstance();

                    synchronized(controller) {
                        int state = VideoScreen.getPlayerState(playerHolder);

                        if (state == 3 || VideoScreen.getState(playerHolder) == 0) {
                            break;
                        }

                        VideoScreen.setWasPlaying(playerHolder, 
                            VideoScreen.getPlayerState(playerHolder) == 0 ||
                            VideoScreen.getPlayerState(playerHolder) == 2);

                        playerHolder.videoWidget.pauseIfPlaying();

                        playerHolder.videoWidget.pause();

                        break;
                    }
                }
                catch (Exception exception) {
                    VideoController.reportError(exception, "There was an error minimising the player.");
                    break;
                }


            case 2 :

                try {
                    VideoController controller = VideoController.getInstance();

                    synchronized(controller) {
                        if (VideoScreen.getPlayerState(playerHolder) != 3) {
                            playerHolder.videoWidget.invalidate();

                            if (VideoScreen.wasPlaying(playerHolder)) {
                                playerHolder.videoWidget.start();
                            }
                            return;
                        }
                    }
                    return;
                }
                catch (Exception exception) {
                    VideoController.reportError(exception, "There was an error maximising the player.");
                    return;
                }

            default :
                break;
        }

    }

 
    public void commandAction(Command cmd, Displayable dsp) {

        if (cmd == searchCommand) {
            searchBox.getString();

            controller.handleCommand(5);
        }

        Canvas canvas = BaseMidlet.getCanvas();
        Display display = Display.getDisplay(BaseMidlet.getMidlet());
        display.setCurrent(canvas);
    }
}
