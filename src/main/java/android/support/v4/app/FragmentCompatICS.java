/*
 * Calls the fragment's own setMenuVisibility with the given flag.
 */
package android.support.v4.app;

class FragmentCompatICS {
    public static void setMenuVisibility(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
    }
}
