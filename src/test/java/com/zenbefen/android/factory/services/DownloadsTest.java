/*
 * Checks the speech pack download and its unpacking, and saving the news audio, through action bar
 * menus 6 and 7 and the read service StartNews holds. setUp starts the server, saves the columns'
 * audio lists and sets the service's static column id before any page opens. Each test first
 * deletes or creates the pack folder, because whether it exists decides between opening the
 * download dialog and reading aloud. tearDown closes the page and then starts the server again.
 */
package com.zenbefen.android.factory.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.zenbefen.android.factory.NewsDetailStyle5Activity;
import com.zenbefen.android.factory.NewsPageTest;
import com.zenbefen.android.factory.StartNews;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.bean.NewsMp3Bean;
import com.zenbefen.android.factory.compbaiduspeech.R;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.utils.BDTTsUtils;
import com.zenbefen.android.factory.utils.ZIP;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The speech pack download and saving the news audio. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * The speech pack folder; its presence is what the page checks before reading.
     */
    private final File pack = new File(BDTTsUtils.mSampleDirPath, BDTTsUtils.SAMPLE_DIR_NAME);

    @Before
    public void setUp() throws Exception {
        NewsServer.start();
        System.setProperty("tts.ms_per_char", "5");
        StartNews.saveAudioLists();
        ReadNewsService.mCid = "000";
    }

    @After
    public void tearDown() throws Exception {
        StartNews.close();
        NewsServer.start();
    }

    private static DialogFragment packDialog(NewsDetailStyle5Activity page) {
        // Found by tag; null once the dialog has been dismissed and removed.
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("downloadspeechdialog");
    }

    private static NewsDetailStyle5Activity listenWithoutPack() throws Exception {
        NewsDetailStyle5Activity page = NewsPageTest.openLoaded("101");
        NewsPageTest.tap("6");
        // Without a pack, menu 6 opens the download dialog instead of reading.
        assertTrue(packDialog(page).getDialog().isShowing());
        return page;
    }

    @Test
    public void thePackIsDownloadedUnpackedAndThenListeningReads() throws Exception {
        deleteAll(pack);
        // A 1 KB file of zeros sits at the pack's path, so this test also covers a plain file
        // standing where the folder is unpacked.
        Files.write(pack.toPath(), new byte[1024]);
        NewsDetailStyle5Activity page = listenWithoutPack();
        NewsPageTest.tap("download_speech_tv");
        // The unpacked text file appearing means the download and unzip have both finished.
        assertTrue(StartNews.settle(() -> new File(pack, "bd_etts_text.dat").isFile()));
        // Two more seconds of app time let the dialog close after unpacking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(packDialog(page));
        assertTrue(BDTTsUtils.ExitsSpeechFile());
        NewsPageTest.tap("6");
        // With the pack in place, menu 6 now reads, and the title line must be spoken exactly
        // once.
        assertTrue(StartNews.settle(() -> ListenTest.spoken("0: 城市公园春季花展开幕") == 1));
    }

    @Test
    public void aServerErrorLeavesTheDialogOpenAndCloseDismissesIt() throws Exception {
        deleteAll(pack);
        NewsDetailStyle5Activity page = listenWithoutPack();
        // The download here is expected to fail, and the dialog must still be showing afterwards.
        System.setProperty("http.proxyPort", "1");
        NewsPageTest.tap("download_speech_tv");
        StartNews.settle(500);
        assertTrue(packDialog(page).getDialog().isShowing());
        NewsPageTest.tap("dismiss_iv");
        assertNull(packDialog(page));
        // After the failed download, nothing is left at the pack's path.
        assertFalse(pack.exists());
    }

    @Test
    public void theDownloadEndingAfterTheDialogClosedIsUnpackedQuietly() throws Exception {
        deleteAll(pack);
        NewsDetailStyle5Activity page = listenWithoutPack();
        // StartNews.tap does not settle, so the dialog is dismissed while the download is still
        // running.
        StartNews.tap("download_speech_tv");
        NewsPageTest.tap("dismiss_iv");
        assertTrue(StartNews.settle(() -> new File(pack, "bd_etts_text.dat").isFile()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The dialog stays gone even though the download finished after it was closed.
        assertNull(packDialog(page));
    }

    @Test
    public void unZipFolderKeepsTheZipsFolders() throws Exception {
        File zip = File.createTempFile("pack", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry for a/ but none for a/b/, so unzipping has to create the missing
            // parent folder itself.
            out.putNextEntry(new ZipEntry("a/"));
            out.putNextEntry(new ZipEntry("a/b/c.txt"));
            // Non-ASCII content checks that the bytes come back unchanged.
            out.write("文本".getBytes("UTF-8"));
        }
        File dir = Files.createTempDirectory("out").toFile();
        ZIP.UnZipFolder(zip.getPath(), dir.getPath());
        assertEquals("文本", new String(Files.readAllBytes(new File(dir, "a/b/c.txt").toPath()), "UTF-8"));
    }

    @Test
    public void theNewsAudioIsSavedRecordedAndThenOpened() throws Exception {
        pack.mkdirs();
        NewsPageTest.openLoaded("101");
        NewsPageTest.tap("6");
        // Menu 7 is tapped only after the service has loaded the news bean.
        assertTrue(StartNews.settle(() -> StartNews.service.get().mNewsDetailBean != null));
        NewsPageTest.tap("7");
        File mp3 = new File(Environment.getExternalStorageDirectory(), "NewsDetailMp3/城市公园春季花展开幕.mp3");
        assertTrue(StartNews.settle(mp3::isFile));
        assertTrue(StartNews.settle(() -> Util.getFinalDb().findAllByWhere(NewsMp3Bean.class, "id='101'").size() == 1));
        // Once saved, the download menu shows its open icon.
        assertEquals(R.drawable.news_float_read_open, shadowOf(((ImageView) StartNews.service.get().mSpreadView
                .findViewById(R.id.menu_download_iv)).getDrawable()).getCreatedFromResId());
        // A second tap on 7 opens the audio cache screen rather than downloading again.
        NewsPageTest.tap("7");
        assertEquals("module://ModUserCenterAudioCache?sign=news",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTitleLeadingOutOfTheFolderIsRefused() throws Exception {
        StartNews.open("news", "101");
        NewsDetailBean bean = new NewsDetailBean();
        // A title with ../ would put the file one level above the mp3 folder; the checks below
        // expect nothing there and no screen started.
        bean.setTitle("../escape");
        bean.setVoice_read(NewsServer.base() + "audio/news.mp3");
        StartNews.service.get().mNewsDetailBean = bean;
        StartNews.service.get().DownLoadNewsFile();
        StartNews.settle(300);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "escape.mp3").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "escape").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing path, so the loop is skipped; children
        // are deleted first because File.delete removes only empty folders.
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }
}
