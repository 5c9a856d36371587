/*
 * Horizontal thumbnail strip with seven slots, where the middle slot is drawn largest and the
 * others shrink linearly with distance from the center. Child indexes 0 to 6 are the slots and 7
 * is the loading animation. A key press starts a scroll; animate then moves the center position 4
 * pixels per call and lays the slots out again through layoutAround. Arriving at the target shifts
 * selectedVideoIndex, refreshes the slot images and notifies the listener panel. initLayout must
 * run before layoutAround, because it fills the edge-to-position tables that keep neighboring
 * slots touching as the center slides.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class VideoCarousel extends UiNode
{
    private static int DIR_NEXT = 1;
    private static int DIR_PREV = 2;
    private static int VISIBLE_COUNT = 7;
    private Vector videos;
    /**
     * Maps a slot's right edge to the center x that produced it, for centers from minX up to
     * centerX - 1.
     */
    public Hashtable leftSlots;
    /**
     * Static, so all carousels share these bounds, and each initLayout resets them from its own
     * width.
     */
    private static int minX;
    private static int maxX;
    private static int centerX;
    private int selectedVideoIndex;
    public int videoCount;
    private VideoFeed leftArrow;
    private VideoFeed rightArrow;
    private AnimatedLabel loadingAnimation;
    public RelatedVideosPanel listener;
    /**
     * Current x of the middle slot's center; it equals centerX at rest.
     */
    private int scrollPos;
    private int scrollTarget;

    private int edgeShrinkWidth;
    private int edgeShrinkHeight;

    /**
     * 0 at rest, otherwise DIR_NEXT or DIR_PREV.
     */
    private int scrollDirection;
    /**
     * Maps a slot's left edge to the center x that produced it, for centers from centerX up to
     * maxX - 1.
     */
    public Hashtable rightSlots;

    private void layoutLeft(int index)
    {
        int i = index - 1;
        UiNode item = getChild(index);
        while (i >= 0)
        {
            // Outer slots are 50 pixels wide, so centering the next one 25 pixels left of this
            // slot's left edge makes the two touch.
            int slotLeft = item.x - 25;
            item = getChild(i);
            i--;
            placeSlot(item, slotLeft);
        }
    }

    private void layoutRight(int index)
    {
        UiNode item = getChild(index);
        for (int i = index + 1; i < VISIBLE_COUNT; i++)
        {
            int slotRight = item.getRight() + 25;
            item = getChild(i);
            placeSlot(item, slotRight);
        }
    }

    private void layoutAround(int pos)
    {
        int index = VISIBLE_COUNT / 2;

        UiNode itemView = getChild(index);
        placeSlot(itemView, pos);

        // Moving left means scrolling to the next video. The slot to the right is placed so that
        // its left edge meets the center slot's right edge, looked up in rightSlots; the +1
        // fallback covers edges that integer rounding never produced.
        if (pos < centerX)
        {
            int slotRight = itemView.getRight();

            Integer newPos = (Integer) rightSlots.get(new Integer(slotRight));
            if (newPos == null)
            {
                newPos = (Integer) rightSlots.get(new Integer(slotRight + 1));
            }

            index++;
            itemView = getChild(index);
            placeSlot(itemView, newPos.intValue());
            layoutRight(index);

            index--;
            layoutLeft(index);
            return;
        }

        else if (pos > centerX)
        {
            // Mirror case for scrolling back, using leftSlots and the center slot's left edge.
            int slotLeft = itemView.x;

            Integer newPos = (Integer) leftSlots.get(new Integer(slotLeft));
            if (newPos == null)
            {
                newPos = (Integer) leftSlots.get(new Integer(slotLeft - 1));
            }

            index--;
            itemView = getChild(index);
            placeSlot(itemView, newPos.intValue());
            layoutLeft(index);

            index++;
            layoutRight(index);
            return;
        }

        layoutLeft(index);
        layoutRight(index);
    }

    private void initLayout()
    {
        // Width 240 gives centerX 120, minX 45 and maxX 195, so slots shrink across the 75 pixels
        // on either side.
        centerX = width / 2;
        maxX = (width + 100 + 50) / 2;
        minX = (width - 100 - 50) / 2;

        // A throwaway slot is placed at every position to record which edge each position yields.
        ToggleButton probe = new ToggleButton(0, 0, 50, 32);
        leftSlots = new Hashtable();
        for (int pos = minX; pos < centerX; pos++)
        {
            placeSlot(probe, pos);

            int slotRight = probe.getRight();
            leftSlots.put(new Integer(slotRight), new Integer(pos));
        }

        rightSlots = new Hashtable();
        for (int pos = centerX; pos < maxX; pos++)
        {
            placeSlot(probe, pos);

            int slotLeft = probe.x;
            rightSlots.put(new Integer(slotLeft), new Integer(pos));
        }

        scrollPos = centerX;
        layoutAround(scrollPos);

        loadingAnimation.setX(maxX - 10);
        loadingAnimation.setY(height / 2 - 10);
    }

    public VideoCarousel(int x, int y, int width, int height)
    {
        super(x, y, width, height);

        edgeShrinkWidth = 50;
        edgeShrinkHeight = 32;

        leftArrow = VideoFeed.getIcon(3);
        rightArrow = VideoFeed.getIcon(4);
        videos = new Vector();
        for (int i = 0; i < VISIBLE_COUNT; i++)
        {
            ToggleButton item = new ToggleButton(0, 0, 50, 32);
            addChild(item);
        }

        loadingAnimation = new AnimatedLabel(0, 0, VideoFeed.getIcon(33), "abcdefgh");
        addChild(loadingAnimation);
        initLayout();
    }

    public final void refresh()
    {
        int centerIdx = VISIBLE_COUNT / 2;
        for (int itemIndex = 0; itemIndex < VISIBLE_COUNT; itemIndex++)
        {
            ToggleButton item = (ToggleButton) getChild(itemIndex);

            // Slots map to videos around the selection: with selection 0, slots 0 to 2 are
            // disabled and slot 3 shows video 0.
            int videoIndex = (selectedVideoIndex - centerIdx) + itemIndex;
            if (videoIndex < 0)
            {
                item.setEnabledState(false);
                continue;
            }
            // The slot just past the last loaded video is disabled when that video is the feed's
            // final one; otherwise it is pressed.
            if (videoIndex == videos.size())
            {
                if (getLastId() == videoCount - 1)
                {
                    item.setEnabledState(false);
                }
                else
                {
                    item.press();
                }
                continue;
            }
            if (videoIndex > videos.size())
            {
                item.setEnabledState(false);
                continue;
            }

            VideoEntry video = (VideoEntry) videos.elementAt(videoIndex);
            item.setImage(video.thumbnail);

            if (itemIndex == centerIdx)
            {
                item.pressed = true;
            }
        }

        // The spinner shows only when the slot right of center is active and more videos can be
        // fetched.
        if (((ToggleButton) getChild(centerIdx + 1)).isActive() && canLoadMore())
        {
            loadingAnimation.setVisible(true);
        }
        else
        {
            loadingAnimation.setVisible(false);
        }
    }

    public final int checkKeyAction(KeyEvent event)
    {
        if (!event.isRepeat())
        {
            if (event.action == 4)
            {
                if (selectedVideoIndex < videos.size() - 1)
                {
                    // At rest scrollPos equals centerX, so the target is minX; a press made while
                    // still scrolling back sends it to centerX instead.
                    if (scrollPos > width / 2)
                    {
                        scrollTarget = centerX;
                    }
                    else
                    {
                        scrollTarget = minX;
                    }
                    scrollDirection = DIR_NEXT;
                    setCenterFocus(false);
                    ((ToggleButton) getChild(VISIBLE_COUNT / 2 + 1)).pressed = true;
                    listener.hideControls();
                }

                // Returns 59 whenever more videos can be loaded, even on the last loaded video,
                // where no scroll starts.
                if (canLoadMore())
                {
                    return 59;
                }
            }
            else if (event.action == 3)
            {
                // Going back hides the spinner at once.
                loadingAnimation.setVisible(false);
                if (selectedVideoIndex != 0)
                {
                    if (scrollPos < width / 2)
                    {
                        scrollTarget = centerX;
                    }
                    else
                    {
                        scrollTarget = maxX;
                    }
                    scrollDirection = DIR_PREV;
                    setCenterFocus(false);
                    ((ToggleButton) getChild(VISIBLE_COUNT / 2 - 1)).pressed = true;

                    listener.hideControls();
                }
            }
        }
        return -1;
    }

    public final boolean animate(int elapsed)
    {
        if (scrollDirection != 0)
        {
            if (scrollDirection == DIR_NEXT)
            {
                // The step is a fixed 4 pixels per call whatever elapsed is. With width 240,
                // scrolling next from 120 reaches 48 after 18 calls, which is within 4 of minX 45,
                // so the scroll stops.
                scrollPos -= 4;
            }
            else
            {
                scrollPos += 4;
            }

            if (Math.abs(scrollPos - scrollTarget) < 4)
            {
                if (scrollDirection == DIR_NEXT)
                {
                    selectedVideoIndex++;
                }
                else if (selectedVideoIndex > 0)
                {
                    selectedVideoIndex--;
                }

                Assert.check("center video out of bounds", selectedVideoIndex >= 0);
                Assert.check("center video out of bounds", selectedVideoIndex < videos.size());
                refresh();

                if (listener != null)
                {
                    listener.showControls();

                    VideoEntry video = (VideoEntry) videos.elementAt(selectedVideoIndex);
                    listener.selectVideo(video);
                }

                // Snapping back to the center with the new selection in the middle makes the strip
                // appear to have moved one slot.
                scrollPos = centerX;
                scrollDirection = 0;
                setCenterFocus(true);

                ((ToggleButton) getChild(VISIBLE_COUNT / 2 - 1)).pressed = false;
                ((ToggleButton) getChild(VISIBLE_COUNT / 2 + 1)).pressed = false;
            }

            layoutAround(scrollPos);
        }

        return true;
    }

    public final void appendVideos(Vector newVideos)
    {
        for (int i = 0; i < newVideos.size(); i++)
        {
            videos.addElement(newVideos.elementAt(i));
        }

        // Drops the oldest videos beyond 50 and shifts the selection so the same video stays
        // centered: 48 + 5 removes 3 and moves index 40 to 37.
        while (videos.size() > 50)
        {
            videos.removeElementAt(0);
            if (selectedVideoIndex > 0)
            {
                selectedVideoIndex--;
            }
        }

        // Raises the total when the feed delivered videos beyond it.
        if (getLastId() >= videoCount)
        {
            videoCount = getLastId() + 1;
        }

        refresh();
    }

    public final void paint(CanvasGraphics g, int x, int y)
    {
        g.setColor(0x111111);
        g.fillRect(x, y, width, height);

        g.setColor(0x444444);

        // Draws a 40-pixel band that reaches 4 pixels above and below a 32-pixel-high slot; height
        // 72 gives band rows 16 to 55.
        int carouselHeight = 32 + 8;
        int carouselY = (height - 32) / 2 - 4;

        g.fillRect(x, y + carouselY, width, carouselHeight);

        if (selectedVideoIndex > 0)
        {
            g.drawImage(leftArrow, x + 4, y + 4 - 1);
        }
        if (selectedVideoIndex < videos.size() - 1)
        {
            g.drawImage(rightArrow,
                        x + width - 4 - rightArrow.getWidth(),
                        y + 4 - 1);
        }
    }

    private void placeSlot(UiNode item, int x)
    {
        // At or beyond the edges a slot stays at the minimum 50 by 32, centered on x.
        if (x >= maxX || x <= minX)
        {
            item.setX(x - 25);
            item.setY((height - 32) / 2);
            item.setWidth(50);
            item.setHeight(32);
        }
        else if (x != width / 2)
        {
            int dist;
            int maxDist;
            if (x > width / 2)
            {
                dist = x - width / 2;
                maxDist = maxX - width / 2;
            }
            else
            {
                dist = width / 2 - x;
                maxDist = width / 2 - minX;
            }

            // Linear shrink from 100 by 64 at the center: width 240 and x 150 give a distance of
            // 30 out of 75, so the slot is 80 by 52.
            int iconHeight = 64 - (edgeShrinkHeight * dist) / maxDist;
            int iconWidth = 100 - (edgeShrinkWidth * dist) / maxDist;
            item.setX(x - iconWidth / 2);
            item.setY((height - iconHeight) / 2);
            item.setWidth(iconWidth);
            item.setHeight(iconHeight);
        }
        else
        {
            item.setX(x - 50);
            item.setY((height - 64) / 2);
            item.setWidth(100);
            item.setHeight(64);
        }
    }

    public final boolean canSelect()
    {
        return true;
    }

    public final boolean canLoadMore()
    {
        // True when the feed has videos beyond the last loaded one and the selection is among the
        // last four loaded, for example selection 16 or later with 20 loaded.
        if (getLastId() < videoCount - 1 && selectedVideoIndex >= videos.size() - 4)
        {
            return true;
        }
        return false;
    }

    public final int getLastId()
    {
        if (videos.size() != 0)
        {
            return ((VideoEntry) videos.lastElement()).feedIndex;
        }
        return -1;
    }

    public final boolean isScrolling()
    {
        return scrollDirection != 0;
    }

    private void setCenterFocus(boolean pressed)
    {
        ((ToggleButton) getChild(VISIBLE_COUNT / 2)).pressed = pressed;
    }

    public final void setVideos(Vector videos, int videoCount)
    {
        // The caller's Vector is kept, so appendVideos adds to it directly.
        this.videos = videos;
        this.videoCount = videoCount;
        selectedVideoIndex = 0;
        refresh();
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh)
    {
        // Recomputes the bounds and tables for the new size and resets the scroll to the center.
        initLayout();
    }
}
