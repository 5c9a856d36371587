package unnamed;

/**
 * Non-selectable heading that shows a directory path beside an icon, shortened to fit the
 * available width.
 */
public final class PathLabel extends UiNode {
    private WrappedText pathLabel;
    private TextMetrics font;
    private String path;
    private ImageWidget icon;

    public final boolean isFocusable() {
        return false;
    }

    public final boolean canSelect() {
        return false;
    }

    /**
     * Keeps the head up to the second separator intact and trims the rest from its start. The root
     * and the deepest directory both stay visible.
     */
    private String truncatePath(String fullPath, int maxWidth) {
        if (this.font.stringWidth(fullPath) > maxWidth) {
        	// Find the first separator of the path.
            int titleEnd = fullPath.indexOf(VideoFileBrowser.fileSeparator);
            // Requires a separator whenever the path is too wide.
            Assert.check("Path separator index couldn't be found in the directory name.", titleEnd != -1);
            
            // Nothing follows the first separator: ellipsize the whole path.
            if (fullPath.length() <= titleEnd + 1) {
            	return Assert.fitText(fullPath, this.font, maxWidth, false);
            }

            // Keep the path up to its second separator (or the first, if there is no second).
        	int rootPathEnd = fullPath.indexOf(VideoFileBrowser.fileSeparator, titleEnd + 1);
        	if (rootPathEnd == -1) {
        		rootPathEnd = titleEnd;
        	}
        	final String head = fullPath.substring(0, rootPathEnd + 1);
            int allowedTailWidth = maxWidth - this.font.stringWidth(head);

            if (allowedTailWidth <= 0) {
            	// Ellipsize the head if there is no room left for the rest of the path
                return Assert.fitText(head, this.font, maxWidth, false);
            }
            
            if (fullPath.length() > rootPathEnd + 1) {
            	// Keep the end of the rest of the path, shortening it from its start, and append it to the head.
	            final StringBuffer tail = new StringBuffer(fullPath.substring(rootPathEnd + 1));
	            // fitText runs on the reversed tail and the result is reversed back, so the cut
	            // falls on the tail's start.
	            final StringBuffer shortTail = new StringBuffer(Assert.fitText(tail.reverse().toString(), this.font, allowedTailWidth, false)).reverse();
	            return head + shortTail.toString();
            }
            // Nothing follows the head
            return head;
        }
        // The path fits in the given width
        return fullPath;
    }
    
    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
        // Re-truncates only on a size change; a move alone keeps the text.
        if (oldw != this.width || oldh != this.height) {
            this.pathLabel.setText(this.truncatePath(this.path, this.width - this.icon.getRight() - 20));
        }
    }
    
    public PathLabel(int width, String path, int y) {
        this.path = path;
        this.icon = new ImageWidget(0, y, VideoFeed.getIcon(35));
        this.addChild(this.icon);
        this.font = BitmapFont.getBoldYellow14Font();
        // Text width is the row width minus the icon's right edge minus 20 (10 px before the
        // label, 10 after it). For example, 240 wide with the icon ending at 30 leaves 190.
        String preparedPath = this.truncatePath(path, width - this.icon.getRight() - 20);
        this.pathLabel = new WrappedText(this.icon.getRight() + 10, y, this.font, preparedPath);
        this.addChild(this.pathLabel);
        // Tall enough for whichever of the icon and the label reaches lower.
        this.setBounds(0, 0, width, Math.max(this.pathLabel.getBottom(), this.icon.getBottom()));
    }
}
