/*
 * Shows the comments for one deal and lets the user post a new one. onCreate inflates the layout
 * and checks connectivity. Online, it starts LoadCommentsTask; offline, it shows a toast and
 * finishes. It then wires the send button and reads the deal id from the intent extras.
 * createCommentDialog builds an AlertDialog whose send, dismiss and cancel listeners each get this
 * activity, and sendComment checks connectivity again before starting SendCommentTask. The fields
 * are package-private, so the task and listener classes of this package, which take the activity
 * as an argument, can reach them.
 */
package com.obranor.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.adapter.CommentsAdapter;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealCommentsActivity extends AnalyticsActivity {
	private android.support.v7.a.a actionBar;
	private Button sendButton;

	String token;
	String email;
	ProgressDialog progressDialog;
	int dealId;
	JSONArray comments;
	JSONObject profile;
	ListView commentsList;
	CommentsAdapter adapter;
	ArrayList commentList;
	String comment;
	String status;
	boolean online;

	// Builds the dialog in which the user writes a new comment
	static Dialog createCommentDialog(DealCommentsActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("\u062b\u0628\u062a \u062f\u06cc\u062f\u06af\u0627\u0647 \u062c\u062f\u06cc\u062f");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding here is in raw pixels, not dp, so the margins take up less of the screen on
		// denser displays.
		layout.setPadding(30, 15, 30, 15);
		EditText commentEdit = new EditText(activity);
		commentEdit.setHint("\u062f\u06cc\u062f\u06af\u0627\u0647 \u0634\u0645\u0627");
		layout.addView(commentEdit);
		TextView noteText = new TextView(activity);
		noteText.setText("\u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627\u06cc \u062c\u062f\u06cc\u062f \u067e\u0633 \u0627\u0632 \u062a\u0623\u06cc\u06cc\u062f \u0645\u0646\u062a\u0634\u0631 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f");
		noteText.setPadding(0, 15, 0, 0);
		// setTextSize with a bare float uses scaled pixels, so this size follows the user's
		// font-size setting.
		noteText.setTextSize(12.0F);
		layout.addView(noteText);
		builder.setView(layout);
		// The send listener gets the EditText itself so it can read the typed text when the button
		// is pressed; the dialog keeps no other handle on it.
		builder.setPositiveButton("\u0627\u0631\u0633\u0627\u0644", new CommentDialogSendListener(activity, commentEdit));
		builder.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", new CommentDialogDismissListener(activity));
		builder.setOnCancelListener(new CommentDialogCancelListener(activity));
		return builder.create();
	}

	/**
	 * Connectivity is checked again at send time instead of reusing the value from onCreate, and
	 * the result goes into the shared online field. Offline, only a long toast appears and nothing
	 * is sent.
	 */
	static void sendComment(DealCommentsActivity activity) {
		activity.online = new NetworkChecker(activity).isOnline();
		if (activity.online) {
			new SendCommentTask(activity, (byte) 0).execute();
		} else {
			Toast.makeText(
					activity,
					activity.getResources().getString(R.string.err_toast_InternetConnection),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		actionBar = a_3.b();
		actionBar.a(true);
		setContentView(R.layout.activity_deal_comments);
		commentsList = (ListView) findViewById(R.id.list_comment);
		sendButton =  (Button)findViewById(R.id.btn_send_comment);
		commentList = new ArrayList();
		NetworkChecker connectionChecker = new NetworkChecker(
				this);
		online = connectionChecker.isOnline();

		// Offline, the activity shows a short toast and finishes; finish only schedules the close,
		// so the lines after this block still run.
		if (online) {
			new LoadCommentsTask(this, (byte) 0).execute();
		} else {
			Toast.makeText(
					DealCommentsActivity.this,
					getResources().getString(R.string.err_toast_InternetConnection),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		sendButton.setOnClickListener(new SendCommentClickListener(this));
		// deal_id comes from the extras of the starting intent; getInt returns 0 when the key is
		// absent.
		Bundle mBundle = getIntent().getExtras();
		dealId = mBundle.getInt("deal_id");
		Log.d("deal_id", dealId + "");
	}

}
