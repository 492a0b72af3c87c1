/*
 * Checks that SortableItem orders by its label alone and ignores the key: b ("Alpha"), then c
 * ("alpha"), then a ("beta"), and two items with the same label compare as equal.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SortableItemTest {

    @Test
    public void ordersByLabelOnly() {
        List<SortableItem> items = new ArrayList<>();
        items.add(new SortableItem("a", "beta"));
        items.add(new SortableItem("b", "Alpha"));
        items.add(new SortableItem("c", "alpha"));
        Collections.sort(items);
        assertEquals("b", items.get(0).getKey());
        assertEquals("c", items.get(1).getKey());
        assertEquals("a", items.get(2).getKey());
        assertEquals(0, new SortableItem("x", "same").compareTo(new SortableItem("y", "same")));
    }
}
