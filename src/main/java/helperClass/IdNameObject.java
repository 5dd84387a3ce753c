package helperClass;

/**
 * An id with its display name, as listed in spinners and lists; its text there is the name.
 */
public class IdNameObject {
    private int id;
    private String name;

    public IdNameObject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Adapters that show an object's toString display the name, not the id.
     */
    @Override
    public String toString() {
        return name;
    }
}
