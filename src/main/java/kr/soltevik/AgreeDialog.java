/*
 * Shows a dimmed consent dialog whose two underlined text links open the terms and privacy pages
 * in a viewer app, and whose OK button records consent and restarts the host screen. Consent is
 * stored as agree=1 in the default shared preferences. The restart finishes the host Activity and
 * relaunches it with the intent it was started with.
 */
package kr.soltevik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

public class AgreeDialog extends Dialog {
	private final String TAG = AgreeDialog.class.getSimpleName();
	private Context context;

	public AgreeDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dims whatever lies behind the dialog by 0.8, where 0 leaves it unchanged and 1 makes it
		// fully dark.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags      = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount  = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_agree);

		TextView message = findViewById(R.id.agree_message);
		TextView terms = findViewById(R.id.link_terms);
		TextView privacy = findViewById(R.id.link_privacy);
		// set underline to links
		terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView okBtn = findViewById(R.id.btn_ok);
		// handle links
		terms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AgreeDialog.this.context.getString(R.string.link_terms)));
				AgreeDialog.this.context.startActivity(browserIntent);
			}
		});
		privacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AgreeDialog.this.context.getString(R.string.link_privacy)));
				AgreeDialog.this.context.startActivity(browserIntent);
			}
		});
		// handle OK button
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// apply() updates the in-memory preferences at once and writes to disk later, so
				// the screen relaunched just below already reads agree as 1.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AgreeDialog.this.context);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("agree", 1);
				editor.apply();

				AgreeDialog.this.dismiss();
				// restart
				if(context instanceof Activity) {
					// The intent is taken before finish() so the same screen comes back with its
					// original extras. A context that is not an Activity only gets the dismissal.
					Intent i = ((Activity) context).getIntent();
					((Activity) context).finish();
					context.startActivity(i);
				}
			}
		});
	}
}
