package io.refiner;

/** A collection of the user as CollectionActivity lists it: title, id and whether it is chosen. */
public final class u20 {
    private final String title;
    private final String id;
    private boolean selected;

    public u20(String title, String id, boolean selected) {
        this.title = title;
        this.id = id;
        this.selected = selected;
    }

    public String a() {
        return id;
    }

    public boolean b() {
        return selected;
    }

    public String c() {
        return title;
    }

    public void d(boolean selected) {
        this.selected = selected;
    }
}
