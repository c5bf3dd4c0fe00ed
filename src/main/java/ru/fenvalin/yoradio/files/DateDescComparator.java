package ru.fenvalin.yoradio.files;

import androidx.documentfile.provider.DocumentFile;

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
        DocumentFile a = (DocumentFile)o1;
        DocumentFile b = (DocumentFile)o2;
        Date dateA = new Date(a.lastModified());
        Date dateB = new Date(b.lastModified());
        // Comparing b to a reverses the natural order, so lastModified() values 100 and 200 put the 200 entry
        // first.
        return dateB.compareTo(dateA);
    }
}
