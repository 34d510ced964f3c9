package unnamed;

/**
 * One log for LogApi: its label and its JSON data.
 */
public final class LabelLog {
	public String label;
	public String jsonData;
}
