/*
 * Extends the Capacitor bridge activity so that, once the bridge exists, it darkens the system
 * bars, makes the web view load without cache, and lays a timed brand splash over the page. The
 * splash runs on fixed delays: the emblem grows in over 1050 ms, exits from 1120 ms, and the whole
 * overlay fades from 1600 ms and removes itself at 1900 ms.
 */
package shop.anacart.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must run first, because the bridge and its web view are created here and
    // configureLiveStorefront reads them.
    super.onCreate(savedInstanceState);
    configureSystemBars();
    configureLiveStorefront();
    showBrandLaunch();
  }

  private void configureSystemBars() {
    WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
    getWindow().setStatusBarColor(Color.rgb(13, 21, 38));
    getWindow().setNavigationBarColor(Color.rgb(9, 13, 26));

    WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(
      getWindow(),
      getWindow().getDecorView()
    );
    // False asks for light icons, which stay readable on the dark bar colours set above.
    insetsController.setAppearanceLightStatusBars(false);
    insetsController.setAppearanceLightNavigationBars(false);
  }

  private void configureLiveStorefront() {
    if (getBridge() == null) {
      return;
    }

    WebView webView = getBridge().getWebView();
    if (webView == null) {
      return;
    }

    WebSettings settings = webView.getSettings();
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setDomStorageEnabled(true);
    // Passing false clears only the in-memory cache and leaves disk files alone, while
    // LOAD_NO_CACHE keeps later loads off the cache.
    webView.clearCache(false);
  }

  private void showBrandLaunch() {
    FrameLayout contentLayout = findViewById(android.R.id.content);
    if (contentLayout == null) {
      return;
    }

    FrameLayout brandLayout = new FrameLayout(this);
    brandLayout.setBackgroundColor(Color.rgb(13, 21, 38));

    ImageView emblem = new ImageView(this);
    emblem.setImageResource(R.drawable.ana_cart_emblem);
    emblem.setContentDescription(getString(R.string.app_name));
    emblem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    // Converts 164 dp to pixels, truncated by the cast; at density 2.0 the emblem box is 328 px
    // square.
    int size = (int) (164 * getResources().getDisplayMetrics().density);
    FrameLayout.LayoutParams emblemParams = new FrameLayout.LayoutParams(
      size,
      size,
      Gravity.CENTER
    );
    brandLayout.addView(emblem, emblemParams);
    // Added last to the content frame, so it draws above the web view.
    contentLayout.addView(brandLayout, new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ));

    float density = getResources().getDisplayMetrics().density;
    emblem.setScaleX(0.54f);
    emblem.setScaleY(0.54f);
    emblem.setTranslationY(34 * density);
    emblem.setAlpha(0f);

    emblem.animate()
      .scaleX(1.08f)
      .scaleY(1.08f)
      .translationY(0f)
      .alpha(1f)
      .setDuration(1050)
      .setInterpolator(new DecelerateInterpolator())
      .start();

    // Starts 70 ms after the 1050 ms entrance ends, lifting the emblem 56 dp as it fades over 620
    // ms.
    brandLayout.postDelayed(() -> emblem.animate()
      .scaleX(0.92f)
      .scaleY(0.92f)
      .translationY(-56 * density)
      .alpha(0f)
      .setDuration(620)
      .setInterpolator(new DecelerateInterpolator())
      .start(), 1120);

    brandLayout.postDelayed(() -> brandLayout.animate()
      .alpha(0f)
      .setDuration(300)
      .withEndAction(() -> contentLayout.removeView(brandLayout))
      .start(), 1600);
  }
}
