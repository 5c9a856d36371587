/*
 * Background consumer that waits on the dispatcher's lock until messages are pending or its
 * connection shuts down. It then moves the whole queue into an array and delivers that batch to
 * the consumer. Shutdown ends the loop even when messages are still queued.
 */
package unnamed;

public final class QueueDrainThread extends Thread
{
    private final LogUploader dispatcher;

    public QueueDrainThread(LogUploader dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    public final void run()
    {
        do
        {
            Object messages[];

            synchronized (dispatcher.lock)
            {
                while (!dispatcher.pending && !dispatcher.connection.shutdown)
                {
                    try
                    {
                        dispatcher.lock.wait();
                    }
                    catch (InterruptedException ignored) { }
                }

                if (dispatcher.connection.shutdown)
                {
                    break;
                }

                if (!dispatcher.pending)
                {
                    continue;
                }

                // Taking the snapshot and clearing the queue under the lock lets producers keep
                // queueing while the batch is delivered outside it.
                dispatcher.pending = false;
                messages = new Object[dispatcher.queue.size()];
                dispatcher.queue.copyInto(messages);
                dispatcher.queue.removeAllElements();
            }

            try
            {
                dispatcher.consumer.enqueue(messages);
                continue;
            }
            catch (Exception e)
            {
                // A failed delivery loses that batch, and the thread keeps running.
                e.printStackTrace();
                continue;
            }

        }
        while (true);
    }
}
