/*
 * Plays one video entry inside a panel. loadItem sets the entry and resets the view; animate then
 * opens the stream and steps screenState forward, while paint does the matching one-off drawing.
 * Player callbacks reach playerUpdate, which updates playerState, the icons and the progress bar,
 * handles end of media and errors, and logs in debug mode. Keys toggle playback, replay after the
 * end, nudge the position, change the volume and mute. In landscape, four seconds of playback
 * without a key switch to fullscreen; any key or bounds change leaves it.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class VideoScreen extends ContentPanel implements PlayerListener
{

    /**
     * Only the static accessors below read or write it.
     */
    private boolean wasPlaying;
    /**
     * Raised by callbacks, keys and animate steps, returned from animate during playback to
     * request a redraw, and cleared by paint.
     */
    private boolean needsRepaint = false;
    /**
     * Counts animate calls during playback; every fifth call refreshes the progress position.
     */
    private int frameCounter = 0;
    /**
     * Set once the player reports a non-zero duration, so setDuration runs once per item.
     */
    private boolean durationSet = false;
    private Timer backlightTimer;
    private BacklightTask backlightTask;
    private boolean backlightEnabled = true;
    /**
     * Holds one of the STATE_ values below. Their order matters: paint treats every value from
     * STATE_STARTING up, including ended and error, as playback drawing.
     */
    private int screenState;
    public PlayerWidget videoWidget;
    private VideoFeed pauseIcon;
    private VideoFeed currentIcon;
    private PlaybackControls progressBar;
    private static final int STATE_NONE = 0;
    private static final int STATE_FLYING_IN = 1;
    private static final int STATE_PLAYBACK_BEGUN = 2;
    private static final int STATE_STARTING = 3;
    private static final int STATE_CLEAR_VIDEO_AREA = 4;
    private static final int STATE_SHOW_VIDEO = 5;
    private static final int STATE_VIDEO_SHOWN = 6;
    private static final int STATE_ENDED = 7;
    private static final int STATE_ERROR = 8;
    /**
     * Changed only through setPlayerState, which keeps the progress bar in step.
     */
    private int playerState;
    private static final int PLAYER_STATE_PLAYING = 0;
    private static final int PLAYER_STATE_STOPPED = 1;
    private static final int PLAYER_STATE_WAITING = 2;
    private static final int PLAYER_STATE_ERROR = 3;
    private static final int PLAYER_STATE_IDLE = 4;
    /**
     * Skips the first volumeChanged callback after each reset; only later ones update the bar.
     */
    private boolean volumeSeen;
    private boolean nudgePending;
    /**
     * Milliseconds spent in the waiting state after a nudge or replay; -1 means no wait is being
     * timed, and animate ends the wait after 6000.
     */
    private int nudgeTimer;
    private LogView logger;
    /**
     * Countdown in milliseconds until landscape playback goes fullscreen; a value of 0 or less
     * makes the next playing frame restart it at 4000.
     */
    private int hideTimer;
    private boolean fullscreen;
    /**
     * Set by setFullscreen and consumed by renderTree, which applies the new display bounds on the
     * next render.
     */
    private boolean layoutPending;
    private VideoInfoBar bottomBar;
    private PlayerScreen errorPanel;
    private CollapsibleSection infoOverlay;
    private IconRow menuBar;
    private FlyInAnimation backdrop;
    private VideoEntry currentMedia;
    /**
     * Time of the last non-preview load; 0 means no start, abandon or error metric is still owed
     * for it.
     */
    private long startTime;
    private VideoFeed playIcon;

    public static boolean setBacklightEnabled(VideoScreen screen, boolean backlightEnabled)
    {
        // Returns the value just assigned.
        return screen.backlightEnabled = backlightEnabled;
    }

    public static boolean setWasPlaying(VideoScreen screen, boolean wasPlaying)
    {
        return screen.wasPlaying = wasPlaying;
    }

    private void setPlayerState(int playerState)
    {
        this.playerState = playerState;
        progressBar.setState(playerState);
    }

    private void reportMetrics(int event, int source, int value, int elapsedMs)
    {
        // Preview items never send metrics.
        if(!currentMedia.isPreview)
            VideoController.reportMetrics(event, source, value, elapsedMs);
    }

    public static LogView getLogger(VideoScreen screen)
    {
        return screen.logger;
    }

    public static boolean wasPlaying(VideoScreen screen)
    {
        return screen.wasPlaying;
    }

    public static int getState(VideoScreen screen)
    {
        return screen.screenState;
    }

    public static int getPlayerState(VideoScreen screen)
    {
        return screen.playerState;
    }

    public final boolean canSelect()
    {
        return true;
    }

    public final boolean showsBackground()
    {
        return true;
    }

    /**
     * The work runs on a new thread, so this callback returns at once.
     */
    public final void onCanvasHidden()
    {
        (new Thread(new SearchBoxController(this, 1))).start();
    }

    public final void onCanvasShown()
    {
        (new Thread(new SearchBoxController(this, 2))).start();
    }

    public final void enterIdle()
    {
        menuBar.setVisible(true);
        bottomBar.setVisible(false);
    }

    private void beginPlayback()
    {
        // The error panel, set back to its hints by resetState, covers the video area until
        // animate sees the player running.
        backdrop.setVisible(false);
        errorPanel.setVisible(true);
        progressBar.setVisible(true);
        header.setPlaybackActive(true);
        // The next paint draws only the header and then moves on to STATE_STARTING.
        screenState = STATE_PLAYBACK_BEGUN;
        owner.markDirty();
    }

    public final VideoFeed getContentImage()
    {
        switch(screenState)
        {
        default:
            // An icon is offered only while video is shown (pause or play icon, per the last
            // callback) or after the end (play icon).
            return null;

        case STATE_VIDEO_SHOWN:
            return currentIcon;

        case STATE_ENDED:
            return playIcon;
        }
    }

    public final VideoEntry getVideo()
    {
        // Previews are not exposed as the current video.
        if(currentMedia.isPreview)
            return null;
        else
            return currentMedia;
    }

    private int getVideoWidth()
    {
        // Portrait is always 240x198, even when fullscreen is set; landscape is 266x154 windowed
        // and 280x229 fullscreen.
        if(!owner.isPortrait())
            if(!fullscreen)
                return 266;
            else
                return 280;
        else
            return 240;
    }

    private int getVideoHeight()
    {
        if(!owner.isPortrait())
            if(!fullscreen)
                return 154;
            else
                return 229;
        else
            return 198;
    }

    private void setFullscreen(boolean fullscreen)
    {
        this.fullscreen = fullscreen;
        // Exiting fullscreen restarts the four-second countdown from scratch on the next playing
        // frame.
        hideTimer = -1;
        if(videoWidget != null)
            videoWidget.hideVideo();
        owner.fullScreen = fullscreen;
        owner.markDirty();
        layoutPending = true;
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh)
    {
        if(videoWidget != null)
            videoWidget.hideVideo();
        super.onBoundsChanged(oldx, oldy, oldw, oldh);
        // Any resize drops fullscreen, and that change marks the layout as pending.
        if(fullscreen)
            setFullscreen(false);
    }

    public final boolean renderTree(CanvasGraphics g, int offsetX, int offsetY)
    {
        boolean ret;
        // In fullscreen the panel's children are not drawn, only the video.
        if(!fullscreen)
            ret = super.renderTree(g, offsetX, offsetY);
        else
            ret = true;
        if(layoutPending)
        {
            if(fullscreen)
            {
                int videoWidth = getVideoWidth();
                int videoHeight = getVideoHeight();
                // Centres the video on the owner; for example, owner 320x240 and video 280x229
                // give x (40 >> 1) = 20 and y (11 >> 1) = 5.
                videoWidget.setDisplayBounds((owner.width - videoWidth) >> 1, (owner.height - videoHeight) >> 1, videoWidth, videoHeight);
            } else
            {
                // Windowed mode reapplies the widget's own bounds to the video display.
                videoWidget.setDisplayBounds(videoWidget.x, videoWidget.y, videoWidget.width, videoWidget.height);
            }
            layoutPending = false;
        }
        return ret;
    }

    public final void paint(CanvasGraphics g, int offsetX, int offsetY)
    {
        if(screenState == STATE_PLAYBACK_BEGUN)
        {
            header.renderTree(g, 0, 0);
            screenState = STATE_STARTING;
        } else
        if(screenState >= STATE_STARTING)
        {
            // Clears the video area once at its current size, then moves to STATE_SHOW_VIDEO,
            // where animate makes the widget visible.
            if(screenState == STATE_CLEAR_VIDEO_AREA)
            {
                g.setColor(0x222222);
                g.fillRect(offsetX, header.getBottom(), getVideoWidth(), getVideoHeight());
                screenState = STATE_SHOW_VIDEO;
            } else
            if(owner.isPortrait())
            {
                // In landscape nothing is painted here, so the area around the video stays as it
                // was.
                g.setColor(0x444444);
                g.fillRect(offsetX, offsetY + progressBar.getBottom(), width, height - progressBar.getBottom());
            }
        } else
        {
            super.paint(g, offsetX, offsetY);
        }
        needsRepaint = false;
    }

    public final void loadItem(VideoEntry video, int startX, int startY)
    {
        currentMedia = video;
        String title = video.title;
        if(!video.isPreview)
        {
            bottomBar.setVideo(video);
            backdrop.startAnimation(video.thumbnail, startX, startY);
            infoOverlay.setExpanded(true);
            // The feed index is sent 1-based; for example, index 0 is reported as 1.
            reportMetrics(1, VideoController.mapCommandId(video.requestType), video.feedIndex + 1, -1);
            startTime = System.currentTimeMillis();
        } else
        {
            title = new StringBuffer().append("Previewing ").append(title).toString();
            infoOverlay.setExpanded(false);
        }
        header.setText(title);
        // resetState runs last and sets STATE_NONE, so the next animate call opens the new item's
        // URL.
        setPlayerState(PLAYER_STATE_PLAYING);
        resetState();
    }

    public final void onFocusChanged(boolean focused)
    {
        if(focused)
        {
            if(backlightEnabled)
            {
                backlightTask = new BacklightTask(this, null);
                // Runs the backlight task every 4 seconds, starting after 4 seconds, and only
                // while enabled.
                backlightTimer.schedule(backlightTask, 4000L, 4000L);
            }
        } else
        {
            try
            {
                // Errors from stopping are ignored so that the reset and timer cancel still run.
                stopPlayback();
            }
            catch(Exception exception) { }
            resetState();
            cancelBacklightTask();
        }
    }

    public final synchronized void cancelBacklightTask()
    {
        // Does nothing when no task is scheduled; a failure to cancel is ignored and the reference
        // is dropped either way.
        if(backlightTask != null)
        {
            try
            {
                backlightTask.cancel();
            }
            catch(Exception exception) { }
            backlightTask = null;
        }
    }

    public final void stopPlayback()
    {
        try
        {
            // After an error the metrics were already sent by playerUpdate, which also zeroed
            // startTime.
            if(playerState != PLAYER_STATE_ERROR)
            {
                // If the video is running, reports event 3 with position and duration; otherwise,
                // if a start is still owed, reports event 10 with milliseconds since load.
                if(videoWidget.isPlaying())
                    reportMetrics(3, -1, (int) videoWidget.getMediaTime(), (int) videoWidget.getMediaDuration());
                else if(startTime > 0L)
                    reportMetrics(10, -1, -1, (int) (System.currentTimeMillis() - startTime));
                startTime = 0L;
            }
        }
        catch(Exception exception) { }
        // IDLE makes playerUpdate ignore any callbacks that arrive while the player closes.
        setPlayerState(PLAYER_STATE_IDLE);
        videoWidget.close();
    }

    public final void playerUpdate(Player player, String event, Object data)
    {
        // Player state changes are serialised on the controller instance.
        synchronized(VideoController.getInstance())
        {
            // After an error or a stop, no callback changes state, and needsRepaint is not set.
            if(playerState == PLAYER_STATE_ERROR || playerState == PLAYER_STATE_IDLE)
                return;
            if(event == "started")
            {
                setPlayerState(PLAYER_STATE_PLAYING);
                currentIcon = pauseIcon;
                // A start that follows a nudge or replay enters the waiting state and times it
                // from 0; animate ends it after 6000 ms if no key does first.
                if(nudgePending && screenState != STATE_STARTING)
                {
                    setPlayerState(PLAYER_STATE_WAITING);
                    nudgePending = false;
                    nudgeTimer = 0;
                }
                // Reports event 2 with load-to-start milliseconds only for the first start after a
                // load.
                if(startTime > 0L)
                {
                    reportMetrics(2, -1, -1, (int) (System.currentTimeMillis() - startTime));
                    startTime = 0L;
                }
            } else
            if(event == "stopped")
            {
                setPlayerState(PLAYER_STATE_STOPPED);
                currentIcon = playIcon;
            } else
            if(event == "endOfMedia")
            {
                // End of media drops fullscreen, hides the video and shows the info overlay; for
                // non-previews, the bottom bar replaces the menu bar.
                if(fullscreen)
                    setFullscreen(false);
                setPlayerState(PLAYER_STATE_STOPPED);
                screenState = STATE_ENDED;
                videoWidget.setVisible(false);
                videoWidget.hideVideo();
                infoOverlay.setVisible(true);
                if(!currentMedia.isPreview)
                {
                    menuBar.setVisible(false);
                    bottomBar.setVisible(true);
                }
            } else
            if(event == "volumeChanged")
            {
                if(volumeSeen)
                {
                    int volume = ((VolumeControl)data).getLevel();
                    progressBar.setVolume(volume);
                } else
                {
                    volumeSeen = true;
                }
            } else
            if(event == "MuteChange")
            {
                progressBar.setMuted(((Boolean)data).booleanValue());
            } else
            if(event == "DesMuteChange")
            {
                progressBar.setMuted(((Boolean)data).booleanValue());
            } else
            if(event == "PlayWidgetError" || event == "error")
            {
                // Ignores repeated errors and errors from a player other than the active one.
                if(playerState == PLAYER_STATE_ERROR)
                    return;
                if(videoWidget.player == null)
                    return;
                if(videoWidget.player.activePlayer != null && videoWidget.player.activePlayer != player)
                    return;
                videoWidget.player.stop();
                String message = (String)data;
                String errorMessage = VideoFeed.getDefaultErrors().findErrorMessage(message);
                if(errorMessage == null)
                    errorMessage = message;
                // Either of these two messages calls chooseStreamFormat before the error is
                // reported.
                if(errorMessage.equals("Your network connection is not currently fast enough to play videos.") || errorMessage.equals("Out of memory. Please try again."))
                    VideoController.chooseStreamFormat();
                VideoController.reportError(new PlayerException(this, message), errorMessage);
                setPlayerState(PLAYER_STATE_ERROR);
                screenState = STATE_ERROR;
                videoWidget.setVisible(false);
                backdrop.setVisible(false);
                errorPanel.setStatus(errorMessage);
                errorPanel.setVisible(true);
                progressBar.setVisible(true);
                // Reports event 13 with position and duration if the video was running, otherwise
                // event 11 with milliseconds since load.
                if(videoWidget.isPlaying())
                    reportMetrics(13, -1, (int) videoWidget.getMediaTime(), (int) videoWidget.getMediaDuration());
                else
                    reportMetrics(11, -1, -1, (int) (System.currentTimeMillis() - startTime));
                startTime = 0L;
            } else
            if(event == "PlayWidgetDesVolChange")
            {
                int desired = ((Integer)data).intValue();
                progressBar.setVolume(desired);
            }
        }
        // Debug logging takes the lock again and covers every event, including those not handled
        // above.
        if(AppSettings.isDebugMode())
            synchronized(VideoController.getInstance())
            {
                if(event == "durationUpdated")
                    logger.addLine((new StringBuffer()).append("Duration updated to ").append(((Long)data).toString()).toString());
                else
                if(event == "bufferingStarted")
                    logger.addLine("Buffering started");
                else
                if(event == "bufferingStopped")
                    logger.addLine("Buffering stopped");
                else
                if(event == "started")
                    logger.addLine((new StringBuffer()).append("Player started at time ").append(((Long)data).longValue()).toString());
                else
                if(event == "stopped")
                    logger.addLine((new StringBuffer()).append("Player stopped at time ").append(((Long)data).longValue()).toString());
                else
                if(event == "stoppedAtTime")
                    logger.addLine("Player stopped at time");
                else
                if(event == "closed")
                    logger.addLine("Player closed");
                else
                if(event == "deviceUnavailable")
                    logger.addLine("Device unavailable");
                else
                if(event == "deviceAvailable")
                    logger.addLine("Device available");
                else
                if(event == "endOfMedia")
                    logger.addLine((new StringBuffer()).append("End of media @ ").append(((Long)data).toString()).toString());
                else
                if(event == "sizeChanged")
                {
                    int displayWidth = ((VideoControl)data).getDisplayWidth();
                    int displayHeight = ((VideoControl)data).getDisplayHeight();
                    logger.addLine((new StringBuffer()).append("Size changed to w=").append(displayWidth).append(" h=").append(displayHeight).toString());
                } else
                if(event == "volumeChanged")
                {
                    int volume = ((VolumeControl)data).getLevel();
                    logger.addLine((new StringBuffer()).append("Volume callback. New volume is").append(volume).toString());
                } else
                if(event == "MuteChange")
                    logger.addLine("Mute changed");
                else
                if(event == "DesMuteChange")
                {
                    boolean desired = ((Boolean)data).booleanValue();
                    StringBuffer buffer = (new StringBuffer()).append("Desired mute changed to ");
                    String text;
                    if(desired)
                        text = "true";
                    else
                        text = "false";
                    logger.addLine(buffer.append(text).toString());
                } else
                if(event == "SetMediaTime")
                    logger.addLine((new StringBuffer()).append("Nudged to ").append(((Long)data).toString()).toString());
                else
                if(event == "NudgeIgnored")
                    logger.addLine("player is restarting, don't process this nudge");
                else
                if(event == "ResumeAfterNudge")
                    logger.addLine("Restarting the player after nudging");
                else
                if(event == "StopIgnoreNudges")
                    logger.addLine("Assume play has restarted - allow more nudges");
                else
                if(event == "StopForNudge")
                    logger.addLine("Stopping player to permit nudge");
                else
                if(event == "PlayWidgetDesVolChange")
                {
                    int desired = ((Integer)data).intValue();
                    logger.addLine((new StringBuffer()).append("Desired volume changed to ").append(desired).toString());
                } else
                if(event == "PlayWidgetError" || event == "error")
                    logger.addLine((new StringBuffer()).append("Error: ").append((String)data).toString());
                else
                    logger.addLine((String)data);
            }
        // Reached on every callback that did not return early above.
        needsRepaint = true;
    }

    private void resetState()
    {
        durationSet = false;
        // STATE_NONE makes the next animate call open the media.
        screenState = STATE_NONE;
        volumeSeen = false;
        errorPanel.showHints();
        progressBar.reset();
        errorPanel.setVisible(false);
        videoWidget.setVisible(false);
        progressBar.setVisible(false);
        // Previews show neither the bottom bar nor the fly-in backdrop.
        if(!currentMedia.isPreview)
        {
            bottomBar.setVisible(true);
            backdrop.setVisible(true);
        } else
        {
            bottomBar.setVisible(false);
            backdrop.setVisible(false);
        }
        menuBar.setVisible(false);
        header.setPlaybackActive(false);
        infoOverlay.setVisible(false);
        // In debug mode both bars stay hidden, leaving the area below the progress bar to the log
        // view.
        if(AppSettings.isDebugMode())
        {
            bottomBar.setVisible(false);
            menuBar.setVisible(false);
        }
    }

    public VideoScreen(SoftKeyScreen owner, Menu backMenu, AppState app, boolean expandByDefault)
    {
        super(owner, backMenu, app);
        wasPlaying = false;
        screenState = STATE_NONE;
        currentIcon = null;
        playerState = PLAYER_STATE_PLAYING;
        volumeSeen = false;
        nudgePending = false;
        // The wait is not being timed until a nudge or replay starts it.
        nudgeTimer = -1;
        // Placed under the 198-pixel video area that portrait mode uses.
        progressBar = new PlaybackControls(0, header.getBottom() + 198, 240);
        progressBar.setVisible(false);
        addChild(progressBar);
        videoWidget = new PlayerWidget(0, header.getBottom(), 240, 198, this);
        videoWidget.setVisible(false);
        addChild(videoWidget);
        errorPanel = new PlayerScreen(videoWidget.x, videoWidget.y, videoWidget.width, videoWidget.height);
        addChild(errorPanel);
        infoOverlay = new CollapsibleSection(videoWidget.x, videoWidget.y, videoWidget.width, videoWidget.height, expandByDefault);
        addChild(infoOverlay);
        backdrop = new FlyInAnimation(0, 0, width, height);
        addChild(backdrop);
        bottomBar = new VideoInfoBar(0, getBottom() - 36, width);
        menuBar = new IconRow(0, progressBar.getBottom(), width, getBottom() - progressBar.getBottom());
        int logHeight;
        // Clamped to 0 when the progress bar ends below the panel's bottom.
        if((logHeight = getBottom() - progressBar.getBottom()) < 0)
            logHeight = 0;
        logger = new LogView(0, progressBar.getBottom(), width, logHeight);
        playIcon = VideoFeed.getIcon(7);
        pauseIcon = VideoFeed.getIcon(8);
        currentIcon = pauseIcon;
        // Sizes all the children for the current orientation before the first frame.
        layoutChildren();
        backlightTimer = new Timer();
    }

    public final void layoutChildren()
    {
        if(owner.isPortrait())
        {
            titleBar.setVisible(true);
            // bottomBar stands for the whole group, so the bars and log view are added only once
            // per switch into portrait.
            if(!containsChild(bottomBar))
            {
                addChild(bottomBar);
                addChild(menuBar);
                if(AppSettings.isDebugMode())
                    addChild(logger);
            }
        } else
        {
            titleBar.setVisible(false);
            removeChild(bottomBar);
            removeChild(menuBar);
            removeChild(logger);
        }
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        // Centred horizontally; for example, width 320 and landscape video width 266 give (54 >>
        // 1) = 27.
        videoWidget.setBounds((width - videoWidth) >> 1, header.getBottom(), videoWidth, videoHeight);
        progressBar.setBounds(videoWidget.x, header.getBottom() + videoHeight, videoWidth, progressBar.height);
        errorPanel.setBounds(videoWidget.x, videoWidget.y, videoWidget.width, videoWidget.height);
        infoOverlay.setBounds(videoWidget.x, videoWidget.y, videoWidget.width, videoWidget.height);
        backdrop.setBounds(0, 0, width, height);
        backdrop.setTargetBounds(videoWidget.x, videoWidget.y, videoWidget.width, videoWidget.height);
        bottomBar.setBounds(bottomBar.x, getBottom() - 36, width, bottomBar.height);
        menuBar.setBounds(menuBar.x, progressBar.getBottom(), width, getBottom() - progressBar.getBottom());
        int logHeight;
        if((logHeight = (getBottom() - progressBar.getBottom())) < 0)
            logHeight = 0;
        logger.setBounds(logger.x, progressBar.getBottom(), width, logHeight);
        // If the video is on screen, the area is cleared again at the new size and animate then
        // shows the video again. A fly-in still running is cut short and playback begins.
        if(screenState != STATE_SHOW_VIDEO && screenState != STATE_VIDEO_SHOWN)
        {
            if(screenState == STATE_FLYING_IN)
            {
                beginPlayback();
                needsRepaint = true;
            }
        } else
        {
            screenState = STATE_CLEAR_VIDEO_AREA;
        }
    }

    public final boolean animate(int msec)
    {
        if(screenState != STATE_NONE)
        {
            // The fly-in lasts until the backdrop animation finishes, then playback begins.
            if(screenState == STATE_FLYING_IN && backdrop.isFinished())
            {
                beginPlayback();
                return true;
            }
            // The steps below run only while the player reports it is playing, and not after the
            // end or during a clear.
            if(screenState != STATE_ENDED && screenState != STATE_CLEAR_VIDEO_AREA && videoWidget.isPlaying())
            {
                if(!durationSet)
                {
                    long duration = videoWidget.getMediaDuration();
                    // A duration of 0 is skipped until the player knows the real length.
                    if(duration != 0L)
                    {
                        progressBar.setDuration(duration);
                        durationSet = true;
                    }
                }
                // The first playing frame hides the placeholder panel and requests a clear; the
                // following frame makes the widget visible.
                if(screenState == STATE_STARTING)
                {
                    errorPanel.setVisible(false);
                    screenState = STATE_CLEAR_VIDEO_AREA;
                    needsRepaint = true;
                } else
                if(screenState == STATE_SHOW_VIDEO)
                {
                    videoWidget.setVisible(true);
                    owner.markDirty();
                    screenState = STATE_VIDEO_SHOWN;
                    needsRepaint = true;
                }
                if(screenState == STATE_VIDEO_SHOWN)
                {
                    if(fullscreen)
                    {
                        int videoWidth = getVideoWidth();
                        int videoHeight = getVideoHeight();
                        // For example, owner 320x240 and video 280x229 give a viewport of 20 + 280
                        // = 300 by 5 + 229 = 234.
                        owner.setViewportSize((owner.width - videoWidth) / 2 + videoWidth, (owner.height - videoHeight) / 2 + videoHeight);
                    } else
                    {
                        owner.setViewportSize(videoWidget.getRight(), videoWidget.getBottom());
                    }
                    if(!videoWidget.player.videoVisible)
                        videoWidget.showVideo();
                    // Landscape playback outside fullscreen starts a 4000 ms countdown on one
                    // frame and counts down on later ones; with 100 ms frames, it goes fullscreen
                    // after about 40 frames.
                    if(playerState == PLAYER_STATE_PLAYING && !owner.isPortrait() && !fullscreen)
                        if(hideTimer > 0)
                        {
                            hideTimer -= msec;
                            if(hideTimer <= 0)
                                setFullscreen(true);
                        } else
                        {
                            hideTimer = 4000;
                        }
                }
                frameCounter++;
                // Every fifth playing frame refreshes the progress position and requests a redraw.
                if(frameCounter % 5 == 0)
                {
                    frameCounter = 0;
                    progressBar.setPosition(videoWidget.getMediaTime());
                    needsRepaint = true;
                }
                if(nudgeTimer != -1)
                {
                    // A wait longer than 6000 ms is treated as playback having resumed.
                    if(nudgeTimer > 6000)
                    {
                        logger.addLine("Wait animation timed out.");
                        nudgeTimer = -1;
                        setPlayerState(PLAYER_STATE_PLAYING);
                    } else
                    {
                        nudgeTimer += msec;
                    }
                }
                // While playing, a redraw is requested only when something changed; every other
                // path returns true.
                return needsRepaint;
            }
        } else
        {
            // STATE_NONE opens the stream; non-previews then wait for the fly-in, while previews
            // begin playback at once.
            owner.markDirty();
            String url = currentMedia.getPlaybackUrl();
            videoWidget.open(url, currentMedia.durationSeconds);
            if(!currentMedia.isPreview)
            {
                screenState = STATE_FLYING_IN;
                return true;
            }
            beginPlayback();
        }
        return true;
    }

    public final int checkKeyAction(KeyEvent keyEvent)
    {
        // Any key leaves fullscreen; in windowed mode, a key restarts a running countdown at 4000.
        if(!fullscreen)
        {
            if(hideTimer > 0)
                hideTimer = 4000;
        } else
        {
            setFullscreen(false);
        }
        int keyCode = keyEvent.rawCode;
        needsRepaint = true;
        switch(keyCode)
        {
        // Mute works on repeated key events too, before the repeat check below.
        case Canvas.KEY_NUM0:
            videoWidget.mute();
            return -1;
        }
        if(!keyEvent.isRepeat())
        {
            // Navigation 7, excluding the two soft keys: replays after the end, does nothing after
            // an error, pauses during a wait, and otherwise toggles playback.
            if(keyEvent.navigation == 7 && keyCode != AppState.rightSoftKey && keyCode != AppState.leftSoftKey)
            {
                if(screenState == STATE_ENDED)
                {
                    reportMetrics(12, -1, -1, (int) videoWidget.getMediaDuration());
                    setPlayerState(PLAYER_STATE_WAITING);
                    // The replay enters the waiting state with its timer running and skips
                    // straight to clearing the video area.
                    nudgeTimer = 0;
                    nudgePending = true;
                    screenState = STATE_CLEAR_VIDEO_AREA;
                    infoOverlay.setVisible(false);
                    videoWidget.start();
                    return -1;
                }
                if(screenState == STATE_ERROR)
                    return -1;
                if(playerState == PLAYER_STATE_WAITING)
                {
                    logger.addLine("center key press while PLAYER_STATE_WAITING");
                    nudgeTimer = -1;
                    setPlayerState(PLAYER_STATE_STOPPED);
                    videoWidget.pause();
                    return -1;
                } else
                {
                    videoWidget.togglePlayback();
                    logger.addLine("PlayContainer preKeyPress togglePlay");
                    return -1;
                }
            }
            // Navigation 4 and 3 nudge by plus or minus 10000000 only while video is shown and
            // nudging is supported; the key is consumed either way.
            if(keyEvent.navigation == 4 && screenState == STATE_VIDEO_SHOWN)
            {
                if(AppSettings.isNudgingSupported())
                {
                    videoWidget.player.nudge(10000000L);
                    nudgePending = true;
                }
                return -1;
            }
            if(keyEvent.navigation == 3 && screenState == STATE_VIDEO_SHOWN)
            {
                if(AppSettings.isNudgingSupported())
                {
                    videoWidget.player.nudge(-10000000L);
                    nudgePending = true;
                }
                return -1;
            }
            // Navigation 2 lowers the volume and 1 raises it.
            if(keyEvent.navigation == 2)
            {
                videoWidget.volumeDown();
                return -1;
            }
            if(keyEvent.navigation == 1)
            {
                videoWidget.volumeUp();
                return -1;
            }
        }
        // Every path returns -1, including keys this screen does nothing with.
        return -1;
    }

}
