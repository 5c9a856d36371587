/*
 * A 20-pixel-high bar that shows, from left to right, a state icon or wait animation, a progress
 * bar with a thumb, the elapsed and total time over a time icon, a volume icon and a slider.
 * Callers push state in through setDuration, setPosition, setState, setMuted and setVolume; these
 * mostly store values and texts. paint lays everything out from the current width on each call.
 * The constructor ends with reset, so a new bar shows 0:00/0:00 and the play icon.
 */
package unnamed;

/**
 * Status bar showing the playback state, the elapsed and total time, the
 * volume and a progress bar.
 */
public final class PlaybackControls extends UiNode {
    /**
     * Static, so every instance shares these three icons. Each constructor call reassigns them,
     * and paint needs some constructor to have run first.
     */
    private static VideoFeed progressEnd;
    private static VideoFeed progressFilled;

    private static VideoFeed timeIcon;

    private TextMetrics durationFont;
    private VideoFeed edgeIcon;
    private AnimatedLabel waitAnimation;
    private VideoFeed playIcon;
    private VideoFeed pauseIcon;

    private VideoFeed stateIcon;
    private VideoFeed thumbIcon;
    private long duration;
    private String durationText;
    private long position;
    private String elapsedText;

    private VideoFeed unmutedIcon;
    private VideoFeed mutedIcon;

    private VideoFeed volumeIcon;
    private RatingBar slider;
    private TextMetrics elapsedFont;

    public final void setVolume(int level) {
        this.slider.setLevel(level);
    }

    /**
     * Zero duration is accepted here, although setDuration asserts it is non-zero. paint then
     * leaves filledWidth at 0.
     */
    public final void reset() {
        this.duration = 0L;
        this.durationText = "0:00";
        this.position = 0L;
        this.elapsedText = "0:00/";
        this.waitAnimation.reset();
        this.setState(0);
    }

    public PlaybackControls(int x, int y, int w) {
        super(x, y, w, 20);
        this.edgeIcon = VideoFeed.getIcon(9);
        this.playIcon = VideoFeed.getIcon(10);
        this.pauseIcon = VideoFeed.getIcon(11);
        progressEnd = VideoFeed.getIcon(12);
        progressFilled = VideoFeed.getIcon(13);
        timeIcon = VideoFeed.getIcon(14);
        this.unmutedIcon = VideoFeed.getIcon(15);
        this.mutedIcon = VideoFeed.getIcon(16);
        this.thumbIcon = VideoFeed.getIcon(17);
        this.volumeIcon = this.unmutedIcon;
        this.elapsedFont = BitmapFont.getWhiteNumFont();
        this.durationFont = BitmapFont.getYellowNumFont();
        // The slider's x is the width minus 4 minus 25. onBoundsChanged repeats this so the slider
        // follows width changes.
        this.slider = new RatingBar(this.width - 4 - 25, 4);
        this.addChild(this.slider);
        this.waitAnimation = new AnimatedLabel(4, 2, VideoFeed.getIcon(33), "abcdefgh");
        this.addChild(this.waitAnimation);
        this.reset();
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
        this.slider.setX(this.width - 4 - 25);
    }

    /**
     * Formats a time given in microseconds as minutes and seconds.
     */
    private static String formatTime(long time) {
        // Example: 75,500,000 gives 75 whole seconds, which is 1 minute 15, shown as "1:15".
        // 65,000,000 gives "1:05", because seconds under 10 get a leading zero. Zero returns
        // "0:00" directly.
        String padding = "";
        if(time != 0L) {
            long totalSeconds = time / 1000000L;
            long seconds = totalSeconds % 60L;
            long minutes = (totalSeconds - seconds) / 60L;
            if(seconds < 10L) {
                padding = "0";
            }

            return (new StringBuffer()).append(Long.toString(minutes)).append(":").append(padding).append(Long.toString(seconds)).toString();
        }
        return "0:00";
    }

    public final void setMuted(boolean muted) {
        VideoFeed icon;
        if(!muted) {
            icon = this.unmutedIcon;
        } else {
            icon = this.mutedIcon;
        }
        this.volumeIcon = icon;
    }

    /**
     * Values 1 and 3 both show the pause icon. Value 2 shows no icon and shows the wait animation
     * instead. Any other value changes nothing.
     */
    public final void setState(int state) {
        switch(state) {
            case 0:
                this.stateIcon = this.playIcon;
                this.waitAnimation.setVisible(false);
                break;
            case 1:
                this.stateIcon = this.pauseIcon;
                this.waitAnimation.setVisible(false);
                break;
            case 2:
                this.stateIcon = null;
                this.waitAnimation.setVisible(true);
                break;
            case 3:
                this.stateIcon = this.pauseIcon;
                this.waitAnimation.setVisible(false);
        }

    }

    public final void paint(CanvasGraphics cg, int dx, int dy) {
        // All drawing below uses coordinates relative to the bar. The matching translate at the
        // end restores the caller's origin, and each pushBounds is matched by a popBounds.
        cg.translate(dx, dy);
        TextLayout.pushBounds(cg);
        cg.setColor(2236962);
        cg.fillRect(0, 0, this.width, this.height);
        // The edge image is drawn twice, each time clipped to one half of the bar: once from the
        // left edge and once aligned to the right edge, so each half shows the matching end of the
        // image.
        cg.setClip(0, 0, this.width >> 1, this.height);
        cg.drawImage(this.edgeIcon, 0, 0);
        cg.setClip(this.width >> 1, 0, this.width >> 1, this.height);
        cg.drawImage(this.edgeIcon, this.width - this.edgeIcon.getWidth(), 0);
        cg.setClip(0, 0, this.width, this.height);
        if(this.stateIcon != null) {
            cg.drawImage(this.stateIcon, 4, 2);
        }

        int progressLeft = 4 + this.playIcon.getWidth() + 4;
        // Layout works from right to left: first the volume icon, then the time icon with the time
        // texts right-aligned over it. The progress bar gets the space that is left.
        int volumeX = this.width - 25 - (4 << 1);
        if(this.volumeIcon != null) {
            volumeX -= this.volumeIcon.getWidth();
            cg.drawImage(this.volumeIcon, volumeX, 4);
        }

        int timeRight = volumeX - 4;
        int timeIconX = timeRight - timeIcon.getWidth();
        // Example: with progressLeft 20 and timeIconX 120, the bar is 120-4-20-2-4 = 90 pixels
        // wide and starts at progressLeft + 2.
        int barWidth = timeIconX - 4 - progressLeft - (1 << 1) - 4;
        int drawX = timeIconX;
        int iconHeight = timeIcon.getImageHeight();
        cg.drawImage(timeIcon, drawX, 2);
        cg.setPainter(this.durationFont);
        int textX = timeRight - this.durationFont.stringWidth(this.durationText) - 4;
        int textY = 2 + (iconHeight - this.durationFont.getHeight() >> 1);
        cg.drawText(this.durationText, textX, textY);
        cg.setPainter(this.elapsedFont);
        // elapsedText ends with "/" and is placed directly left of the duration, so together they
        // read as elapsed/total.
        textX -= this.elapsedFont.stringWidth(this.elapsedText);
        cg.drawText(this.elapsedText, textX, textY);
        drawX = progressLeft + 2;
        if(barWidth > thumbIcon.getWidth()) {
            TextLayout.pushBounds(cg);
            int filledWidth = 0;
            if(this.duration != 0L && this.position != 0L) {
                // Computed in long, so position times barWidth cannot overflow an int. Example: a
                // position of 30 s in a 120 s duration with barWidth 80 fills 20 pixels.
                filledWidth = (int)(this.position * barWidth / this.duration);
            }

            // The filled image is clipped to the played part. The end image, right-aligned to the
            // bar's end, is clipped to the rest, and the thumb is centred on the boundary between
            // them.
            cg.setClip(drawX, 6, filledWidth, progressFilled.getImageHeight());
            cg.drawImage(progressFilled, drawX, 6);
            cg.setClip(drawX + filledWidth, 6, barWidth - filledWidth, progressEnd.getImageHeight());
            cg.drawImage(progressEnd, drawX + barWidth - progressEnd.getWidth(), 6);
            TextLayout.popBounds(cg);
            cg.drawImage(this.thumbIcon, drawX + filledWidth - (this.thumbIcon.getWidth() >> 1), 4);
        }

        TextLayout.popBounds(cg);
        cg.translate(-dx, -dy);
    }

    /**
     * Clamps the time to the range 0 to duration, so while the duration is 0 every time is stored
     * and shown as 0:00.
     */
    public final void setPosition(long time) {
        if(time >= 0L) {
            if(time <= this.duration) {
                this.position = time;
            } else {
                this.position = this.duration;
            }
        } else {
            this.position = 0L;
        }

        this.elapsedText = (new StringBuffer()).append(formatTime(this.position)).append("/").toString();
    }

    public final void setDuration(long duration) {
        Assert.check(duration != 0L);
        this.duration = duration;
        this.durationText = formatTime(this.duration);
    }
}
