/*
 * Serializable holder for a filter: one country id, a list of genre ids and a name, all set once
 * in the constructor.
 */
package ru.fenvalin.yoradio.data;

import java.io.Serializable;
import java.util.Arrays;

public class FilterCriteria implements Serializable {
    public final long countryId;
    public final long[] genreIds;
    public final String name;

    public FilterCriteria(long countryId, long[] genreIds, String name) {
        this.countryId = countryId;
        this.genreIds = genreIds;
        this.name = name;
    }

    @Override
    public String toString() {
        // For example, countryId 5, genres {1, 2} and name "rock" give "<5, [1, 2], rock>".
        return "<" + countryId + ", " + Arrays.toString(genreIds) + ", " + name + ">";
    }
}
