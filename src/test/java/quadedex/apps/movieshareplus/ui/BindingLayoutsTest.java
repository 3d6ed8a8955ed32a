/*
 * Walks every class in the app.binding source folder, inflates each through its static factory and
 * records every public instance View field left null. It also records whatever an inflation
 * throws. Faults are gathered in one string, so a single run reports every broken binding, and the
 * test passes only when that string is empty. The folder is read relative to the working
 * directory, so the test must run from the module root.
 */
package quadedex.apps.movieshareplus.ui;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.ServerTestBase;

/** Every view binding inflates its layout and finds each view it binds, of the bound type. */
public class BindingLayoutsTest extends ServerTestBase {
    @Test
    public void everyBindingInflatesAndFindsItsViews() throws Exception {
        // A set-up AppCompatActivity gives the inflater a themed context for the layouts.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(host);
        String[] files = new File("src/main/java/app/binding").list();
        // Sorting keeps the fault order stable, since File.list gives no order.
        Arrays.sort(files);
        StringBuilder faults = new StringBuilder();
        for (String file : files) {
            // Each file name without .java is taken as a class name in app.binding.
            Class<?> type = Class.forName("app.binding." + file.replace(".java", ""));
            try {
                Object binding = inflate(type, inflater, host);
                for (Field field : type.getFields()) {
                    // Static fields and fields that are not views are ignored; only bound views
                    // that came back null are faults.
                    if (!Modifier.isStatic(field.getModifiers())
                            && View.class.isAssignableFrom(field.getType())
                            && field.get(binding) == null) {
                        faults.append(type.getSimpleName()).append('.').append(field.getName())
                                .append(" is null\n");
                    }
                }
            } catch (InvocationTargetException e) {
                // invoke wraps what the factory threw, so the cause is the one reported.
                faults.append(type.getSimpleName()).append(": ").append(e.getCause()).append('\n');
            }
        }
        assertEquals("", faults.toString());
    }

    private static Object inflate(Class<?> type, LayoutInflater inflater, AppCompatActivity host)
            throws Exception {
        // A one-argument inflate is tried first; otherwise the three-argument form is used, with a
        // throwaway FrameLayout parent and attach set to false.
        for (Method method : type.getMethods()) {
            if (method.getName().equals("inflate") && method.getParameterCount() == 1) {
                return method.invoke(null, inflater);
            }
        }
        try {
            return type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, new FrameLayout(host), false);
        } catch (NoSuchMethodException e) {
            // DownloadLimitBinding has only bind(); its layout is layout_download_limit.
            return type.getMethod("bind", View.class)
                    .invoke(null, inflater.inflate(R.layout.layout_download_limit, null));
        }
    }
}
