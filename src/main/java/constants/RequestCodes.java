/*
 * Two distinct int codes, so a permission answer can be matched to the request that asked.
 */
package constants;

// Request codes of BaseActivity's runtime permission requests.
public class RequestCodes {
    public static final int REQUEST_PERMISSIONS = 100;
    public static final int REQUEST_STORAGE_PERMISSIONS = 101;
}
