/*
 * Robolectric tests that start the launcher activity through its launch intent and check its
 * WebView: the page it loads and its settings, the progress bar during loading, link handling, the
 * bundled error page, the custom alert dialog, back-button handling, and the declared C2D
 * permission. JUnit creates a new instance for each test, so the field initializers build a fresh
 * activity every time. The tests call the stored WebViewClient and WebChromeClient callbacks
 * directly through the shadow instead of loading real pages.
 */
package ru.telmenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static final String URL = "https://game.example/telmenix/";
    /**
     * The fields below depend on each other in declaration order: the package manager supplies the
     * launch intent, which starts the activity, which holds the WebView.
     */
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    private final Intent launch = pm.getLaunchIntentForPackage("ru.telmenix");
    /**
     * setup() runs the activity through create, start and resume, so the initial page load has
     * already been requested when the tests run.
     */
    private final GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
    private final WebView web = activity.findViewById(R.id.game);

    @Test
    public void launcherOpensGamePage() {
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
    }

    @Test
    public void progressBarShowsWhileLoading() {
        View bar = activity.findViewById(R.id.progress_bar);
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void linksStayInApp() {
        // A false return means the WebView handles the link itself instead of handing it to
        // another app.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://a.example/"));
    }

    @Test
    public void failedLoadLandsOnBundledErrorPage() throws Exception {
        // The failing URL is the game page itself, so the client is expected to replace it with
        // the local error page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", URL);
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        // This throws if error.html is missing from the assets, so the test fails unless the page
        // really exists.
        activity.getAssets().open("error.html").close();
    }

    @Test
    public void alertShowsOwnDialog() {
        JsResult result = new JsResult(r -> {});
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, URL, "page", result));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("VSE!", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Running the main looper lets the dialog's queued dismiss handling run before the
        // JsResult is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(result.getResult());
    }

    @Test
    public void backGoesBackThenClosesOnSecondPress() {
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("Жми еще раз!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The third press comes right after the toast, so the activity should now be finishing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declaresAndUsesC2dPermission() throws Exception {
        PackageInfo info = pm.getPackageInfo("ru.telmenix", PackageManager.GET_PERMISSIONS);
        // Index 0 assumes the C2D permission is the first one the manifest declares.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }
}
