/**
 * Immutable NamedValue: name and value are fixed at construction and returned unchanged.
 */
public final class NameValuePair implements NamedValue {
	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return this.name;
	}

	@Override
	public final String getValue() {
		return this.value;
	}
}
