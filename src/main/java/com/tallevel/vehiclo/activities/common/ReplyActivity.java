package com.tallevel.vehiclo.activities.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Reply;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.adapters.common.feedback.ReplyAdapter;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply thread of one feedback. The feedback itself opens the thread as the user's first
 * message, followed by the replies stored for it. ReplyAdapter decides from the thread whose turn
 * it is and shows or hides the send controls.
 * Extras: feedbackID, defaultUserReply, businessName, defaultUserReplyCreatedAt, chatEnabled.
 */
public class ReplyActivity extends AppCompatActivity implements View.OnClickListener {

    private String mFeedbackId;
    private String mBusinessName;
    private boolean mChatEnabled;
    private Reply mFeedbackReply;
    private IdentityManager mIdentityManager;
    private ListView mListView;
    private EditText mMessageEdit;
    /**
     * Replies fetched last time; a send counts as saved only if the next fetch has more.
     */
    private int mReplyCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        Bundle extras = getIntent().getExtras();
        mFeedbackId = extras.getString("feedbackID");
        mBusinessName = extras.getString("businessName");
        mChatEnabled = extras.getBoolean("chatEnabled");
        mFeedbackReply = new Reply();
        mFeedbackReply.setFeedbackId(mFeedbackId);
        mFeedbackReply.setBodyText(extras.getString("defaultUserReply"));
        mFeedbackReply.setCreatedAt(extras.getString("defaultUserReplyCreatedAt"));
        setTitle(mBusinessName);

        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        mListView = (ListView) findViewById(R.id.replyList);
        mMessageEdit = (EditText) findViewById(R.id.messageEdit);
        findViewById(R.id.chatSendButton).setOnClickListener(this);

        new ReplyTask(null).execute();
    }

    /**
     * Sends the typed text as a reply by the user, or by the business on its side. Empty text is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        String text = mMessageEdit.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        Reply reply = new Reply();
        reply.setFeedbackId(mFeedbackId);
        reply.setBodyText(text);
        if (mIdentityManager.isUser()) {
            User user = mIdentityManager.getmLoggedInUser();
            reply.setUserId(user.getEmailId());
            reply.setAuthorName(user.getDisplayName());
        } else {
            reply.setUserId(mIdentityManager.getmBusiness().getObjectID());
            reply.setAuthorName(mBusinessName);
        }
        new ReplyTask(reply).execute();
    }

    private void setThread(List<Reply> replies) {
        List<Reply> thread = new ArrayList<>();
        thread.add(mFeedbackReply);
        thread.addAll(replies);
        mReplyCount = replies.size();
        mListView.setAdapter(new ReplyAdapter(this, thread, mChatEnabled));
        mListView.setSelection(thread.size() - 1);
    }

    /**
     * Sends the given reply first, if any, then fetches the thread again. A failed send keeps the
     * shown thread and the typed text.
     */
    private class ReplyTask extends AsyncTask<Void, Void, List<Reply>> {
        private final Reply mReply;

        ReplyTask(Reply reply) {
            mReply = reply;
        }

        @Override
        protected void onPreExecute() {
            ProgressSpinner.showProgressDialog(this, ReplyActivity.this, true);
        }

        @Override
        protected List<Reply> doInBackground(Void... params) {
            VehicloUtils utils = new VehicloUtils();
            if (mReply != null) {
                utils.addReplyObjects(mReply);
            }
            return utils.getReplyObjects(mFeedbackId);
        }

        @Override
        protected void onPostExecute(List<Reply> replies) {
            ProgressSpinner.dismissProgressDialog();
            if (mReply != null) {
                if (replies.size() <= mReplyCount) {
                    Toast.makeText(ReplyActivity.this, R.string.message_unable_to_update, Toast.LENGTH_LONG).show();
                    return;
                }
                mMessageEdit.setText("");
            }
            setThread(replies);
        }
    }
}
