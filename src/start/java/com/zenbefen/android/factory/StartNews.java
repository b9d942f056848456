/*
 * Drives the news page under Robolectric and also supplies the helpers the other tests call. The
 * static page and service controllers hold the one open page and its read service from open until
 * close, so tests reach both through them. settle is the only way time moves: it idles the main
 * looper in real-time slices, either for a span or until a condition holds. tap, report and
 * windows walk the window list newest first, so a dialog or overlay is searched before the page
 * under it.
 */
package com.zenbefen.android.factory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.NewsHistoryBean;
import com.zenbefen.android.factory.bean.NewsMp3Bean;
import com.zenbefen.android.factory.services.ReadNewsService;
import com.zenbefen.android.factory.services.ReadNewsStyleOneService;
import com.zenbefen.android.factory.services.ReadNewsStyleTwoService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.library.RequestUtil;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's start on this machine (mvn -q test -Dtest=StartNews -Dsign=news -Did=101): starts the
 * stubs/ news server, saves its columns' audio lists as the app's column pages do, and opens
 * NewsDetailStyle5Activity in Robolectric with the given sign and id, the read service handed
 * over on bindService as Android does. It prints what the page shows, then taps each of
 * -Dtaps="a b ..." in turn, as a user would, and prints what follows. A tap names a view by its
 * id name (news_bottom_pop_more), a menu by its id (6), or a shown text (下载视频).
 */
@RunWith(RobolectricTestRunner.class)
public class StartNews {

    /**
     * Set by open and cleared by close; report reads it, so report needs an open page.
     */
    public static ActivityController<NewsDetailStyle5Activity> page;
    /**
     * Created in open before the page, so the page's bindService finds this service's binder.
     */
    public static ServiceController<? extends ReadNewsService> service;
    /**
     * Count of speech log lines already printed; ShadowLog keeps every line, so report prints only
     * those past this index.
     */
    private static int speechLines;
    /**
     * The last toast printed, compared by identity so a toast is printed once even across several
     * reports.
     */
    private static Object lastToast;
    /**
     * Starts at 100, so report prints a text size only after the page changes its zoom.
     */
    private static int textZoom = 100;

    @Test
    public void start() throws Exception {
        // The server comes first, because saveAudioLists reads its lists and the page fetches its
        // news from it.
        NewsServer.start();
        saveAudioLists();
        open(System.getProperty("sign", "news"), System.getProperty("id"));
        settle(Long.getLong("settle.ms", 1500));
        NewsDetailStyle5Activity activity = page.get();
        // An empty string when the web view has been given no data, so the print below still runs.
        String html = shadowOf(activity.mWebView).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data;
        // The greedy style pattern drops everything from the first <style to the last </style>,
        // then tags become spaces and whitespace collapses:
        // <style>p{}</style><h1>Title</h1><p>Body</p> prints as "Title Body".
        System.out.println("page: " + html.replaceAll("(?s)<style.*</style>", "").replaceAll("<[^>]+>", " ")
                .replaceAll("\\s+", " ").trim());
        System.out.println("comment count: " + ((TextView) activity.findViewById(R.id.comment_num)).getText());
        List<Integer> menus = new ArrayList<>();
        // Only leaf views with an id are listed, so the back text gives -2 and each plain menu
        // view gives its menu id.
        collectIds(activity.actionBar, menus);
        System.out.println("action bar menus: " + menus);
        report();
        // With no taps, trim and split give one empty entry, which the check below skips.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (!tap.isEmpty()) {
                System.out.println("> tap " + tap + (tap(tap) ? "" : ": nothing shown has it"));
                // Each tap is followed by a settle, so replies and posted work show up in the
                // report that follows.
                settle(Long.getLong("settle.ms", 1500));
                report();
            }
        }
        close();
    }

    /** Saves each column's audio list from the news server, as the column pages do. */
    public static void saveAudioLists() throws Exception {
        // One history row is saved per column, holding that column's name and its audio list.
        for (Map.Entry<String, String> column : NewsServer.audioLists().entrySet()) {
            NewsHistoryBean bean = new NewsHistoryBean();
            bean.setColumnname(column.getKey());
            bean.setAudio_list(column.getValue());
            Util.getFinalDb().save(bean);
        }
    }

    /** Opens the page; bindService gets the read service of the configured style. */
    public static NewsDetailStyle5Activity open(String sign, String id) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the page is built, so the page's create step runs with the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The readNewsStyle setting, "2" when unset, picks the service: 1 gives
        // ReadNewsStyleTwoService and any other value ReadNewsStyleOneService, so the default
        // gives ReadNewsStyleOneService.
        Class<? extends ReadNewsService> style = ConvertUtils.toInt(ConfigureUtils.getMultiValue(
                ConfigureUtils.config_map, "attrs/readNewsStyle", "2")) == 1
                ? ReadNewsStyleTwoService.class : ReadNewsStyleOneService.class;
        Intent bind = new Intent(app, style).putExtra("sign", sign);
        // The service is created but not bound here; its onBind result is registered on the shadow
        // application so the page's bindService gets that binder for this intent.
        service = Robolectric.buildService(style, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, style),
                service.get().onBind(bind));
        // setup runs create, start, post-create, resume and visible, so the page is on screen when
        // open returns.
        page = Robolectric.buildActivity(NewsDetailStyle5Activity.class,
                new Intent(app, NewsDetailStyle5Activity.class).putExtra("sign", sign).putExtra("id", id)).setup();
        return page.get();
    }

    public static void close() {
        if (page != null) {
            // Cancels what RequestUtil holds for the page and for the service, then takes the page
            // through pause, stop and destroy before destroying the service.
            RequestUtil.cancel(page.get());
            RequestUtil.cancel(service.get());
            page.pause().stop().destroy();
            service.destroy();
            // Only page is cleared, so a second close does nothing, and service keeps the
            // destroyed controller until the next open replaces it.
            page = null;
        }
    }

    /** Runs the main looper for the given real time, then lets a second of app time pass. */
    public static void settle(long millis) throws InterruptedException {
        // Idling in 20 ms real-time slices lets work on other threads, such as server replies and
        // file writes, post back to the main looper; idleFor then runs anything scheduled up to
        // one second of app time ahead, and settle(0) does only that last step.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean settle(BooleanSupplier condition) throws InterruptedException {
        // The ten seconds are real time, measured from the call.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that already holds returns true at
        // once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    /** Every window on the screen, the newest first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            // mViews is WindowManagerGlobal's private list of the root view of each attached
            // window, in the order they were added; the copy is reversed so the newest window,
            // such as a dialog over the page, comes first.
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> windows = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
            Collections.reverse(windows);
            return windows;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the first shown view that the tap names; false when there is none. */
    public static boolean tap(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // A name of digits with an optional minus is taken as a view id directly, so "-2" is the
        // back button and "6" a menu; any other name is looked up as an id resource, and one with
        // no such resource gets 0 and is matched as shown text, as "下载视频" is.
        int id = name.matches("-?\\d+") ? Integer.parseInt(name)
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View window : windows()) {
            View view = id != 0 ? window.findViewById(id) : findText(window, name);
            // Hidden views are skipped and only the first shown match is clicked, so a view in the
            // newest window wins over one with the same id in the page.
            if (view != null && view.isShown()) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private static View findText(View view, String text) {
        // Needs an exact match of the whole text; contentEquals also compares styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth first in child order; the instanceof test ends the loop at once for views that are
        // not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectIds(View view, List<Integer> ids) {
        // Groups are not listed, only their leaf views that carry an id.
        if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            ids.add(view.getId());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectIds(((ViewGroup) view).getChildAt(i), ids);
        }
    }

    /** Prints each window's shown texts and icons, the latest toast, started screens, speech and saved files. */
    private static void report() {
        for (View window : windows()) {
            // Windows that are not shown are skipped, so a dismissed dialog's views are not
            // printed.
            if (window.isShown()) {
                StringBuilder shown = new StringBuilder();
                describe(window, shown);
                System.out.println("  window:" + shown);
            }
        }
        if (page.get().isFinishing()) {
            System.out.println("  page: closed");
        }
        if (page.get().mWebView.getSettings().getTextZoom() != textZoom) {
            textZoom = page.get().mWebView.getSettings().getTextZoom();
            System.out.println("  page text size: " + textZoom + "%");
        }
        // Identity comparison, so a new toast with the same text is still printed.
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // getNextStartedActivity removes each intent as it is read, so every started screen is
        // printed once across reports.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // When the started intent carries another intent in EXTRA_INTENT, as a chooser does,
            // the inner intent is printed too.
            Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  started: " + Uri.decode(started.toUri(0))
                    + (shared == null ? "" : " sharing " + Uri.decode(shared.toUri(0))));
            // Intents without a component are only printed; only those naming a class are opened.
            if (started.getComponent() != null) {
                launch(started);
            }
        }
        // Messages logged under this tag are shown as the speech engine's output.
        List<ShadowLog.LogItem> speech = ShadowLog.getLogsForTag("SpeechSynthesizer");
        // speechLines carries over between reports, so each line appears once.
        for (; speechLines < speech.size(); speechLines++) {
            System.out.println("  speech engine: " + speech.get(speechLines).msg);
        }
        // The where clause "1=1" matches every saved row.
        for (NewsMp3Bean row : Util.getFinalDb().findAllByWhere(NewsMp3Bean.class, "1=1")) {
            File file = new File(row.getPath(), row.getTitle() + ".mp3");
            // A row whose file is not on disk prints as missing rather than with a size.
            System.out.println("  saved mp3: " + file + (file.isFile() ? " (" + file.length() + " bytes)" : " (missing)"));
        }
        // Prints whether the speech pack folder exists at the root of external storage.
        System.out.println("  speech pack folder: " + new File(Environment.getExternalStorageDirectory(),
                "offline_femal+male").isDirectory());
    }

    /** Opens one of the app's own screens that was started, as Android would. */
    private static void launch(Intent intent) {
        try {
            // Builds the named activity with the same intent and runs it up to visible; a class
            // name that does not resolve ends in IllegalStateException.
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void describe(View view, StringBuilder shown) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // Drawables not created from a resource give 0 and print as <image>; a resource one
            // prints its entry name, such as <sharestyle5_collection_selected>.
            int res = shadowOf(drawable).getCreatedFromResId();
            shown.append(" <").append(res > 0 ? view.getResources().getResourceEntryName(res) : "image").append('>');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
