/*
 * Shows a dimmed yes/no dialog with a caller-supplied message and reports the button pressed to a
 * ConfirmListener. The message is copied into the view only in onCreate, so setMessage() has to
 * come before the dialog is first shown. Neither button dismisses the dialog; that is left to the
 * listener or the caller.
 */
package kr.soltevik;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
	private final String TAG = ConfirmDialog.class.getSimpleName();

	public interface ConfirmListener {
		void onConfirm();
		void onCancel();
	}

	private Context context;
	private ConfirmListener listener;
	private String  message = "";

	public ConfirmDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags      = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount  = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_confirm);

		TextView message = findViewById(R.id.confirm_message);
		TextView okBtn = findViewById(R.id.btn_ok);
		TextView cancelBtn = findViewById(R.id.btn_cancel);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no listener set, both buttons do nothing and the dialog stays open.
				if(listener != null) {
					listener.onConfirm();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(listener != null) {
					listener.onCancel();
				}
			}
		});
		// this.message is the string field, which the local TextView of the same name shadows
		// here.
		message.setText(this.message);
	}
}
