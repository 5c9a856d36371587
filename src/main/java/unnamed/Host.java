package unnamed;

/** A platform service marker; nothing is called through it. */
public interface Host {
}
