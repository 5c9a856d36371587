/*
 * Runs one request's response handler on its own thread. On success it reports the item complete
 * to the owner's queue; on failure it reschedules the item after its retry delay while retries
 * remain.
 */
package unnamed;

import java.io.IOException;

public final class DownloadThread extends Thread
{

    private final Downloader owner;
    private final RequestRecord item;
    private final EncodedResource response;

    public final void run()
    {
        try
        {
            boolean success;
            try
            {
                // An IOException counts as a failure, so it takes the retry path instead of ending
                // the thread.
                success = item.handler.handle(item, response);
            }
            catch(IOException e)
            {
                success = false;
            }
            if(success)
                Connection.notifyComplete(Downloader.getQueue(owner), item);
            if(!success && item.hasRetriesLeft())
                Downloader.getQueue(owner).schedule(item, item.nextRetryDelay(), true);
        }
        catch(RuntimeException ex)
        {
            // Runtime exceptions are printed and swallowed; they skip both completion and retry.
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs on every outcome; an error while releasing is ignored.
                response.release();
            }
            catch(IOException ex) { }
        }
    }

    public DownloadThread(Downloader owner, RequestRecord item, EncodedResource response)
    {
        this.owner = owner;
        this.item = item;
        this.response = response;
    }
}
