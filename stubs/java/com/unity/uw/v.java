// Stand-in for an outside library's entry point that main calls first in onCreate. What the
// library is can't be told from its caller, so this stand-in does nothing.
package com.unity.uw;

import android.content.Context;

public class v {

    public static void r(Context context) {
    }
}
