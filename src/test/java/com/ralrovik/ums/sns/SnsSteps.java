package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrovik.server.BackEnd;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.InnerBrowserActivity;
import com.ralrovik.ums.contact.ui.AddNewServiceActivity;
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.shadows.ShadowActivity;

/** Steps the SNS tests share: the more tab, a row tapped by its text, a network bound on its sign-in page. */
public final class SnsSteps {
    private SnsSteps() {
    }

    /** Logs the account in on the login screen: the main screen, once the login flow took the networks up. */
    static MainFrameActivity login(BackEnd be, String msisdn, String... networks) throws Exception {
        MainFrameActivity main = AppRun.login(be, msisdn, "secret1");
        AppRun.until(() -> SNSManager.getInstence().getSNSService().containsAll(Arrays.asList(networks)), 30000);
        return main;
    }

    /** Taps the side menu's entry of that type on the messages tab: the screen it shows there. */
    static Activity menu(MainFrameActivity main, String type) throws Exception {
        MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
        ListView menu = mix.getMixMenuListView();
        AppRun.until(() -> menuRow(main, type) >= 0, 15000);
        menu.performItemClick(null, menuRow(main, type) + menu.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return mix.getLocalActivityManager().getCurrentActivity();
    }

    /** The row of the side menu's entry of that type (not a group header), or -1. */
    static int menuRow(MainFrameActivity main, String type) {
        MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
        ListAdapter items = mix.getMixMenuListView().getAdapter();
        for (int i = 0; items != null && i < items.getCount(); i++) {
            MenuItemInfo item = (MenuItemInfo) items.getItem(i);
            if (type.equals(item.getMenuType()) && item.getMenuTitle() == null) return i;
        }
        return -1;
    }

    /** Taps the feed with that text on the feed list: the screen it opens. */
    static Activity openFeed(Activity feeds, String text) throws Exception {
        ListView list = (ListView) feeds.findViewById(R.id.sns_feeds_lstview);
        AppRun.until(() -> AppRun.screen(feeds).contains(text), 15000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object feed = list.getAdapter().getItem(i);
            if (feed instanceof com.ralrovik.ums.utils.transport.sns.model.Activity
                    && text.equals(((com.ralrovik.ums.utils.transport.sns.model.Activity) feed).getMessage())) {
                list.performItemClick(null, i, 0);
                return AppRun.follow(feeds, 15000);
            }
        }
        throw new AssertionError("no feed " + text);
    }

    /** On a feed's detail screen: the first page of 20 comments, then its "more" shown and tapped for the 21st. */
    static void moreComments(Activity detail) throws Exception {
        final ListView comments = (ListView) detail.findViewById(R.id.sns_comment_lstview);
        AppRun.until(() -> comments.getAdapter().getCount() - comments.getHeaderViewsCount() >= 20, 15000);
        final View more = detail.findViewById(R.id.sns_comment_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AppRun.until(() -> comments.getAdapter().getCount() - comments.getHeaderViewsCount() >= 21, 15000);
    }

    /**
     * More tab, add account, the network's row (by its title): the in-app browser opens the network's sign-in page,
     * where the person enters a name and sends the form; the browser follows the page to its callback and hands its
     * result back to the add screen, which is returned.
     */
    static AddNewServiceActivity bind(MainFrameActivity main, String title, String name) throws Exception {
        SettingsActivity more = AppRun.moreTab(main);
        more.findViewById(R.id.addLayout).performClick();
        final AddNewServiceActivity add = (AddNewServiceActivity) AppRun.follow(more, 15000);
        AppRun.until(() -> AppRun.screen(add).contains(title), 15000);
        AppRun.tap(add, title);
        final ShadowActivity.IntentForResult[] open = new ShadowActivity.IntentForResult[1];
        AppRun.until(() -> (open[0] = shadowOf(add).getNextStartedActivityForResult()) != null, 15000);
        final InnerBrowserActivity browser = AppRun.launch(InnerBrowserActivity.class, open[0].intent);
        WebView page = (WebView) browser.findViewById(R.id.inner_browser_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        HttpURLConnection form = (HttpURLConnection) new URL(url.substring(0, url.indexOf('?'))).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream os = form.getOutputStream()) {
            os.write(("ticket=" + url.replaceAll(".*ticket=([^&]*).*", "$1") + "&name=" + URLEncoder.encode(name, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (form.getResponseCode() != 302) throw new AssertionError("sign-in answered " + form.getResponseCode());
        // the browser goes where the page leads it, its page callbacks running as on a device
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(form.getHeaderField("Location"));
        AppRun.until(browser::isFinishing, 15000);
        shadowOf(add).receiveResult(open[0].intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        return add;
    }
}
