/*
 * Loads the URL from the fragment arguments into one of two WebViews in frag_webview, with
 * JavaScript and DOM storage on, and offers refresh, back and forward in the options menu. The
 * inner client handles navigation: getIdFromUrl pulls a numeric id from a URL, and
 * shouldOverrideUrlLoading uses it to open NewsItemActivity. onLoadResource invalidates the
 * options menu on every resource load, so onCreateOptionsMenu re-reads the WebView history for the
 * back and forward buttons. Create instances through newInstance, because onCreateView reads its
 * arguments without a null check.
 */
package com.abc.abcnews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;

/**
 * Shows the URL passed in its arguments in one of two WebViews. Relative links, and links on the
 * base URL, that carry an article id open NewsItemActivity instead of loading in place.
 */
public class WebViewFragment extends BaseFragment {
    private static final String TAG = WebViewFragment.class.getCanonicalName();
    public static final String BUNDLE_URL = "UrlFromBundle";
    public static final String BUNDLE_IS_OUTBRAIN_BOOLEAN = "isOutbrainWebView";
    /**
     * Appended to the base URL to recognise topic pages and this-week pages in
     * shouldOverrideUrlLoading.
     */
    private static final String TOPICS = "topics/";
    private static final String THIS_WEEK = "thisweek";
    
    /**
     * WebView instance.
     */
    private WebView mWebView;
    

    public static WebViewFragment newInstance(String url, boolean isOutbrainWebView) {
        final WebViewFragment fragment = new WebViewFragment();
        final Bundle args = new Bundle();
        args.putString(BUNDLE_URL, url);
        args.putBoolean(BUNDLE_IS_OUTBRAIN_BOOLEAN, isOutbrainWebView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("DetailFragment", "onCreate()");
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_webview, menu);
        final MenuItem menuItemBack = menu.findItem(R.id.menu_webview_back);
        final MenuItem menuItemForward = menu.findItem(R.id.menu_webview_forward);
        // While mWebView is still null both buttons stay enabled. After that, each button matches
        // canGoBack or canGoForward.
        if(mWebView != null && !mWebView.canGoBack()) {
        	menuItemBack.setEnabled(false);
        } else {
        	menuItemBack.setEnabled(true);
        }
        if(mWebView != null && !mWebView.canGoForward()) {
        	menuItemForward.setEnabled(false);
        } else {
        	menuItemForward.setEnabled(true);
        }
        
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.v("DetailFragment", "onCreateView()");
        final String url = getArguments().getString(BUNDLE_URL);
        // A missing flag reads as false, which selects wvWebView.
        boolean isOutbrainWebView = getArguments().getBoolean(BUNDLE_IS_OUTBRAIN_BOOLEAN);
        final View view = inflater.inflate(R.layout.frag_webview, container, false);
        // WebView
        if (isOutbrainWebView) {
            mWebView = (WebView) view.findViewById(R.id.outbrainWebView);
        } else {
            mWebView = (WebView) view.findViewById(R.id.wvWebView);
        }
        mWebView.setVisibility(View.VISIBLE);
        // The custom client sends every navigation through shouldOverrideUrlLoading and every
        // resource load through onLoadResource.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setDomStorageEnabled(true);
 
        mWebView.loadUrl(url);
        
        // mErrorRoot is inherited. It is set here, after the page load has started and before the
        // network check runs.
        mErrorRoot = view.findViewById(R.id.error_layout_root);
        checkNetworkAndDisplayError();
        
        return view;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mWebView.setVisibility(View.GONE);
    }

    /**
     * Handles selection of the refresh, back and forward buttons.
     *
     * @param item the item clicked
     * @return true
     */

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for any item id, including ones not listed here, so the menu event is
        // always treated as consumed.
        switch (item.getItemId()) {
            case R.id.menu_webview_refresh:
                mWebView.getUrl();
                getArguments().getString(BUNDLE_URL);
                // reload reloads the page currently shown, which may differ from the URL in the
                // arguments.
                mWebView.reload();
                break;
            case R.id.menu_webview_back:
            	mWebView.goBack();
            	break;
            case R.id.menu_webview_forward:
            	mWebView.goForward();
            	break;
        }

        return true;
    }

    /**
     * Subclass of WebViewClient.
     */
    private class MyWebViewClient extends WebViewClient {
    	
    	/**
    	 * Returns -1 when no config is loaded, when no id pattern matches, or when parsing fails.
    	 * Otherwise it returns the parsed id.
    	 */
    	private long getIdFromUrl(final String url) {
    		long result = -1;
    		final MainConfigModel model = WebConfigurationManager.getInstance().getMainConfigData();
    		
    		if(model != null) {
				final String baseUrl = model.getBaseUrl();
				// "?id=" is checked before "&id=". Digits are counted from just after the
				// four-character marker up to the first non-digit. For example, "x?id=123&y=1"
				// gives 123. If no digit follows the marker, the substring is empty, the
				// NumberFormatException is logged and -1 is returned. An id too long for a long is
				// handled the same way.
				if(url.indexOf("?id=") != -1 ) {
					final int startsAt = url.indexOf("?id=") + 4;
					int count = 0;
					for(int i = startsAt; i < url.length();i++) {
						if( !Character.isDigit(url.charAt(i)) ) {
							break;
						}
						count += 1;
					}
					try {
						result = Long.parseLong(url.substring(startsAt, startsAt + count));
					} catch(final NumberFormatException e) {
						Log.v(TAG, "Could not parse id from url.", e);
					}
				} else if(url.indexOf("&id=") != -1 ) {
					final int startsAt = url.indexOf("&id=") + 4;
					int count = 0;
					for(int i = startsAt; i < url.length();i++) {
						if( !Character.isDigit(url.charAt(i)) ) {
							break;
						}
						count += 1;
					}
					try {
						result = Long.parseLong(url.substring(startsAt, startsAt + count));
					} catch(final NumberFormatException e) {
						Log.v(TAG, "Could not parse id from url.", e);
					}
				} else if(url.indexOf("-")!=-1) {
					int index = url.indexOf("-");
					int count=0;
					
					for(int i=index;i<url.length()-1;i++) {
						//check for the base url, if it is not in the url, then this isn't what we're looking for.
						if(!url.contains(baseUrl)) {
							return -1;
						}
						char c = url.charAt(i);
						if(count>5&&!Character.isDigit(url.charAt(i+1))) {
							break;
						}
						if(url.charAt(i)=='-') {
							index = i+1;
						}
						if(Character.isDigit(url.charAt(i+1))&&(i+1<=url.length())) {
							count++;
						} else {
							count=0;
						}
					}
					// The digits are read back as the count characters that follow index. Zero or
					// negative values leave the result at -1.
					index+=count;
					String c = url.substring(index-count, index);
					if(count!=0) {
						try{
							if(Long.parseLong(url.substring(index-count, index))>0)
								result = Long.parseLong(url.substring(index-count, index));
						}catch(final NumberFormatException e) {
							Log.v(TAG, "Could not parse id from url.", e);
						}
					}
				} 
			}//end if
    		return result;
    	}
    	
        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onLoadResource(final WebView view, final String url) {
            super.onLoadResource(view, url);

            // getActivity is null once the fragment is detached. Both calls are skipped then.
            if (null != getActivity()) {
                // Makes the system call onCreateOptionsMenu again, so back and forward follow the
                // WebView history as pages load.
                getActivity().invalidateOptionsMenu();
                checkNetworkAndDisplayError();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        	
            // The base WebViewClient returns false, so normally execution goes on to the checks
            // below.
            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            checkNetworkAndDisplayError();
            MainConfigModel m = WebConfigurationManager.getInstance().getMainConfigData();
            // With no config loaded, the WebView loads the URL itself.
            if(m == null) { return false; }
            String baseUrl = m.getBaseUrl(); 
            
            // Only URLs starting with '/' or containing the base URL whose id is found open
            // NewsItemActivity, with the id as "extraNewsItemGuid". Returning true stops the
            // WebView from loading the URL.
            if( getIdFromUrl(url) != -1 && (url.charAt(0)=='/' || url.contains(baseUrl)) ) {
        		final Intent i = new Intent(view.getContext(), NewsItemActivity.class);
        		// getIdFromUrl is evaluated again here, and the result is put in the extra.
        		i.putExtra("extraNewsItemGuid", getIdFromUrl(url));
        		startActivity(i);
        		return true;
        	} 
            
            // These checks, and the final line, all return false, so every URL not sent to
            // NewsItemActivity loads in this WebView.
            if(url.contains(baseUrl) && getIdFromUrl(url) == -1 && !url.contains(baseUrl+WebViewFragment.TOPICS)) {
                return false;
            }
            if( url.contains(baseUrl) && !url.contains(baseUrl + TOPICS) && !url.contains(baseUrl + THIS_WEEK) ) {
                return false;
            }

            return false;
        }
        
    }
}
