package base;

import android.app.Application;

/**
 * The application base that MovieShareApplication builds on.
 */
public class BaseApplication extends Application {
}
