/*
 * Tests CustomizableWebView on a FluffyDiver activity started with UnPackUpdate 0. They cover
 * layout params following the background image and the scale, a button's normal and pressed
 * images, and scrolling white text. They also cover images, pages that follow links in place, and
 * HTML text. The upload path is checked too: the page's chrome client starts a request-code-1
 * picker, and FluffyDiver.onActivityResult hands the chosen Uri to the callback. Children are
 * fetched by index in the order they were added, so each assertion depends on the calls made
 * before it.
 */
package com.jalbevel.fluffydiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;

/** Jobs 8 and 9: a notice panel on the game screen, and an image upload from its web page. */
@RunWith(RobolectricTestRunner.class)
public class CustomizableWebViewTest {
	/**
	 * Two system drawables of different intrinsic sizes, so the normal and pressed states can be
	 * told apart by width.
	 */
	private static final int BIG = android.R.drawable.star_big_on;
	private static final int SMALL = android.R.drawable.star_on;
	private FluffyDiver game;
	private CustomizableWebView panel;

	@Before
	public void startGame() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FluffyDiver.class).putExtra("UnPackUpdate", 0);
		game = Robolectric.buildActivity(FluffyDiver.class, intent).setup().get();
		// A fresh panel for each test, not attached to the activity until a test adds it.
		panel = new CustomizableWebView(game);
	}

	private Drawable image(int id) {
		return game.getResources().getDrawable(id);
	}

	private static FrameLayout.LayoutParams params(View view) {
		return (FrameLayout.LayoutParams) view.getLayoutParams();
	}

	private WebView webPage() {
		panel.SetWebView("https://example.com/notice", 300, 200, Gravity.CENTER, 0, 0, 0, 0);
		// The page is always the most recently added child.
		return (WebView) panel.getChildAt(panel.getChildCount() - 1);
	}

	@Test
	public void panelIsSizedFromItsBackgroundAndScalesWithItsChildren() {
		panel.SetScale(2f, 2f);
		panel.Resize(400, 300);
		// With no background set the panel has no layout params, so these scale and resize calls
		// have nothing to change yet.
		assertNull(panel.getLayoutParams());

		int width = image(BIG).getIntrinsicWidth();
		int height = image(BIG).getIntrinsicHeight();
		panel.SetBackGround(BIG, Gravity.CENTER, 10, 20, 0, 0);
		// Attaches the panel with the params SetBackGround just created from the image's size.
		game.addContentView(panel, panel.getLayoutParams());
		assertEquals(width, params(panel).width);
		// The width stays the image's own width despite the earlier SetScale(2, 2). The fourth
		// argument becomes the top margin unscaled.
		assertEquals(20, params(panel).topMargin);

		Button button = panel.AddButton(BIG, SMALL, Gravity.LEFT, 10, 20, 0, 0);
		panel.SetScale(2f, 0.5f);
		// Scale (2, 0.5) doubles widths and halves heights, margins included: the button's left 10
		// becomes 20 and its top 20 becomes 10.
		assertEquals(width * 2, params(panel).width);
		assertEquals(height / 2, params(panel).height);
		assertEquals(width * 2, params(button).width);
		assertEquals(20, params(button).leftMargin);
		assertEquals(10, params(button).topMargin);

		panel.SetBackGround(BIG, Gravity.CENTER, 0, 0, 0, 0);
		// Setting the background again keeps the current x scale, so the width stays doubled.
		assertEquals(width * 2, params(panel).width);
		panel.Resize(400, 300);
		// Resize(400, 300) under scale (2, 0.5) gives 800 by 150.
		assertEquals(800, params(panel).width);
		assertEquals(150, params(panel).height);
	}

	@Test
	public void panelShowsButtonsTextImagesAndPages() {
		Button button = panel.AddButton(BIG, SMALL, Gravity.LEFT, 0, 0, 0, 0);
		int normal = image(BIG).getIntrinsicWidth();
		int pressed = image(SMALL).getIntrinsicWidth();
		assertNotEquals(normal, pressed);
		// getCurrent() returns the state-list drawable chosen for the button's present state.
		assertEquals(normal, button.getBackground().getCurrent().getIntrinsicWidth());
		button.setPressed(true);
		assertEquals(pressed, button.getBackground().getCurrent().getIntrinsicWidth());

		panel.SetTextView("Event notice", 300, 100, Gravity.TOP, 0, 0, 0, 0);
		// The text sits inside a ScrollView, which is the panel's second child, after the button.
		TextView text = (TextView) ((ScrollView) panel.getChildAt(1)).getChildAt(0);
		assertEquals("Event notice", text.getText().toString());
		assertEquals(Color.WHITE, text.getCurrentTextColor());

		panel.AddImage(SMALL, Gravity.LEFT, 0, 0, 0, 0);
		// An image child takes its drawable's intrinsic width.
		assertEquals(pressed, params(panel.getChildAt(2)).width);

		WebView page = webPage();
		assertEquals("https://example.com/notice", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		// True means the client loaded the link into the same WebView itself, which the last
		// loaded URL confirms.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/next"));
		assertEquals("https://example.com/next", shadowOf(page).getLastLoadedUrl());

		panel.SetWebViewWithHtmlText("<b>Notice</b>", 300, 200, Gravity.CENTER, 0, 0, 0, 0);
		// Index 4 follows the button, scroll view, image and page added before it.
		WebView html = (WebView) panel.getChildAt(4);
		assertEquals("<b>Notice</b>", shadowOf(html).getLastLoadDataWithBaseURL().data);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pageAsksForAnImageAndGetsTheChosenFile() throws Exception {
		Object chrome = shadowOf(webPage()).getWebChromeClient();
		// The method is looked up by reflection on the client's runtime class and made accessible
		// before being invoked.
		Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		openFileChooser.setAccessible(true);
		final Uri[] received = new Uri[1];
		ValueCallback<Uri> callback = value -> received[0] = value;
		Uri chosen = Uri.parse("content://media/external/images/media/7");

		openFileChooser.invoke(chrome, callback, "*/*");
		IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
		assertEquals("image/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// receiveResult goes through FluffyDiver.onActivityResult, which delivers the Uri and
		// clears mUploadMessage.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		assertSame(chosen, received[0]);
		assertNull(game.mUploadMessage);

		openFileChooser.invoke(chrome, callback, "image/*");
		request = shadowOf(game).getNextStartedActivityForResult();
		// A canceled pick without data still calls back, with null, overwriting the previous Uri.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
	}
}
