// Stand-in for Firebase Dynamic Links (not served): a short link built from a link's parameters.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
