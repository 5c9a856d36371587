package unnamed;

/**
 * The message types of an exception report (g:log:ex): time, text, exception class and message;
 * and of a metrics event (g:log:ev): event, source, value, elapsed ms and time.
 */
public final class GdataConfig {
    public static final CharIndexedTable exceptionEvent = new CharIndexedTable().setEntry(533, 2, null)
            .setEntry(537, 20, null).setEntry(537, 21, null).setEntry(537, 22, null);
    public static final CharIndexedTable metricsEvent = new CharIndexedTable().setEntry(533, 1, null)
            .setEntry(533, 2, null).setEntry(533, 3, null).setEntry(533, 4, null).setEntry(533, 5, null);
}
