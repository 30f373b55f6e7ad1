/*
 * Builds a scaled panel on a FrameLayout. Callers set a background image, then add buttons,
 * images, scrolling text and web views. Each child is placed by gravity and margins given in
 * unscaled units, and these are multiplied by the current X and Y scale factors. Image-based
 * children take their size from the drawable's pixel bounds, read without decoding the pixels.
 * SetScale rescales the panel and every existing child by dividing out the old factor and
 * multiplying by the new one. The context must be the FluffyDiver activity, because the
 * constructor casts it, and web file pickers report back through that activity.
 */
package com.jalbevel.fluffydiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CustomizableWebView extends FrameLayout
{
	private Activity m_OwnerActivity = null;
	private FluffyDiver mFluffyDiverActivity = null;
	/**
	 * Sizes and margins are multiplied by these factors when a child is created, and SetScale
	 * later rescales whatever was created before.
	 */
	private float m_fScaleX = 1.0f;
	private float m_fScaleY = 1.0f;
	public int m_noticeId = 0;
	public boolean m_isChecked = false;
	
	public CustomizableWebView(Context context)
	{
		super(context);
		m_OwnerActivity = (Activity)context;
		// Both casts throw ClassCastException unless the context is a FluffyDiver activity.
		mFluffyDiverActivity = (FluffyDiver)context;
	}
	
	/**
	 * Acts only once a background is set, so SetBackGround has to run first, since it is also what
	 * gives the panel its FrameLayout params. Example: a width of 300 at scale 1.0, rescaled to
	 * 1.5, becomes 300 / 1.0 * 1.5 = 450.
	 */
	public void SetScale(float fScaleX, float fScaleY)
	{
		if(getBackground() != null)
		{
			float fScaleOldX = m_fScaleX;
			float fScaleOldY = m_fScaleY;
			
			m_fScaleX = fScaleX;
			m_fScaleY = fScaleY;
			
			FrameLayout.LayoutParams lpRequestParams = (FrameLayout.LayoutParams)getLayoutParams();
			lpRequestParams.width = (int)(lpRequestParams.width / fScaleOldX * fScaleX);
			lpRequestParams.height = (int)(lpRequestParams.height / fScaleOldY * fScaleY);
			
			// The new factors are stored before this call because ResizeChildren reads them from
			// the fields and takes only the old ones as arguments.
			ResizeChildren(fScaleOldX, fScaleOldY);
		}
	}
	
	/**
	 * Sets the panel size from unscaled values, for example 400 wide at scale 1.5 becomes 600;
	 * like SetScale, it needs a background to be set.
	 */
	public void Resize(float fWidth, float fHeight)
	{
		if(getBackground() != null)
		{
			FrameLayout.LayoutParams lpRequestParams = (FrameLayout.LayoutParams)getLayoutParams();
			lpRequestParams.width = (int)(m_fScaleX * fWidth);
			lpRequestParams.height = (int)(m_fScaleY * fHeight);
		}
	}
	
	protected void ResizeChildren(float fScaleOldX, float fScaleOldY)
	{
		int nCount = getChildCount();
		if(nCount == 0)
		{
			return;
		}
		
		for(int ii = 0; ii < nCount; ii++)
		{
			View view = getChildAt(ii);
			FrameLayout.LayoutParams lpParams = (FrameLayout.LayoutParams)view.getLayoutParams();
			// The int casts truncate, so repeated rescaling can drift: 101 at 1.0 becomes 75 at
			// 0.75 and then 100 back at 1.0.
			lpParams.width = (int)(lpParams.width / fScaleOldX * m_fScaleX);
			lpParams.height = (int)(lpParams.height / fScaleOldY * m_fScaleY);
			lpParams.setMargins
			(
				(int)(lpParams.leftMargin/ fScaleOldX * m_fScaleX),
				(int)(lpParams.topMargin / fScaleOldY * m_fScaleY),
				(int)(lpParams.rightMargin / fScaleOldX * m_fScaleX),
				(int)(lpParams.bottomMargin / fScaleOldY * m_fScaleY)
			);
		}		
	}
	
	
	/**
	 * Sizes the panel to the image scaled, for example a 200x100 image at scale 1.5 gives 300x150,
	 * and offsets it by scaled margins.
	 */
	public void SetBackGround(int nBackgroundId, int nGravity, int nLeft, int nTop, int nRight, int nBottom)
	{	    
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    // With inJustDecodeBounds, decodeResource only fills outWidth and outHeight and allocates
	    // no bitmap.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(m_OwnerActivity.getResources(), nBackgroundId, options);
	    
	    FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams((int)(options.outWidth * m_fScaleX),
	    		 (int)(options.outHeight * m_fScaleY), nGravity);
	   	lpParams.setMargins((int)(nLeft * m_fScaleX), (int)(nTop * m_fScaleY), (int)(nRight * m_fScaleX), (int)(nBottom * m_fScaleY));
	    setLayoutParams(lpParams);
	    
		setBackgroundResource(nBackgroundId);
	}
	
	/**
	 * The button's size comes from the normal image's bounds, so the pressed image should have the
	 * same dimensions.
	 */
	public Button AddButton(int nIdNormal, int nIdPressed, int nGravity, int nLeft, int nTop, int nRight, int nBottom)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(m_OwnerActivity.getResources(), nIdNormal, options);
	    
	    Button button = new Button(m_OwnerActivity);
	    StateListDrawable bg = new StateListDrawable();
	    // StateListDrawable uses the first state that matches, so the pressed entry must come
	    // before the not-pressed entry.
	    bg.addState(new int[]{android.R.attr.state_pressed}, m_OwnerActivity.getResources().getDrawable(nIdPressed));
	    bg.addState(new int[]{-android.R.attr.state_pressed}, m_OwnerActivity.getResources().getDrawable(nIdNormal));
	    button.setBackgroundDrawable(bg);
	    
	    FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams((int)(options.outWidth * m_fScaleX),
	    		 (int)(options.outHeight * m_fScaleY), nGravity);
	   	lpParams.setMargins((int)(nLeft * m_fScaleX), (int)(nTop * m_fScaleY), (int)(nRight * m_fScaleX), (int)(nBottom * m_fScaleY));
	    button.setLayoutParams(lpParams);
	    
	    addView(button);
	    
	    return button;
	}
	
	/**
	 * Like the two-image overload, but the button shows a single image with no pressed look.
	 */
	public Button AddButton(int nIdNormal, int nGravity, int nLeft, int nTop, int nRight, int nBottom)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(m_OwnerActivity.getResources(), nIdNormal, options);
	    
	    Button button = new Button(m_OwnerActivity);
	    button.setBackgroundResource(nIdNormal);
	    
	    FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams((int)(options.outWidth * m_fScaleX),
	    		 (int)(options.outHeight * m_fScaleY), nGravity);
	   	lpParams.setMargins((int)(nLeft * m_fScaleX), (int)(nTop * m_fScaleY), (int)(nRight * m_fScaleX), (int)(nBottom * m_fScaleY));
	    button.setLayoutParams(lpParams);
	    
	    addView(button);
	    
	    return button;
	}
	
	/**
	 * The given size applies to the ScrollView; the TextView inside is unsized, so text taller
	 * than the box scrolls. Linkify.ALL makes web addresses, email addresses and phone numbers
	 * clickable, drawn in red.
	 */
	public void SetTextView(String text, int nWidth, int nHeight, int nGravity, int nLeft, int nTop, int nRight, int nBottom)
	{		
		TextView textView = new TextView(m_OwnerActivity);
		textView.setText(text);
		textView.setTextSize(18.0F);
		textView.setTextColor(Color.WHITE);
		textView.setScrollbarFadingEnabled(true); 
	    textView.setLinkTextColor(Color.RED);
	    textView.setGravity(Gravity.CENTER);
	    textView.setAutoLinkMask(Linkify.ALL);	
	    
		FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams((int)(nWidth * m_fScaleX),
				(int)(nHeight * m_fScaleY), nGravity);
		lpParams.setMargins((int)(nLeft * m_fScaleX), (int)(nTop * m_fScaleY), (int)(nRight * m_fScaleX), (int)(nBottom * m_fScaleY));
		
	    ScrollView sv = new ScrollView(m_OwnerActivity); 
	    sv.setLayoutParams(lpParams);
	    sv.addView(textView); 
	    
	    addView(sv);
	}
	
	/**
	 * Shows the image as the background of an empty FrameLayout sized to the image's scaled
	 * bounds.
	 */
	public void AddImage(int nID, int nGravity, int nLeft, int nTop, int nRight, int nBottom)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(m_OwnerActivity.getResources(), nID, options);
		
	    FrameLayout background = new FrameLayout(m_OwnerActivity);
	    background.setBackgroundResource(nID);
	    
	    FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams((int)(options.outWidth * m_fScaleX),
	    		 (int)(options.outHeight * m_fScaleY), nGravity);
	   	lpParams.setMargins((int)(nLeft * m_fScaleX), (int)(nTop * m_fScaleY), (int)(nRight * m_fScaleX), (int)(nBottom * m_fScaleY));
	    background.setLayoutParams(lpParams);
	    addView(background);
	}
	
	public void SetWebView(String url, int nWidth, int nHeight, int nGravity, int nLeft, int nTop, int nRight, int nBottom)
	{
		WebView webview = new WebView(m_OwnerActivity);
		webview.setBackgroundColor(Color.WHITE);
		webview.loadUrl(url);
		// MyWebViewClient keeps link navigation inside this view.
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new WebChromeClient()
		{
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	        {
	        	return super.onJsAlert(view, url, message, result);
		    }
	        
	        // The three openFileChooser overloads are not overrides; each one forwards to the
	        // two-argument form.
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
	        {
	          this.openFileChooser(uploadMsg, "");
	        }
	        
	        // Hands the upload callback to the activity and opens an image chooser
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) 
	        {
	        	// The activity holds the upload callback until the picker started below returns
	        	// its result to it, with request code 1.
	        	mFluffyDiverActivity.mUploadMessage = uploadMsg;
	        	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	          	i.addCategory(Intent.CATEGORY_OPENABLE);
	          	i.setType("image/*");
	          	mFluffyDiverActivity.startActivityForResult(Intent.createChooser(i,"첨부파일"), 1);
	        }

	        public void openFileChooser(ValueCallback<Uri> uploadMsg) 
	        {
	          this.openFileChooser(uploadMsg, "");
	        }
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// The wide viewport together with overview mode lays the page out at its own viewport
		// width and zooms it out to fit the view.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		
		
		FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams
				(
					(int)(nWidth * m_fScaleX),
					(int)(nHeight * m_fScaleY),
					nGravity
				);
		lpParams.setMargins((int)(nLeft * m_fScaleX), (int)(nTop * m_fScaleY), (int)(nRight * m_fScaleX), (int)(nBottom * m_fScaleY));
		
		webview.setLayoutParams(lpParams);
		
	    addView(webview);
	}
	
	/**
	 * Renders an HTML string with no base URL over a transparent background. No WebViewClient is
	 * set here, so link taps are not kept inside the view the way MyWebViewClient keeps them.
	 */
	public void SetWebViewWithHtmlText(String HTML, int nWidth, int nHeight, int nGravity, int nLeft, int nTop, int nRight, int nBottom)
	{
		WebView webview = new WebView(m_OwnerActivity);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.loadDataWithBaseURL(null, HTML, "text/html", "utf-8", null);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webview.getSettings().setJavaScriptEnabled(true);
		
		FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams
				(
					(int)(nWidth * m_fScaleX),
					(int)(nHeight * m_fScaleY),
					nGravity
				);
		lpParams.setMargins((int)(nLeft * m_fScaleX), (int)(nTop * m_fScaleY), (int)(nRight * m_fScaleX), (int)(nBottom * m_fScaleY));
		
		webview.setLayoutParams(lpParams);
		
	    addView(webview);
	}
	 
	 /**
	  * Loads every requested URL in the same WebView and returns true, which tells the WebView the
	  * load has been handled.
	  */
	 private class MyWebViewClient extends WebViewClient
	 {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url)
		 {
			 view.loadUrl(url);
			 return true;
		 }
	}
}
