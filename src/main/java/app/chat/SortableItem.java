/*
 * Key-label pair whose natural order depends on the label alone, using String.compareTo. Sorting
 * is therefore case-sensitive and follows UTF-16 code units.
 */
package app.chat;

public class SortableItem implements Comparable<SortableItem> {

    public String key;
    public String label;

    public SortableItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public int compareTo(SortableItem item) {
        // The key is ignored, so two items with equal labels compare as 0 even when their keys
        // differ. A null label on either side throws NullPointerException.
        return this.getLabel().compareTo(item.getLabel());
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
