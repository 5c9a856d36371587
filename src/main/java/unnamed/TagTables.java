/*
 * Three shared CharIndexedTable instances, filled once in the static initializer by chained
 * setEntry calls. The upgrade request table holds the client info table as the value of its entry
 * 1 and "en" as entry 3. The reply table holds a Long zero as entry 5.
 */
package unnamed;

public final class TagTables {
	public static final CharIndexedTable clientInfo = new CharIndexedTable();
	public static final CharIndexedTable upgradeRequest = new CharIndexedTable();
	public static final CharIndexedTable upgradeReply = new CharIndexedTable();

	static {
		TagTables.clientInfo.setEntry(281, 2, null).setEntry(537, 3, null).setEntry(537, 4, null).setEntry(537, 5, null).setEntry(537, 6, null).setEntry(537, 7, null).setEntry(537, 8, null);
		TagTables.upgradeRequest.setEntry(283, 1, TagTables.clientInfo).setEntry(281, 2, null).setEntry(537, 3, "en").setEntry(532, 4, null);
		TagTables.upgradeReply.setEntry(277, 1, null).setEntry(537, 2, null).setEntry(537, 3, null).setEntry(537, 4, null).setEntry(533, 5, new Long(0L));
	}
}
