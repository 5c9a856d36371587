/*
 * Screen panel that pairs a video carousel, 72 pixels high under the header, with a details widget
 * filling the rest of the height. loadVideos and appendVideos number incoming videos by their
 * position in the feed and pass them to the carousel. As it scrolls, the carousel calls back
 * hideControls, showControls and selectVideo. While the carousel scrolls, the panel's own paint
 * and its play icon are suppressed.
 */
package unnamed;

import java.util.Vector;

public final class RelatedVideosPanel extends ContentPanel
{
    public VideoDetailsWidget detailPanel;
    private VideoFeed playIcon;
    public VideoFeed request;

    public final boolean canSelect()
    {
        return true;
    }

    public final boolean animate(int elapsed)
    {
        return false;
    }

    public final int getThumbnailX()
    {
        // Centers a 100-pixel-wide thumbnail: width 240 gives 70.
        return (width - 100) / 2;
    }

    public final int getThumbnailY()
    {
        return carousel.y + 4;
    }

    public final int getLastId()
    {
        return carousel.getLastId();
    }

    public final void onShow()
    {
        carousel.refresh();
    }

    public final VideoEntry getVideo()
    {
        return detailPanel.video;
    }

    public final VideoFeed getContentImage()
    {
        if (carousel.visible && !carousel.isScrolling())
        {
            return playIcon;
        }
        else
        {
            return null;
        }
    }

    public final void paint(CanvasGraphics g, int x, int y)
    {
        if (carousel.visible && !carousel.isScrolling())
        {
            super.paint(g, x, y);
        }
    }

    public final void loadVideos(Vector videos, VideoFeed request)
    {
        this.request = request;
        if (videos != null && videos.size() > 0)
        {
            // Numbering starts at the feed's count, so each video carries its absolute position,
            // which the header counter and the carousel's load-more check use.
            assignIndices(videos, request.count);
            carousel.setVideos(videos, request.totalResults);

            // Type 3 feeds get a fixed heading instead of the feed title.
            if (request.requestType != 3)
            {
                header.setText(request.title);
            }
            else
            {
                header.setText("Related Videos");
            }

            header.setResultTotal(carousel.videoCount);
            selectVideo((VideoEntry) videos.elementAt(0));
        }
        // Dismisses even when the list is null or empty.
        owner.dismiss();
    }

    public final void appendVideos(Vector videos, VideoFeed feed)
    {
        request = feed;
        if (videos != null && videos.size() > 0)
        {
            assignIndices(videos, feed.count);
            carousel.appendVideos(videos);
            header.setResultTotal(carousel.videoCount);
        }
    }

    public final void onFocusChanged(boolean focused)
    {
        carousel.setFocused(focused);
        if (focused)
        {
            carousel.refresh();
            // Regaining focus near the end of the loaded list issues command 59, the same code the
            // carousel returns when it wants more videos.
            if (carousel.canLoadMore())
            {
                owner.app.handleCommand(59);
            }
        }
    }

    public final int checkKeyAction(KeyEvent event)
    {
        if (!event.isRepeat())
        {
            // Only a fresh press of action 7 maps to command 6; repeats are ignored.
            if (event.action == 7)
            {
                return 6;
            }
        }
        return -1;
    }

    public final void selectVideo(VideoEntry video)
    {
        detailPanel.setVideo(video);
        // The counter is one-based: feedIndex 0 displays 1.
        header.setResultNumber(video.feedIndex + 1);
    }

    public RelatedVideosPanel(SoftKeyScreen softKeyScreen, Menu menu, AppState appState)
    {
        super(softKeyScreen, menu, appState);
        carousel = new VideoCarousel(0, header.getBottom(), width, 72);
        carousel.listener = this;
        addChild(carousel);
        // The detail panel takes whatever height remains below the carousel.
        detailPanel = new VideoDetailsWidget(0, carousel.getBottom(), width, height - carousel.getBottom());
        addChild(detailPanel);
        playIcon = VideoFeed.getIcon(7);
    }

    public VideoCarousel carousel;

    public final void layoutChildren()
    {
        carousel.setBounds(0, header.getBottom(), width, 72);
        detailPanel.setBounds(0, carousel.getBottom(), width, height - carousel.getBottom());
    }

    public final void hideControls()
    {
        titleBar.setVisible(false);
        header.setVisible(false);
        detailPanel.setVisible(false);
    }

    public final void showControls()
    {
        titleBar.setVisible(true);
        header.setVisible(true);
        detailPanel.setVisible(true);
    }

    private static void assignIndices(Vector videos, int index)
    {
        for (int i = 0; i < videos.size(); i++)
        {
            VideoEntry video = (VideoEntry) videos.elementAt(i);
            // With index 26 and three videos, they are numbered 26, 27 and 28.
            video.feedIndex = index + i;
        }
    }
}
