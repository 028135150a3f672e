package com.raldazo.freemusicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.raldazo.freemusicdownload.fragments.DownloadsFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsDownloadsAndPlayerTabs() {
        ActionBar actionBar = activity.getActionBar();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, actionBar.getTabCount());
        assertEquals(activity.getString(R.string.tab1), actionBar.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.tab2), actionBar.getTabAt(1).getText());
        assertNotNull(activity.findViewById(R.id.searchField));

        actionBar.selectTab(actionBar.getTabAt(1));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, actionBar.getSelectedNavigationIndex());
    }

    @Test
    public void playerListsDownloadedSongsAndPlaysTheTappedOne() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), DownloadsFragment.DOWNLOAD_FOLDER);
        folder.mkdirs();
        File song = new File(folder, "Anna_Lenz-Night_Train.mp3");
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        Files.write(new File(folder, "Mateo_Ruiz-Copper_Sky.mp3").toPath(), new byte[] {4, 5, 6});
        Files.write(new File(folder, "cover.png").toPath(), new byte[] {7});
        DataSource dataSource = DataSource.toDataSource(song.getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(dataSource, new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

        ActionBar actionBar = activity.getActionBar();
        actionBar.selectTab(actionBar.getTabAt(1));
        ListView songs = activity.findViewById(R.id.songsListView);
        assertEquals(2, songs.getAdapter().getCount());
        int position = song.getName().equals(songs.getItemAtPosition(0)) ? 0 : 1;
        assertEquals(song.getName(), songs.getItemAtPosition(position));
        songs.performItemClick(null, position, position);
        activity.findViewById(R.id.playerView).performClick();

        assertEquals(dataSource, shadowOf(created[0]).getDataSource());
        assertTrue(created[0].isPlaying());
    }
}
