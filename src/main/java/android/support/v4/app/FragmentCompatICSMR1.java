/*
 * Passes the visibility hint straight to the fragment's setUserVisibleHint.
 */
package android.support.v4.app;

class FragmentCompatICSMR1 {
    public static void setUserVisibleHint(Fragment f, boolean isVisible) {
        f.setUserVisibleHint(isVisible);
    }
}
