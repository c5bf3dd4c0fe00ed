/*
 * Holds constant int arrays of attribute ids, written either as R.attr references or as literal
 * int values. The word in each array's name gives its entry count: one, two, four, five, thirteen,
 * fourteen or twenty-one.
 */
package ru.fenvalin.yoradio;

public final class AttrIds {
    public static final int[] attrIdsOne = new int[] {
        2130969238,
    };
    /**
     * These entries refer to attributes by name, so they follow the values in the generated R
     * class. The literal arrays keep their numbers as written.
     */
    public static final int[] attrIdsTwo = new int[] {
        R.attr.autoFit,
        R.attr.itemLayout,
    };
    /**
     * Entries are in ascending numeric order, as in every other array of literal values in this
     * class.
     */
    public static final int[] attrIdsTwentyOne = new int[] {
        2130968734,
        2130968735,
        2130968736,
        2130968737,
        2130968738,
        2130968739,
        2130968877,
        2130969080,
        2130969083,
        2130969104,
        2130969115,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969157,
        2130969158,
        2130969181,
        2130969244,
        2130969367,
    };
    public static final int[] attrIdsFourteen = new int[] {
        16842927,
        2130968625,
        2130968840,
        2130968912,
        2130968929,
        2130968931,
        2130968964,
        2130969133,
        2130969134,
        2130969151,
        2130969228,
        2130969302,
        2130969303,
        2130969368,
    };
    public static final int[] attrIdsFive = new int[] {
        R.attr.playContentDescription,
        R.attr.srcPlay,
        R.attr.srcStop,
        R.attr.srcTint,
        R.attr.stopContentDescription,
    };
    public static final int[] attrIdsFour = new int[] {
        16842904,
        16842964,
        2130969128,
        2130969164,
    };
    public static final int[] attrIdsThirteen = new int[] {
        16842994,
        16843062,
        16843245,
        2130968614,
        2130969113,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969202,
        2130969218,
    };
}
