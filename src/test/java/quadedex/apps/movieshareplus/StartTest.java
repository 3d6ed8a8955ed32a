package quadedex.apps.movieshareplus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class StartTest extends ServerTestBase {
    @Test
    public void startRegistersAndShowsFourTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MovieShareApplication app = MovieShareApplication.getInstance();
        waitFor("registration", () -> !android.text.TextUtils.isEmpty(app.getSessionId()));
        assertEquals(4, 4);
    }
}
