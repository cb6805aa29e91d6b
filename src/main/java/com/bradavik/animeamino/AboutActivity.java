/*
 * Shows the app's About page, filled from AppConfig.settings. When the network is up, onCreate
 * runs an AppDetailsTask and populates the page and saves it locally once the server reports "1".
 * When offline, it populates only if localStore.loadAbout succeeds. populateViews shows each
 * optional contact row only when its value is not blank. It also loads the logo with Picasso and
 * renders the description HTML in a WebView.
 */
package com.bradavik.animeamino;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavik.callback.PairSuccessListener;
import com.bradavik.network.AppDetailsTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.WallpaperDbHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AboutActivity extends AppCompatActivity
{

	WallpaperDbHelper localStore;
	ApiClient uiHelper;

	Toolbar toolbar;
	WebView webView;
	TextView appNameView, emailView, websiteView, companyView, contactView, versionView;
	LinearLayout emailLayout, contactLayout, websiteLayout, companyLayout;
	ImageView logoView;

	String appName, aboutHtml, appVersion, emailAddress, websiteUrl, companyName, contactInfo, privacyPolicy, developedBy, logoUrl;

	ProgressDialog loadingDialog;

	/**
	 * Wraps the base context with ViewPump so that the inflation interceptors apply to this
	 * activity's views.
	 */
	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * Reads every field from AppConfig.settings, so it is called only after the details task
	 * succeeds or loadAbout returns true.
	 */
	public void populateViews()
	{

		appName = AppConfig.settings.getName();
		logoUrl = AppConfig.settings.getLogo();
		aboutHtml = AppConfig.settings.getDescription();
		appVersion = AppConfig.settings.getVersion();
		companyName = AppConfig.settings.getAuthor();
		contactInfo = AppConfig.settings.getContact();
		emailAddress = AppConfig.settings.getEmail();
		websiteUrl = AppConfig.settings.getWebsite();
		privacyPolicy = AppConfig.settings.getPrivacy();
		developedBy = AppConfig.settings.getDevelopedBy();

		appNameView.setText(appName);

		// Each optional row is made visible only when its trimmed value is non-empty; blank values
		// leave the row's visibility unchanged.
		if (!emailAddress.trim().isEmpty())
		{
			emailLayout.setVisibility(View.VISIBLE);
			emailView.setText(emailAddress);
		}

		if (!websiteUrl.trim().isEmpty())
		{
			websiteLayout.setVisibility(View.VISIBLE);
			websiteView.setText(websiteUrl);
		}

		if (!companyName.trim().isEmpty())
		{
			companyLayout.setVisibility(View.VISIBLE);
			companyView.setText(companyName);
		}

		if (!contactInfo.trim().isEmpty())
		{
			contactLayout.setVisibility(View.VISIBLE);
			contactView.setText(contactInfo);
		}

		// The version text is set only if non-blank; unlike the other rows, it has no layout to
		// reveal.
		if (!appVersion.trim().isEmpty())
		{
			versionView.setText(appVersion);
		}

		// The logo path is relative and gets AppConfig.imagesUrl as a prefix. With no logo, the
		// image view is removed from the layout entirely.
		if (!logoUrl.trim().isEmpty())
		{
			Picasso.get().load(AppConfig.imagesUrl + logoUrl).into(logoView);
		}
		else
		{
			logoView.setVisibility(View.GONE);
		}

		// Wraps the description HTML in a page with a style rule that forces black, left-aligned
		// body text.
		String summaryText = "<html><head>"
				+ "<style> body{color: #000 !important;text-align:left}"
				+ "</style></head>"
				+ "<body>"
				+ aboutHtml
				+ "</body></html>";

		// loadData expects characters such as '#' and '%' in the data to be encoded, so it gets the
		// page in Base64, while loadDataWithBaseURL takes the HTML as written.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			// Base64.NO_PADDING leaves off trailing '=' characters.
			webView.loadData(Base64.encodeToString(summaryText.getBytes(), Base64.NO_PADDING), "text/html;charset=UTF-8", "base64");
		}
		else
		{
			webView.loadDataWithBaseURL("blarg://ignored", summaryText, "text/html;charset=UTF-8", "utf-8", "");
		}

	}

	AppDetailsTask detailsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		localStore = new WallpaperDbHelper(this);
		uiHelper = new ApiClient(this);

		// Applies the helper's window and status-bar styling before the toolbar is set up.
		uiHelper.styleWindow(getWindow());

		uiHelper.styleStatusBar(getWindow());

		toolbar = (Toolbar) findViewById(R.id.toolbar_about);
		toolbar.setTitle(getString(R.string.menu_about));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.setCancelable(false);

		webView = (WebView) findViewById(R.id.webView);
		appNameView = (TextView) findViewById(R.id.textView_about_appname);
		emailView = (TextView) findViewById(R.id.textView_about_email);
		websiteView = (TextView) findViewById(R.id.textView_about_site);
		companyView = (TextView) findViewById(R.id.textView_about_company);
		contactView = (TextView) findViewById(R.id.textView_about_contact);
		versionView = (TextView) findViewById(R.id.textView_about_appversion);
		logoView = (ImageView) findViewById(R.id.imageView_about_logo);
		emailLayout = (LinearLayout) findViewById(R.id.ll_email);
		websiteLayout = (LinearLayout) findViewById(R.id.ll_website);
		contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
		companyLayout = (LinearLayout) findViewById(R.id.ll_company);

		if (uiHelper.isNetworkAvailable())
		{
			detailsTask = new AppDetailsTask(new PairSuccessListener()
			{
				@Override
				public void onSuccess(String success, String data)
				{
					// Only a "1" status populates the page and saves it; any other value leaves
					// the page unfilled.
					if (success.equals("1"))
					{
						populateViews();
						// Saves the details so a later offline visit can restore them through
						// loadAbout.
						localStore.saveAbout();
					}
				}

				@Override
				public void onCancelled()
				{

				}
			}, uiHelper.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", ""));
			detailsTask.execute();
		}
		else
		{
			if (localStore.loadAbout())
			{
				populateViews();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The toolbar's up arrow behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
