/*
 * Scans the device's file system on a background thread for .3gp and .mp4 files and lists them
 * under a heading for each directory. `startScan` starts `run` at most once at a time. `run`
 * gathers the roots, drops a duplicate memory-card root, skips volumes whose free and total sizes
 * match one already seen, and keeps first-level directories whose names contain a keyword. It then
 * walks each kept directory through a queue, adding list items under the controller lock while the
 * UI reads the list. `getSelectedPath` returns null while a scan runs or while `selectionDelay` is
 * counting down.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class VideoFileBrowser extends ContentPanel implements Runnable {
    private ScrollWidget fileList;
    private Vector videoDirectories;
    private VideoFeed playIcon;
    /**
     * Not null while a scan runs; it is volatile because the UI thread reads it.
     */
    private volatile Thread thread;
    /**
     * Milliseconds remaining during which selections are ignored; `animate` counts it down.
     */
    private volatile long selectionDelay;
    private static final String[] videoExtensions = new String[] {".3gp", ".mp4"};
    private static final String[] directoryKeywords = new String[] {"video", "camera", "media", "dcim"};
    /**
     * Set once, in the static initializer, from the `file.separator` system property.
     */
    public static String fileSeparator;

    private static boolean endsWithSeparator(String path) {
        return path.endsWith(VideoFileBrowser.fileSeparator);
    }

    static {
        VideoFileBrowser.fileSeparator = System.getProperty("file.separator");
    }
    
    public final boolean animate(int delta) {
        if (this.selectionDelay > 0L) {
            // For example, a delay of 2000 and a delta of 60 leave 1940. The value is clamped at 0
            // rather than going negative.
            this.selectionDelay -= delta;
            if (this.selectionDelay <= 0L) {
                this.selectionDelay = 0L;
            }
        }

        return super.animate(delta);
    }

    private VideoListItem getSelectedFile() {
        // Returns null without a list or a visible selection. The cast relies on headings being
        // neither focusable nor selectable, so the selected leaf is a file item.
        return this.fileList != null && this.fileList.getVisibleSelectedIndex() != -1 ? (VideoListItem)this.fileList.getSelectedLeaf() : null;
    }

    public final int checkKeyAction(KeyEvent event) {
        if (event.navigation == 7) {
            VideoListItem selectedFile = this.getSelectedFile();
            if (selectedFile != null && selectedFile.playable) {
                // Command 65 is returned only for a playable file.
                return 65;
            }
        }
        return -1;
    }

    public final VideoFeed getContentImage() {
        VideoListItem selectedFile = this.getSelectedFile();
        return selectedFile != null && selectedFile.playable ? this.playIcon : null;
    }

    public final String getSelectedPath() {
        // Returns no path while the list is still changing or during the delay after a slow scan.
        if (this.thread != null || this.selectionDelay > 0L) {
            return null;
        } else {
            VideoListItem selectedFile = this.getSelectedFile();
            return selectedFile != null ? selectedFile.getPath() : null;
        }
    }

    public final synchronized void startScan() {
        // Synchronized with the end of `run`, so a call made while a scan is running does nothing.
        if (this.thread == null) {
            this.selectionDelay = 0L;
            this.fileList.refreshLayout();
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void layoutChildren() {
        // The list fills the area under the header. Each child is given the same width used when
        // the scan created it.
        this.fileList.setBounds(0, this.header.getBottom() + 2, this.width, this.height - this.header.getBottom() - 2);
        int scrollbarWidth = this.fileList.scrollbarWidth;
        for (int i = 0; i < this.fileList.getChildCount(); i++) {
            this.fileList.getChild(i).setWidth(this.width - scrollbarWidth - 1);
        }
    }

    public VideoFileBrowser(SoftKeyScreen app, Menu menu, AppState state) {
        super(app, menu, state, "Upload");
        this.fileList = new ScrollWidget(0, 0, 0, 0, false);
        this.fileList.setItemGap(0);
        this.layoutChildren();
        this.addChild(this.fileList);
        this.playIcon = VideoFeed.getIcon(7);
    }

    public final void run() {
        // 1 means the scan finished normally, 2 that it was cancelled and 3 that access was
        // refused.
        int status = 1;
        final long scanStartTime = System.currentTimeMillis();
        
        try {
            Thread.sleep(50L);
        } catch (InterruptedException ignored) {}
        
        // The labelled block lets a refusal while listing roots skip the directory search but
        // still reach the summary below.
        search: {
            try {
                // Load all of the media drives on the system.
                Vector videoRoots = new Vector();
                Enumeration roots = FileSystemRegistry.listRoots();
                while (roots.hasMoreElements()) {
                    videoRoots.addElement("file:///" + roots.nextElement());
                }

                // Drop the memory card root listed by name when the memory card
                // directory is listed as well.
                String memCardDir = System.getProperty("fileconn.dir.memorycard");
                String memCardName = System.getProperty("fileconn.dir.memorycard.name");
                if (memCardDir != null && memCardName != null && !memCardDir.equals(memCardName)) {
                    String memCardRoot = "file:///" + memCardName + VideoFileBrowser.fileSeparator;
                    // The named root is removed only when both it and the memory-card directory
                    // are among the roots.
                    if (videoRoots.contains(memCardRoot) && videoRoots.contains(memCardDir)) {
                        videoRoots.removeElement(memCardRoot);
                    }
                }

                // Find the first level directories that have potential for video.
                this.videoDirectories = new Vector();

                Hashtable scannedVolumes = new Hashtable(); // volumes already listed, keyed by free/total size
                Enumeration volumes = videoRoots.elements();
                while (volumes.hasMoreElements()) {
                    final String volume = (String)volumes.nextElement();
                    FileConnection conn = null;
                    try {
                        conn = (FileConnection)Connector.open(volume, Connector.READ);
                        // Two volumes with the same free and total sizes count as one; only the
                        // first is scanned.
                        final String key = conn.availableSize() + "/" + conn.totalSize();
                        if (scannedVolumes.get(key) != null) {
                            // This volume (same as another) is already in the list
                            continue;
                        }

                        // Add it so we can recognise duplicates with the same sizes
                        scannedVolumes.put(key, volume);

                        // Try to find the best directories on this drive to show the user.
                        final Enumeration items = conn.list();
                        while (items.hasMoreElements()) {
                            String entry = (String)items.nextElement();
                            // Only directory entries (those ending with the separator) are
                            // matched, by case-insensitive substring. The break adds a directory
                            // only once, even if it matches several keywords.
                            if (VideoFileBrowser.endsWithSeparator(entry)) {
                                String lowerEntry = entry.toLowerCase();
                                for (int i = 0; i < directoryKeywords.length; i++) {
                                    if (lowerEntry.indexOf(directoryKeywords[i]) != -1) {
                                        this.videoDirectories.addElement(volume + entry);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // One volume that cannot be read (a card not ready) leaves the others
                        VideoController.reportError(e, "Failed to load video directories.");
                    } finally {
                        if (conn != null) {
                            conn.close();
                        }
                    }
                }
            } catch (IOException e) {
                // Reported; the search below still runs on whatever directories were gathered.
                VideoController.reportError(e, "Failed to load video directories.");
            } catch (SecurityException e) {
                VideoController.reportError(e, "Failed to load video directories.");
                // A refusal skips the whole directory search.
                status = 3;
                break search;
            }

            // Search each of the candidate directories for videos.
            Enumeration searchPaths = this.videoDirectories.elements();
            while (searchPaths.hasMoreElements()) {
                try {
                    // Enumerate all children recursively until we find videos.
                    final String searchPath = (String)searchPaths.nextElement();
                    // Each candidate directory gets a fresh queue seeded with itself, and
                    // `groupItem` starts null so its first video gets a heading.
                    final BitmapFont pathQueue = new BitmapFont(false);
                    VideoFeed groupItem = null;
                    pathQueue.put(new VideoFeed(searchPath, null));

                    while (pathQueue.size() > 0) {
                        // Stop the search once this screen loses focus
                        synchronized (VideoController.getInstance()) {
                            // Checked under the controller lock on every step. Losing focus
                            // throws, and the handler below ends all directories with status 2.
                            if (!this.focused) {
                                throw new InterruptedException("File search cancelled.");
                            }
                        }

                        VideoFeed pathItem = null;
                        try {
                            pathItem = (VideoFeed) pathQueue.take();
                        } catch (InterruptedException e) {
                            VideoController.reportError(e, "Load video files operation was interrupted during directory listing.");
                            // Reports the interruption and leaves only this directory; the next
                            // candidate is then searched.
                            break;
                        }

                        final String fullUrl = pathItem.getFullUrl();

                        // Split potential files and folders
                        if (!VideoFileBrowser.endsWithSeparator(fullUrl)) {
                            // Look at the file case-insensitively
                            String lowerUrl = fullUrl.toLowerCase();
                            boolean isVideoFile = false;
                            for (int i = 0; i < videoExtensions.length; i++) {
                                // The extension is matched case-insensitively, so "CLIP.MP4"
                                // counts.
                                if (lowerUrl.endsWith(videoExtensions[i])) {
                                    isVideoFile = true;
                                    break;
                                }
                            }

                            if (isVideoFile) {
                                // List the file under a heading for its directory
                                final FileConnection file = (FileConnection)Connector.open(fullUrl, Connector.READ);
                                final long fileSize;
                                // The connection is closed even if reading the size throws.
                                try {
                                    fileSize = file.fileSize();
                                } finally {
                                    file.close();
                                }
                                // Integer division truncates: 1500 bytes give "1 kB" and anything
                                // under 1024 gives "0 kB".
                                final String fileSizeString = (fileSize / 1024L) + " kB";

                                synchronized (VideoController.getInstance()) {
                                    // A new heading is added whenever this file's `query` differs
                                    // from the last heading's. It is 4 px from the top for the
                                    // first child and 8 px otherwise.
                                    if (groupItem == null || !groupItem.query.equals(pathItem.query)) {
                                        int topOffset;
                                        if (this.fileList.getChildCount() <= 0) {
                                            topOffset = 4;
                                        } else {
                                            topOffset = 8;
                                        }
                                        this.fileList.appendChild(new PathLabel(this.width - this.fileList.scrollbarWidth - 1, pathItem.getLocalPath(), topOffset));
                                        groupItem = pathItem;
                                    }
                                    this.fileList.appendChild(new VideoListItem(pathItem, fileSizeString, this.width - this.fileList.scrollbarWidth - 1));
                                    // A count of 2 means the first heading and the first file were
                                    // just added, so the first file gets the selection.
                                    if (this.fileList.getChildCount() == 2) {
                                        this.fileList.selectFirstFocusable();
                                    }
                                }
                            }
                        } else {
                            // Enqueue every child in the directory
                            FileConnection dir = (FileConnection)Connector.open(fullUrl, Connector.READ);
                            try {
                                Enumeration children = dir.list();
                                while (children.hasMoreElements()) {
                                    // Every child of the directory is queued with the directory's
                                    // URL.
                                    pathQueue.put(new VideoFeed(fullUrl, (String)children.nextElement()));
                                }
                            } finally {
                                dir.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Reported; an I/O error abandons only this candidate directory.
                    VideoController.reportError(e, "Failed to scan file system for video files.");
                } catch (SecurityException e) {
                    status = 3;
                    VideoController.reportError(e, "Failed to scan file system for video files.");
                    // A refusal stops the search of all remaining directories.
                    break;
                } catch (InterruptedException ignored) {
                    status = 2;
                    break;
                }
            }
        }

        synchronized (VideoController.getInstance()) {
            // With nothing listed, the screen's state is replaced by one that offers only Back.
            // The message appears only after a normal scan, not after a cancel or a refusal.
            if (this.fileList.getChildCount() == 0) {
                // Nothing was found: offer only the Back command.
                this.setState(new AppState("Back", 3, null, -1));
                if (status == 1) {
                    this.owner.showMenu(5, "", "Unable to find any videos on your phone.");
                }
            } else if (System.currentTimeMillis() - scanStartTime > 5000L) {
                // After a slow scan, ignore selections for two more seconds.
                this.selectionDelay = 2000L;
            }

            // After a refusal, and only when `AppSettings.isJarSigned()` returns true, a
            // permission hint is shown; its wording depends on `AppSettings.isNokia()`.
            if (status == 3 && AppSettings.isJarSigned()) {
                String error = null;
                if (!AppSettings.isNokia()) {
                    error = "You can avoid seeing pop-up alerts by setting 'Read user data' to 'Always allowed' in the Permissions for YouTube. See Help for more details.";
                } else {
                    error = "You can avoid seeing pop-up alerts by setting 'Read user data' to 'Always allowed' for YouTube in the App Mgr. See Help for more details.";
                }

                this.owner.showMenu(22, "", error);
            }
        }

        synchronized (this) {
            // Cleared under the same lock `startScan` uses, so a new scan can start once this one
            // has ended.
            this.thread = null;
        }
    }
}
