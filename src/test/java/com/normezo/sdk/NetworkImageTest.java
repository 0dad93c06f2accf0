/*
 * Serves images from a local HttpServer and loads them into NormeZoNetworkImageView, checking the
 * drawable, the fade-in animation, the shared cache and the main looper's queue. Only /logo.png is
 * found, any other path gets a 404 with no body, and served counts the hits on the image.
 * waitForImage idles the main looper on every poll, so responses delivered there can run while
 * SdkTestSupport.waitFor waits for a drawable.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 20: NormeZoNetworkImageView.loadUrl loads through the SDK's shared image loader and fades
 * the image in, or shows the error image when the load fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NetworkImageTest {

	/** A 1x1 PNG. */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	private HttpServer images;

	private final AtomicInteger served = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which url reads back from the server's address.
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/logo.png");
				if (found) {
					served.incrementAndGet();
				}
				// A length of -1 tells sendResponseHeaders there is no body, so the 404 reply is
				// empty; closing the stream ends the exchange in both cases.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? PNG.length : -1);
				OutputStream out = exchange.getResponseBody();
				out.write(found ? PNG : new byte[0]);
				out.close();
			}
		});
		images.start();
	}

	@After
	public void tearDown() throws Exception {
		images.stop(0);
		SdkTestSupport.reset();
	}

	private NormeZoNetworkImageView load(String path, int errorRes) {
		// not in a window: the size is left to the image
		NormeZoNetworkImageView view = new NormeZoNetworkImageView(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// errorRes is the drawable the view must show when the load fails.
		view.loadUrl(url(path), errorRes);
		return view;
	}

	private String url(String path) {
		return "http://127.0.0.1:" + images.getAddress().getPort() + path;
	}

	private static void waitForImage(final NormeZoNetworkImageView view) throws Exception {
		SdkTestSupport.waitFor("the image", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll advances the main looper by 100 ms, letting responses posted there run
				// before the drawable is checked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return view.getDrawable() != null;
			}
		});
	}

	@Test
	public void loadUrlShowsTheImageAndFadesItIn() throws Exception {
		NormeZoNetworkImageView view = load("/logo.png", android.R.drawable.ic_delete);
		waitForImage(view);
		// The drawable came from the downloaded bitmap, not from the ic_delete error resource.
		assertNotEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
		// faded in: a 150 ms animation ran on the bitmap
		assertEquals(150, shadowOf(view).getAnimations().get(0).getDuration());

		// a second view of the same image is served from the shared loader's cache
		NormeZoNetworkImageView again = load("/logo.png", android.R.drawable.ic_delete);
		// The second view gets the very same Bitmap object while served stays at 1, so no second
		// request reached the server.
		waitForImage(again);
		assertSame(((BitmapDrawable) view.getDrawable()).getBitmap(), ((BitmapDrawable) again.getDrawable()).getBitmap());
		assertEquals(1, served.get());
	}

	@Test
	public void failedLoadShowsTheErrorImage() throws Exception {
		NormeZoNetworkImageView view = load("/missing.png", android.R.drawable.ic_delete);
		// A 404 still leaves a drawable, and it is the ic_delete error resource.
		waitForImage(view);
		assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void viewsWithoutUrlLetTheMainThreadRest() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NormeZoNetworkImageView early = new NormeZoNetworkImageView(activity);
		NormeZoNetworkImageView empty = new NormeZoNetworkImageView(activity);
		LinearLayout layout = new LinearLayout(activity);
		// Fixed 10 by 10 sizes give these views a real size once laid out; early has no URL yet,
		// and empty is given an empty one.
		layout.addView(early, new LayoutParams(10, 10));
		layout.addView(empty, new LayoutParams(10, 10));
		activity.setContentView(layout);
		empty.loadUrl("", android.R.drawable.ic_delete);

		// a few frames' work, then nothing more is scheduled
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs at most 200 main-thread tasks and stops as soon as getNextScheduledTaskTime returns
		// zero, meaning nothing is pending; reaching zero shows that the views without a URL leave
		// no recurring work behind.
		for (int i = 0; i < 200 && !looper.getNextScheduledTaskTime().isZero(); i++) {
			looper.runOneTask();
		}
		assertTrue(looper.getNextScheduledTaskTime().isZero());

		// A URL set after layout must still start the load, so early has to show the image.
		early.loadUrl(url("/logo.png"), android.R.drawable.ic_delete);
		waitForImage(early);
	}
}
