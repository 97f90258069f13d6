/*
 * Displays the result text another screen passed in its Rez extra, under the title from its Title
 * extra. Colours and text size come from default shared preferences in onResume. Share_onClick
 * copies the text to the clipboard and offers it to other apps through a chooser.
 */
package ixsavio.ras;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ixsavio.base.Options;
import ixsavio.base.R;

public class Rez extends Activity {
	SharedPreferences Options;
	TextView	tvRez;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rez, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_opt:
				startActivity(new Intent(this, Options.class));
				return true;
			case R.id.menu_back:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read before super.onCreate so the dark theme is set before the layout is
		// inflated.
		Options = PreferenceManager.getDefaultSharedPreferences(this);
		if(Options.getBoolean("DarkTheme", true))
			setTheme(R.style.DarkTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ras_rez);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		final Bundle bun = getIntent().getExtras();
		if(bun != null) {
			// A missing Title extra falls back to the default title.
			setTitle(bun.getString("Title", getString(R.string.st_Default)));
		} else {
			setTitle(R.string.st_Default);
		}
		
		tvRez = (TextView) findViewById(R.id.tvRez);
		tvRez.setText(getIntent().getExtras().getString("Rez"));
		
		// Web addresses and e-mail addresses in the result become links, and the
		// LinkMovementMethod is what lets taps on them open.
		Linkify.addLinks(tvRez, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		tvRez.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Colours and text size are applied on every resume, so changes made in Options show on
		// return. The size is stored as a string preference and parsed here.
		final int mTextFgColor = Options.getInt("color_Rez_Text", 0xffbebebe);
		tvRez.setTextColor(mTextFgColor);
		
		final int mTextBgColor = Options.getInt("color_Rez_Fon", 0xff202020);
		tvRez.setBackgroundColor(mTextBgColor);
		
		final int mTextSize = Integer.parseInt(Options.getString("size_Rez_Text", "20"));
		tvRez.setTextSize(mTextSize);
	}
	
	public void Share_onClick(View v) {
		// The same text goes two ways: it is copied to the clipboard when a clipboard service
		// exists, and it is sent through a chooser with the screen title as subject.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "IxsaVio - " + getTitle());
		i.putExtra(Intent.EXTRA_TEXT, tvRez.getText());
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("IxsaVio - " + getTitle(), tvRez.getText());
		if(clipboard != null)
			clipboard.setPrimaryClip(clip);
		
		i.setClipData(clip);
		startActivity(Intent.createChooser(i, getString(R.string.st_Share)));
	}
	
	public void Back_onClick(View v) {
		// Closes the screen in the same way as the Back menu item.
		finish();
	}
}
