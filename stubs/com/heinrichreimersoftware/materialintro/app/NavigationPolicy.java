// Stand-in for material-intro's NavigationPolicy: tells the intro whether the user may leave a slide forward or backward.
package com.heinrichreimersoftware.materialintro.app;

public interface NavigationPolicy {
    boolean canGoForward(int position);

    boolean canGoBackward(int position);
}
