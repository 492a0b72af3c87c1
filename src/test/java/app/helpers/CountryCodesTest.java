/*
 * Checks CountryCodes lookups. Dial codes are found by country code in either letter case, with
 * "+1" for an unknown or null code. Country search matches names regardless of case, returns the
 * dial code as each item's key, and gives back the whole list for an empty query.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import app.chat.SortableItem;

public class CountryCodesTest {

    @Test
    public void dialCodesAndCountryNamesAreLookedUp() {
        assertEquals("+44", CountryCodes.getDialCode("gb"));
        assertEquals("+1-809", CountryCodes.getDialCode("DO"));
        assertEquals("+1", CountryCodes.getDialCode("zz"));
        assertEquals("+1", CountryCodes.getDialCode(null));

        ArrayList<SortableItem> found = CountryCodes.searchCountries("GUINEA");
        // Four country names contain "guinea". The first and last results show them in label
        // order.
        assertEquals(4, found.size());
        assertEquals("Equatorial Guinea", found.get(0).getLabel());
        assertEquals("+240", found.get(0).getKey());
        assertEquals("Papua New Guinea", found.get(3).getLabel());
        ArrayList<SortableItem> all = CountryCodes.getCountries();
        assertEquals("Afghanistan", all.get(0).getLabel());
        assertEquals(all.size(), CountryCodes.searchCountries("").size());
    }
}
