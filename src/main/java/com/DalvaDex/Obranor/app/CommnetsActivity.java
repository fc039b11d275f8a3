/*
 * Shows a deal's comments and lets the user add one. onCreate reads the deal_id extra and, when
 * online, starts LoadCommentsTask; otherwise it shows a toast and closes. The send button's
 * listener receives this activity. showNewCommentDialog builds the input dialog, handing it to
 * CommentDialogListener and CommentDialogShowListener. loadComments starts SendCommentTask only
 * when the network is available.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.a.ae;
import android.support.v7.a.af;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.b.CommentAdapter;
import com.DalvaDex.Obranor.d.CustomFontSpan;
import com.DalvaDex.Obranor.d.NetworkUtils;
import com.DalvaDex.Obranor.model.Comment;
import com.DalvaDex.Obranor.widget.IranSansEditText;
import com.DalvaDex.Obranor.widget.IranSansTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommnetsActivity extends BaseActivity {
    int dealId;
    String commentBody;
    ListView listComment;

    JSONObject dealJson;
    JSONArray comments;
    ProgressDialog progressDialog;
    CommentAdapter commentAdapter;
    private Tracker tracker;

    ArrayList<Comment> commentList;
    String commentText;
    String dealName;
    private FloatingActionButton sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commnets);
        tracker = ((AppController) getApplication()).getTracker();

        listComment = (ListView) findViewById(R.id.list_comment);
        sendButton = (FloatingActionButton) findViewById(R.id.btn_send_comment);

        commentList = new ArrayList<Comment>();
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when deal_id is absent, so a missing extra silently loads
        // comments for id 0.
        dealId = bundle.getInt("deal_id");

        if (NetworkUtils.isNetworkAvailable(this))
            new LoadCommentsTask(this).execute();
        else {
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
            finish();
        }

        sendButton.setOnClickListener(new SendCommentClickListener(this));
    } // end of onCreate

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_commnets));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    private void loadComments(String comment) {
        // Connectivity is checked again at send time, since it may have dropped after onCreate;
        // offline, only a long toast is shown and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_LONG).show();
        } else {
            new SendCommentTask(this).execute();
        }
    }//end of loadComments method

    /**
     * Builds the new-comment dialog: a title in the IRANSans font, then a vertical layout holding
     * the comment field and a note that new comments appear after approval.
     */
    final void showNewCommentDialog() {
        af alertDialogBuilder = new af(this);
        SpannableString s = new SpannableString("ثبت دیدگاه جدید");
        // The span runs from 0 to the full length, so the whole title uses the custom font.
        s.setSpan(new CustomFontSpan(this, "IRANSans"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialogBuilder.a(s);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so these margins look narrower on denser screens.
        layout.setPadding(40, 15, 40, 15);

        // message
        final IranSansEditText input = new IranSansEditText(this);
        input.setHint("دیدگاه شما");
        layout.addView(input);
        IranSansTextView info = new IranSansTextView(this);
        info.setText("دیدگاه‌های جدید پس از تأیید منتشر می‌شوند");
        info.setPadding(0, 15, 0, 0);
        // setTextSize with a bare number is in scaled pixels, so the note follows the user's
        // font-size setting.
        info.setTextSize(12);
        layout.addView(info);

        alertDialogBuilder.b(layout);
        alertDialogBuilder.a("ارسال", null);
        alertDialogBuilder.b("انصراف", null);
        alertDialogBuilder.a(new CommentDialogListener(this));
        // create alert dialog
        final ae alertDialog = alertDialogBuilder.b();
        // The show listener is given both the dialog and the input field, so the typed comment is
        // reachable from it once the dialog is visible.
        alertDialog.setOnShowListener(
                new CommentDialogShowListener(CommnetsActivity.this, alertDialog, input));


        // show it
        alertDialog.show();
    }
}
