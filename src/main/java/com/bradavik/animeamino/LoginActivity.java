/*
 * Checks the email and password fields, then chains two requests: LoginTask sends "user_login",
 * and on success ProfileTask sends "user_profile" for the returned user id. One loading dialog
 * stays up across both requests. Whichever result ends the chain dismisses it. A failure at either
 * step shows a toast and leaves the screen open. Only a successful profile load sets
 * AppConfig.isRated and finishes.
 */
package com.bradavik.animeamino;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradavik.callback.FiveFieldListener;
import com.bradavik.callback.TripleFieldListener;
import com.bradavik.network.LoginTask;
import com.bradavik.network.ProfileTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Logs the user in with email and password, loads the profile into AppConfig.user and
 * closes. From then on in this run reports may be sent (AppConfig.isRated).
 */
public class LoginActivity extends AppCompatActivity
{

	Toolbar toolbar;
	ApiClient uiHelper;
	EditText emailField, passwordField;
	ProgressDialog loadingDialog;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Lets ViewPump, set up in AnimeAminoApp, take part in view inflation for this activity.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		toolbar = findViewById(R.id.toolbar_login);
		toolbar.setTitle(getString(R.string.login));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		uiHelper = new ApiClient(this);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		// Not cancelable, so the user cannot dismiss it while either step of the login is running.
		loadingDialog.setCancelable(false);

		emailField = findViewById(R.id.et_login_email);
		passwordField = findViewById(R.id.et_login_password);

		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The email is checked and sent trimmed. The password is checked and sent as
				// typed, so a password of only spaces passes this check.
				if (emailField.getText().toString().trim().isEmpty())
				{
					Toast.makeText(LoginActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
				}
				else if (passwordField.getText().toString().isEmpty())
				{
					Toast.makeText(LoginActivity.this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
				}
				else
				{
					login();
				}
			}
		});

		findViewById(R.id.tv_login_forgot).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			}
		});
	}

	private void login()
	{
		// buildRequest takes positional fields: the email and password fill the tenth and eleventh
		// arguments, and every other text field is empty.
		new LoginTask(new FiveFieldListener()
		{
			@Override
			public void onStart()
			{
				loadingDialog.show();
			}

			@Override
			public void onResult(String status, String success, String message, String userId, String userName)
			{
				// status "1" means the server answered, and success "1" means it accepted the
				// login. The dialog stays up for the profile request.
				if (status.equals("1") && success.equals("1"))
				{
					loadProfile(userId);
					return;
				}
				loadingDialog.dismiss();
				// With status "1" the server's own message explains the refusal. Any other status
				// is shown as no connection.
				Toast.makeText(LoginActivity.this, status.equals("1") ? message : getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
			}
		}, uiHelper.buildRequest("user_login", 0, "", "", "", "", "", "", "",
				emailField.getText().toString().trim(), passwordField.getText().toString(), "", "", "")).execute();
	}

	/**
	 * The user id goes in the thirteenth argument. The dialog is already showing from the login
	 * step, so onStart has nothing to do.
	 */
	private void loadProfile(String userId)
	{
		new ProfileTask(new TripleFieldListener()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onResult(String status, String success, String message)
			{
				loadingDialog.dismiss();
				if (status.equals("1") && success.equals("1"))
				{
					// The wallpaper screen's report sheet reads this flag to choose between
					// sending a report and asking for a login.
					AppConfig.isRated = true;
					finish();
				}
				else
				{
					Toast.makeText(LoginActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
				}
			}
		}, uiHelper.buildRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", userId, "")).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
