/*
 * Stores a FilterBase through FiltersDataSource and reads it back, then checks how Filters turns
 * it into the form fields for sending and into the map used for matching.
 */
package com.bravivel.instabang.utils.POJO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bravivel.instabang.utils.dataBase.FiltersDataSource;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Filters' rules as MainActivity uses them: loader 113 (filters/set) and getMatchingFilters, with
 * the FilterBase that FiltersDataSource hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FiltersTest {

    /**
     * Saves one row for "fb-1001" with school, work and the given type, then reads it back; each
     * call updates that same row.
     */
    private FilterBase stored(int type) {
        FiltersDataSource ds = new FiltersDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        FilterBase fb = new FilterBase();
        fb.setUserId("fb-1001");
        fb.setSchool("Central High");
        fb.setWork("Acme");
        fb.setType(type);
        ds.addUpdateFilters(fb);
        FilterBase back = ds.getAllFiltersData("fb-1001");
        ds.close();
        return back;
    }

    @Test
    public void sendedFilterTakesTheStoredValueOfItsType() {
        Filters filters = new Filters();
        FilterBase fb = stored(1);
        // The type picks the field. Type 1 sends the stored school and type 2 the work, type 9
        // sends the text "any school", and types 3 and 0 give null instead of a map.
        assertEquals("Central High", filters.getSendedFilter(1, fb).get("filters[school]"));
        assertEquals("Acme", filters.getSendedFilter(2, fb).get("filters[work]"));
        assertEquals("any school", filters.getSendedFilter(9, fb).get("filters[school]"));
        assertNull(filters.getSendedFilter(3, fb));
        assertNull(filters.getSendedFilter(0, fb));
        filters.setAge("20,30");
        // Type 5 takes the age from Filters itself, not from fb.
        assertEquals("20,30", filters.getSendedFilter(5, fb).get("filters[age]"));
    }

    @Test
    public void matchingUsesTheMainTypeAndSetChoicesOnly() {
        Filters filters = new Filters();
        filters.setAge("20,30");
        filters.setGender("0");
        filters.setLocation("10 miles");
        // Only the stored main type (2, work), age and location get in, and gender "0" does not,
        // which makes three entries.
        HashMap<String, String> matching = filters.getFiltersForMatching(stored(2));
        assertEquals(3, matching.size());
        assertEquals("Acme", matching.get("work"));
        assertEquals("20,30", matching.get("age"));
        assertEquals("10 miles", matching.get("location"));
        // Type 0 with nothing set on Filters gives an empty map.
        assertEquals(0, new Filters().getFiltersForMatching(stored(0)).size());
        assertEquals("any work", filters.getfilterValue(stored(8)));
    }
}
