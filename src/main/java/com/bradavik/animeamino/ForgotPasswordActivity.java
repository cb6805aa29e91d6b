/*
 * Lets a user ask the server for a new password by email. The send button first checks for a
 * network connection and a non-blank email. Only then does requestNewPassword build a
 * "forgot_pass" request and run an ActionStatusTask. The task's onStart shows the loading dialog
 * and onResult dismisses it. onResult then picks a toast from the status and exists flags.
 */
package com.bradavik.animeamino;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavik.callback.TripleFieldListener;
import com.bradavik.network.ActionStatusTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppPreferences;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity
{

	Toolbar toolbar;
	ApiClient uiHelper;
	Button sendButton;
	EditText emailField;
	AppPreferences prefHelper;
	ProgressDialog loadingDialog;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * Reads the email field when called and places it in the eighth string argument of
	 * buildRequest; the other string arguments are empty.
	 */
	private void requestNewPassword()
	{

		ActionStatusTask passwordTask = new ActionStatusTask(new TripleFieldListener()
		{
			@Override
			public void onStart()
			{
				loadingDialog.show();
			}

			@Override
			public void onResult(String status, String exists, String message)
			{

				loadingDialog.dismiss();

				// Status "1" means the server answered. Then exists "1" means the email was found;
				// any other status counts as a server or connection failure.
				if (status.equals("1"))
				{
					if (exists.equals("1"))
					{
						Toast.makeText(ForgotPasswordActivity.this, getString(R.string.email_newpass), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ForgotPasswordActivity.this, getString(R.string.email_notfound), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(ForgotPasswordActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
				}
			}
		}, uiHelper.buildRequest("forgot_pass", 0, "", "", "", "", "", "", "", emailField.getText().toString(), "", "", "", ""));
		passwordTask.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpass);
		toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);
		uiHelper = new ApiClient(this);
		uiHelper.styleStatusBar(getWindow());
		uiHelper.styleWindow(getWindow());
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));

		ImageView forgot_image = (ImageView) findViewById(R.id.iv);

		forgot_image.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));

		TextView forgot_title = (TextView) findViewById(R.id.tv);
		sendButton = (Button) findViewById(R.id.button_forgot_send);
		emailField = (EditText) findViewById(R.id.et_forgot_email);

		forgot_title.setTypeface(forgot_title.getTypeface(), Typeface.BOLD);
		prefHelper = new AppPreferences(this);

		// Gives the send button a background built from the primary colour, and bold text.
		sendButton.setBackground(uiHelper.createBackground(getResources()
				.getColor(R.color.colorPrimary)));
		sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);

		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks connectivity before the email, so an offline user sees the internet
				// message even with an empty field.
				if (uiHelper.isNetworkAvailable())
				{
					// A field with only spaces counts as empty here, but the untrimmed text is
					// what requestNewPassword sends.
					if (!emailField.getText().toString().trim().isEmpty())
					{
						requestNewPassword();
					}
					else
					{
						Toast.makeText(ForgotPasswordActivity.this,
								getString(R.string.enter_email),
								Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(ForgotPasswordActivity.this,
							getString(R.string.internet_not_connected),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
