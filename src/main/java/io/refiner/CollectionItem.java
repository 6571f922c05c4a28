package io.refiner;

/** A collection of the user as CollectionActivity lists it: title, id and whether it is chosen. */
public final class CollectionItem {
    private final String title;
    private final String id;
    private boolean selected;

    public CollectionItem(String title, String id, boolean selected) {
        this.title = title;
        this.id = id;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
