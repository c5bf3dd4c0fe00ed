package ru.fenvalin.yoradio.files;

import java.util.Comparator;
import java.util.Date;

// Orders files by last modification date, newest first.
class DateDescComparator implements Comparator {
    /**
     * The loader argument is ignored.
     */
    DateDescComparator(DirectoryLoader loader) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        h.j.a.a a = (h.j.a.a)o1;
        h.j.a.a b = (h.j.a.a)o2;
        Date dateA = new Date(a.g());
        Date dateB = new Date(b.g());
        // Comparing b to a reverses the natural order, so g() values 100 and 200 put the 200 entry
        // first.
        return dateB.compareTo(dateA);
    }
}
