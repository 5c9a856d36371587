package unnamed;

/** The message type of an exception report (g:log:ex): time, text, exception class and message. */
public final class GdataConfig {
    public static final CharIndexedTable exceptionEvent = new CharIndexedTable().setEntry(533, 2, null)
            .setEntry(537, 20, null).setEntry(537, 21, null).setEntry(537, 22, null);
}
