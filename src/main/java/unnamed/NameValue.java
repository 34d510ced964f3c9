/*
 * Immutable generic pair. It is Serializable, but serialization succeeds only when both values are
 * serializable too.
 */
package unnamed;

import java.io.Serializable;

/**
 * A name and its value, such as a request parameter.
 */
public final class NameValue<N, V> implements Serializable {
	private static final long serialVersionUID = 1L;

	public final N name;
	public final V value;

	public NameValue(N name, V value) {
		this.name = name;
		this.value = value;
	}
}
