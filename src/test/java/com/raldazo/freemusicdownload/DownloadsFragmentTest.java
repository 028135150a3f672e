package com.raldazo.freemusicdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldazo.freemusicdownload.applicationutil.JamendoApiArtistSongs;
import com.raldazo.freemusicdownload.fragments.DownloadsFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import jamendo.JamendoApiStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadsFragmentTest extends AppTest {

    private void search(String words) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.searchField)).setText(words);
        activity.findViewById(R.id.searchButton).performClick();
        waitUntilGone(activity.findViewById(R.id.resultLoadingProgressBar));
    }

    private int songCount() {
        ListView results = activity.findViewById(R.id.resultsListView);
        return ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter().getCount();
    }

    private String text(int position, int id) {
        ListView results = activity.findViewById(R.id.resultsListView);
        View row = results.getAdapter().getView(position, null, results);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private AlertDialog tapSong(int position) {
        ListView results = activity.findViewById(R.id.resultsListView);
        results.performItemClick(null, position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Downloads the first song found for the words and returns the files then in the download folder. */
    private File[] download(String words) throws InterruptedException {
        search(words);
        tapSong(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntilGone(activity.findViewById(R.id.progressLayout));
        File[] files = new File(Environment.getExternalStorageDirectory(), DownloadsFragment.DOWNLOAD_FOLDER).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void searchListsTheSongsThatHoldEveryWord() throws Exception {
        search("  quiet   evenings!");
        assertEquals(2, songCount());
        assertEquals("The Quiet Rooms - Blue Hour Sessions", text(0, R.id.list_item_text));
        assertEquals("The Quiet Rooms", text(0, R.id.tv_artist));
        assertEquals("Long Evenings", text(0, R.id.tv_album));
        assertEquals("1", text(0, R.id.tv_item_no));
        // Hours count as minutes: 3725 seconds.
        assertEquals("62:05", text(0, R.id.tv_time));
        assertEquals("02:36", text(1, R.id.tv_time));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptySearchShowsNoInputToast() throws Exception {
        search("   ");
        assertEquals(activity.getString(R.string.err_no_input), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSearchShowsItsCauseOnlyUntilALookupSucceeds() throws Exception {
        int port = standIn.getPort();
        standIn.stop();
        try {
            search("copper");
            assertEquals(activity.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        } finally {
            standIn = new JamendoApiStandIn(JamendoApiStandIn.CATALOGUE, port);
        }
        ShadowToast.reset();
        search("dust rain");
        assertEquals(1, songCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songDialogShowsTheSongAndListsItsArtistsSongs() throws Exception {
        search("anna light");
        AlertDialog dialog = tapSong(0);
        assertEquals("Anna Lenz", ((TextView) dialog.findViewById(R.id.download_popup_artist)).getText().toString());
        assertEquals("Morning Light", ((TextView) dialog.findViewById(R.id.download_popup_title)).getText().toString());
        TextView licence = dialog.findViewById(R.id.download_popup_jamendo_commercial_link);
        assertTrue(licence.getMovementMethod() instanceof LinkMovementMethod);

        dialog.findViewById(R.id.download_popup_jamendo_link).performClick();
        waitUntilGone(activity.findViewById(R.id.resultLoadingProgressBar));
        assertEquals(3, songCount());
        assertEquals("Anna Lenz - Paper Boats", text(0, R.id.list_item_text));
        assertEquals("Anna Lenz - Morning Light", text(2, R.id.list_item_text));

        // A rotation shows the artist's songs again, not the search they replaced.
        activity = app.recreate().get();
        assertEquals(3, songCount());
        assertEquals("Anna Lenz - Paper Boats", text(0, R.id.list_item_text));
    }

    @Test
    public void pagingFetchesTheNextPageAndGoesBack() throws Exception {
        search("morning");
        assertEquals(2, songCount());
        View next = activity.findViewById(R.id.nextPageButton);
        View previous = activity.findViewById(R.id.previousPageButton);
        assertTrue(next.isEnabled());
        assertTrue(previous.isEnabled());

        // Page 1 skips the 200 songs of page 0, and there are only 2.
        next.performClick();
        waitUntilGone(activity.findViewById(R.id.resultLoadingProgressBar));
        assertEquals(0, songCount());
        // Searching the same words again stays on page 1, so Previous still leads to page 0.
        search("morning");
        previous.performClick();
        assertEquals(2, songCount());
        assertEquals("The Quiet Rooms - Morning Run", text(1, R.id.list_item_text));
        previous.performClick();
        assertFalse(previous.isEnabled());

        JamendoApiArtistSongs artistSongs = new JamendoApiArtistSongs();
        assertEquals(3, artistSongs.artistSongs("301", 0).size());
        assertEquals(0, artistSongs.artistSongs("301", 1).size());
    }

    @Test
    public void downloadSavesTheSongAsArtistTitleMp3() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] files = download("night train");
        assertEquals(activity.getString(R.string.download_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, files.length);
        assertEquals("Anna_Lenz-Night_Train.mp3", files[0].getName());
        try (InputStream sent = new URL("http://127.0.0.1:" + standIn.getPort() + "/audio/1002").openStream()) {
            assertArrayEquals(sent.readAllBytes(), Files.readAllBytes(files[0].toPath()));
        }
    }

    @Test
    public void downloadCutsALongNameToItsFirst250Characters() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] files = download("endless titles");
        assertEquals(1, files.length);
        assertEquals(250 + ".mp3".length(), files[0].getName().length());
        assertTrue(files[0].getName().startsWith("The_Extraordinarily"));
    }

    @Test
    public void downloadWithoutExternalStorageShowsItsToast() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, download("copper sky").length);
        assertEquals(activity.getString(R.string.err_no_external_storage), ShadowToast.getTextOfLatestToast());
    }
}
