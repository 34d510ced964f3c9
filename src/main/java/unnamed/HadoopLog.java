/*
 * Plain mutable holder; both fields stay null until set.
 */
package unnamed;

/**
 * One log for HadoopLogApi: its event id and its JSON data.
 */
public final class HadoopLog {
	public String eventId;
	public String jsonData;
}
