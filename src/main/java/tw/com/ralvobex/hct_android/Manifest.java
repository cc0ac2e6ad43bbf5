/*
 * Holds the app's two custom permission names as string constants scoped to its package.
 */
package tw.com.ralvobex.hct_android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tw.com.ralvobex.hct_android.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "tw.com.ralvobex.hct_android.permission.MAPS_RECEIVE";
    }
}
