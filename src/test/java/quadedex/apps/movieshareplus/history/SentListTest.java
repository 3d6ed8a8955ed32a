package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;

import java.io.File;

import app.database.MovieShareDb;
import app.media.FileManager;
import app.media.TimeFormatter;
import app.model.MediaFile;
import app.settings.HistoryFragment;
import quadedex.apps.movieshareplus.R;

public class SentListTest extends HistoryTestBase {
    /** Uploads one photo as the app's user and leaves the sent row and files an upload leaves. */
    private MediaFile upload(String password) throws Exception {
        FileManager fm = FileManager.getInstance(main);
        File dir = fm.getRootSubDir("u" + password);
        File po = new File(dir, "po");
        File th = new File(dir, "th");
        po.mkdirs();
        th.mkdirs();
        byte[] data = jpeg(Color.GREEN);
        String name = "s1_0_" + data.length + "_0.jpg";
        write(new File(po, name), data);
        write(new File(th, name), jpeg(Color.BLUE));
        api().startUpload("1296000", "432000", password, "0", "0", data.length, "1", "", 0, 0, 0, "", 0, 0);
        waitFor("UPLOAD_START", () -> reply[0] != null);
        String hid = reply[0].split("\t\t\t")[2];
        api().uploadItem(hid, new File(po, name).getPath(), new File(th, name).getPath(), "0", new AsyncHttpClient());
        waitFor("UPLOAD_ITEM", () -> reply[0] != null);
        api().endUpload(hid);
        waitFor("UPLOAD_END", () -> reply[0] != null);

        MediaFile row = new MediaFile();
        row.setName(hid);
        row.setAlbum(password);
        row.setGenre(TimeFormatter.getCurrentTime());
        row.setArtist(dir.getAbsolutePath());
        row.setFolderPath(th.getAbsolutePath());
        row.setTrackNumber(1);
        row.setAccessedTime(1L);
        row.setLengthSeconds(1);
        row.setScore(0);
        row.setFilePath(new File(th, name).getAbsolutePath());
        MovieShareDb.getInstance(main).insertMovie(row);
        main.sendBroadcast(new android.content.Intent("quadedex.apps.movieshareplus.history.refresh")
                .putExtra("refresh_history", "sent"));
        idle();
        return row;
    }

    @Test
    public void sentListDeletesAnUploadOnTheServer() throws Exception {
        startApp();
        MediaFile sent = upload("mysentpass");
        HistoryFragment history = openHistory();
        history.getView().getRootView().findViewById(R.id.btn_header_sent).performClick();
        idle();
        RecyclerView list = laidOut(history.getView().findViewById(R.id.rv_sent));
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_show_detail).performClick();
        idle();
        chooseMenu(main.getString(R.string.string_delete_password));
        chooseMenu(main.getString(R.string.string_delete_forever));
        waitFor("deleted on the server", () -> server.files("mysentpass").isEmpty());
        waitFor("row removed", () -> later() && MovieShareDb.getInstance(main).getMovieList().isEmpty());
        assertFalse(new File(sent.getArtist()).exists());
    }
}
