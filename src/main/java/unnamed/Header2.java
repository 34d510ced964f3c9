package unnamed;

/**
 * One response header as the SDK's listeners receive it.
 */
public final class Header2 {
    public final String name;
    public final String value;

    public Header2(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
