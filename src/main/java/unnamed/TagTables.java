package unnamed;

public final class TagTables {
	public static final CharIndexedTable first = new CharIndexedTable();
	public static final CharIndexedTable second = new CharIndexedTable();
	public static final CharIndexedTable third = new CharIndexedTable();

	static {
		TagTables.first.setEntry(281, 2, null).setEntry(537, 3, null).setEntry(537, 4, null).setEntry(537, 5, null).setEntry(537, 6, null).setEntry(537, 7, null).setEntry(537, 8, null);
		TagTables.second.setEntry(283, 1, TagTables.first).setEntry(281, 2, null).setEntry(537, 3, "en").setEntry(532, 4, null);
		TagTables.third.setEntry(277, 1, null).setEntry(537, 2, null).setEntry(537, 3, null).setEntry(537, 4, null).setEntry(533, 5, new Long(0L));
	}
}
