/*
 * Hosts one WebView that loads a remote game page and shows a progress bar instead of the page
 * while a load runs. GameBrowser switches between the two on page start and finish, and sends load
 * errors to a bundled asset page. GameChrome answers JavaScript alerts with a native dialog. Back
 * presses walk the WebView history first, then need a repeat within two seconds to leave.
 */
package ru.telmenix;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class GameActivity extends AppCompatActivity {

    private WebView gameView;
    private ProgressBar pb;
    /**
     * Time in milliseconds of the last back press that showed the toast. Starting at 0 means the
     * first press can never exit, since 0 + 2000 is far below the current clock.
     */
    private long lastBackPress = 0;

    /**
     * showPB and hidePB keep exactly one of the spinner and the page visible. Only GameBrowser's
     * page start and finish callbacks call them.
     */
    private void showPB() {
        pb.setVisibility(View.VISIBLE);
        gameView.setVisibility(View.GONE);
    }

    private void hidePB() {
        pb.setVisibility(View.GONE);
        gameView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        gameView = findViewById(R.id.game);
        pb = findViewById(R.id.progress_bar);

        gameView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        gameView.getSettings().setJavaScriptEnabled(true);
        gameView.getSettings().setDatabaseEnabled(true);
        gameView.getSettings().setDomStorageEnabled(true);
        gameView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
        gameView.getSettings().setAllowFileAccess(false);
        gameView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        gameView.getSettings().setAppCacheEnabled(true);
        gameView.getSettings().setAllowFileAccessFromFileURLs(false);
        gameView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        gameView.getSettings().setPluginState(WebSettings.PluginState.ON);

        gameView.setWebViewClient(new GameBrowser());
        gameView.setWebChromeClient(new GameChrome());
        gameView.loadUrl("https://game.example/telmenix/");

    }

    @Override
    public void onBackPressed() {
        // History takes precedence: the exit check runs only once the WebView has no page to go
        // back to.
        if(gameView.canGoBack()){
            gameView.goBack();
        } else {
            // A second back press within two seconds closes the activity.
            if (lastBackPress + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(getBaseContext(), "Жми еще раз!", Toast.LENGTH_SHORT).show();
                // This starts the two-second window: a press at t=10000 lets a second press before
                // t=12000 close the activity.
                lastBackPress = System.currentTimeMillis();
            }
        }

    }

    private class GameBrowser extends  WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hidePB();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false keeps every link loading inside this WebView rather than handing it
            // to another app.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failed load is stopped before the local page loads. That load fires its own
            // start and finish callbacks, so the progress bar shows and hides again.
            view.stopLoading();
            view.loadUrl(String.format("file:///android_asset/error.html", Uri.encode(String.valueOf(errorCode)), Uri.encode(description), Uri.encode(failingUrl)));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showPB();
        }
    }

    private class GameChrome extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(GameActivity.this);
            // result.confirm() runs only on dismiss, so page script waits in alert() until the
            // user closes the dialog. Returning true marks the alert as handled here.
            dialog.setMessage("VSE!").setOnDismissListener(d -> result.confirm()).create().show();
            return true;
        }
    }
}
