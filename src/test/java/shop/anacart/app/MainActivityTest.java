/*
 * Robolectric tests that launch MainActivity and check what it has set up once it is shown: the
 * bridge's WebView loads the local storefront with caching off, the system bars are dark, and a
 * brand overlay appears and then removes itself. Each test gets a fresh activity from the Before
 * method, which first registers a WebView package. The class-level service worker shadow applies
 * to every test, and one test adds a shadow that makes WebView construction throw.
 */
package shop.anacart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {
  private MainActivity activity;

  @Before
  public void startApp() {
    // Stands for the device's WebView package, whose version Capacitor checks.
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "120.0";
    ShadowWebView.setCurrentWebViewPackage(webView);
    // setupActivity runs create, start and resume, so each test sees the activity's state after it
    // is shown.
    activity = Robolectric.setupActivity(MainActivity.class);
  }

  @Test
  public void launchLoadsTheStorefront() {
    // getLastLoadedUrl reports the most recent URL given to loadUrl, so this proves the bridge's
    // first load.
    assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
  }

  @Test
  public void systemBarsAreDark() {
    assertEquals(Color.rgb(13, 21, 38), activity.getWindow().getStatusBarColor());
    assertEquals(Color.rgb(9, 13, 26), activity.getWindow().getNavigationBarColor());
  }

  @Test
  public void storefrontIsNotCached() {
    WebView webView = activity.getBridge().getWebView();

    assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
    assertTrue(shadowOf(webView).wasClearCacheCalled());
    // clearCache must have been called with false, so only the in-memory cache is cleared.
    assertFalse(shadowOf(webView).didClearCacheIncludeDiskFiles());
  }

  @Test
  public void brandLaunchShowsTheEmblemThenLeaves() {
    // The overlay is expected as the second child of the content frame, stacked above the first.
    ViewGroup overlay = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    ImageView emblem = (ImageView) overlay.getChildAt(0);

    assertEquals(Color.rgb(13, 21, 38), ((ColorDrawable) overlay.getBackground()).getColor());
    assertEquals("Ana Cart", emblem.getContentDescription());
    assertEquals(R.drawable.ana_cart_emblem, shadowOf(emblem.getDrawable()).getCreatedFromResId());
    // The width is in pixels, 164 dp times density: at density 1.0 it is 164, at 2.0 it is 328.
    assertEquals((int) (164 * activity.getResources().getDisplayMetrics().density), emblem.getLayoutParams().width);
    // Showing the activity ran the entrance; the overlay stays until it has faded.
    assertEquals(1f, emblem.getAlpha(), 0f);
    // Advancing the main looper one second lets the fade finish, and a null parent proves the
    // overlay removed itself.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertNull(overlay.getParent());
  }

  @Test
  @Config(shadows = ShadowMissingWebView.class)
  public void withoutWebViewTheBarsAndBrandLaunchStillRun() {
    // A null bridge shows the WebView failure, while two content children show the overlay was
    // still added.
    assertNull(activity.getBridge());
    assertEquals(Color.rgb(13, 21, 38), activity.getWindow().getStatusBarColor());
    assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
  }

  /** Stands for the device's service worker support, which Robolectric's WebView lacks. */
  @Implements(ServiceWorkerController.class)
  public static class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
      return new ServiceWorkerController() {
        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
          // Null settings and a no-op client let startup's service worker calls run without real
          // support.
          return null;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient client) {}
      };
    }
  }

  /** Stands for a device without a WebView: creating one fails. */
  @Implements(WebView.class)
  public static class ShadowMissingWebView extends ShadowWebView {
    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs) {
      // Throwing here makes every WebView construction fail in the test that uses this shadow.
      throw new RuntimeException("No WebView");
    }
  }
}
