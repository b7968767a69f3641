/*
 * Offers two kinds of feedback: composing an email through a chooser, and opening the app's store
 * page to rate it. onCreate finds the views, builds the rating text around the app name, attaches
 * both click handlers, then reads the wasrated flag and applies the theme colors. A tap on rate
 * opens the store page and then stores wasrated as true in main_preferences, whether or not the
 * page opened.
 */
package com.ps.autocoach;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityFeedback extends AppCompatActivity
{
	AppCompatButton rateButton;
	AppCompatButton mailButton;
	TextView rateText;
	TextView mailText;
	CharSequence appName = "";

	private boolean showRatePrompt = true;
	private String packageName = "";
	LinearLayout mainBackground;

	private void sendFeedbackMail()
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fedback_support_mail_title));
		try
		{
			// If no app can handle the send intent, the exception is caught and no message is
			// shown.
			startActivity(Intent.createChooser(emailIntent, getString(R.string.send_data_title)));
		}
		catch (ActivityNotFoundException e)
		{
		}
	}

	private void openMarketRating()
	{
		try
		{
			// A market: URI needs an installed store app, and any failure to start it shows a
			// toast instead.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			startActivity(marketIntent);
		}
		catch (Exception e)
		{
			Toast.makeText(this, R.string.fedback_market_error, Toast.LENGTH_LONG).show();
		}
	}

	private void loadRatePreference()
	{
		SharedPreferences homeScreenPreferences = getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
		try
		{
			// A missing key gives false, so the prompt is shown; a stored value of another type
			// throws and turns the prompt off.
			showRatePrompt = !homeScreenPreferences.getBoolean("wasrated", false);
		}
		catch (Exception e)
		{
			showRatePrompt = false;
		}
	}

	private void markRated()
	{
		SharedPreferences homeScreenPreferences = getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = homeScreenPreferences.edit();
		if (prefsEditor != null)
		{
			prefsEditor.putBoolean("wasrated", true);
			// commit() writes synchronously before returning.
			prefsEditor.commit();
		}
	}

	public void applyTheme()
	{
		ThemeColors themeManager = ThemeColors.getInstance(this);

		// An empty state set matches every view state, so the button tint is the same in all
		// states.
		ColorStateList buttonColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{themeManager.getButtonColor()});
		ColorStateList textColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{themeManager.getTextColorIndicated()});

		mainBackground.setBackgroundColor(themeManager.getLayoutBackground());
		themeManager.applyStatusBar(this);
		themeManager.styleActionBar(getSupportActionBar(), this);
		mailButton.setSupportBackgroundTintList(buttonColor);
		rateButton.setSupportBackgroundTintList(buttonColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// packageName must be read here because openMarketRating builds its URI from it.
		packageName = getPackageName();
		setContentView(R.layout.feedback_activity);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mainBackground = (LinearLayout)findViewById(R.id.main_background);
		rateButton = (AppCompatButton)findViewById(R.id.fedback_rate_button);
		mailButton = (AppCompatButton)findViewById(R.id.fedback_mail_button);
		rateText = (TextView)findViewById(R.id.fedback_rate_text);
		mailText = (TextView)findViewById(R.id.fedback_mail_text);
		appName = getString(R.string.app_name_full_adj);

		rateText.setText(getString(R.string.rate_text_0) + appName + getString(R.string.rate_text_1));

		mailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				sendFeedbackMail();
			}
		});

		rateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openMarketRating();
				// Runs after openMarketRating even when that failed and showed the toast.
				markRated();
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		loadRatePreference();
		// Runs last because it styles the buttons and the background found above.
		applyTheme();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
