/*
 * Shows a reply thread as chat bubbles and decides once, at construction, whether the send button
 * and message box stay visible. The constructor sorts the replies by createdAt with
 * ReplyComparator. It then hides the input, and sometimes shows a pending-reply toast, based on
 * whether the reply count is odd or even, the identity manager's user state and the isSameUser
 * flag. getView picks the bubble's side from the row position's parity, flips that side when
 * isUser is false, and fills in the body and formatted time. mIsBubbleRightAligned is static,
 * shared by every instance and rewritten on each getView.
 */
package com.tallevel.vehiclo.adapters.common.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Reply;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    /**
     * Shared by all ReplyAdapter instances; it only holds the side chosen for the row currently
     * being bound.
     */
    static boolean mIsBubbleRightAligned;
    /**
     * Holds the four views of one bubble row so they are looked up only when a row is inflated.
     */
    private static class ViewHolder {
        public TextView txtMessage;
        public TextView txtInfo;
        public LinearLayout content;
        public LinearLayout contentWithBG;
    }

    /**
     * Becomes the caller's list when one is given; Collections.sort reorders it in place, so the
     * caller sees the sorted order too.
     */
    private List<Reply> mChatMessages;
    private IdentityManager mIdentityManager;

    private Activity context;
    /**
     * Used only in the constructor: it picks a toast over a silent hide when the count is odd, and
     * a hide when the count is even and the viewer is a user.
     */
    private Boolean mIsSameUser = true;
    /**
     * Counted once in the constructor; add does not update it, and the input visibility is not
     * recomputed.
     */
    private int mTotalReplySize = 0;

    /**
     * With a non-null list, the activity's layout must contain chatSendButton and messageEdit,
     * because their setVisibility calls run without null checks. With a null list the adapter
     * stays empty and the input is untouched.
     */
    public ReplyAdapter(Activity context, List chatMessages, Boolean isSameUser) {
        this.context = context;
        this.mChatMessages = new ArrayList<>();
        this.mIsSameUser = isSameUser;

        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();

        if(chatMessages!=null) {
            this.mChatMessages = chatMessages;
            // Sorting comes before counting because getView's parity sides depend on this order.
            Collections.sort(mChatMessages, new ReplyComparator());

            mTotalReplySize = mChatMessages.size();
            ImageButton chatSendButton = (ImageButton) context.findViewById(R.id.chatSendButton);
            EditText messageEdit = (EditText) context.findViewById(R.id.messageEdit);
            // Both are made visible first, so the branches below only need to hide them. If no
            // hide branch applies, the input stays visible.
            chatSendButton.setVisibility(View.VISIBLE);
            messageEdit.setVisibility(View.VISIBLE);
            if(this.mTotalReplySize%2 != 0) {
                if (mIdentityManager.getmLoggedInUser() != null && !mIdentityManager.getmLoggedInUser().getEmailId().equals("guest@guest.com"))//User logged in
                {
                    chatSendButton.setVisibility(View.INVISIBLE);
                    messageEdit.setVisibility(View.INVISIBLE);
                    if (this.mIsSameUser) {
                        Toast.makeText(context, R.string.business_reply_pending, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        chatSendButton.setVisibility(View.INVISIBLE);
                        messageEdit.setVisibility(View.INVISIBLE);

                    }
                }
            }
            else
            {
                // An even count, including 0, enters here. If isUser is false, the input is hidden
                // and user_reply_pending is shown. If isUser is true, the input is hidden only
                // when isSameUser is false.
                if(!mIdentityManager.isUser()) // Business - User message
                {
                    chatSendButton.setVisibility(View.INVISIBLE);
                    messageEdit.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, R.string.user_reply_pending, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(!this.mIsSameUser)
                    {
                        chatSendButton.setVisibility(View.INVISIBLE);
                        messageEdit.setVisibility(View.INVISIBLE);

                    }

                }

            }
        }
    }
    @Override
    public int getCount() {
        if(mChatMessages!=null)
            return mChatMessages.size();
        else
            return 0;
    }

    @Override
    public Reply getItem(int position) {
        if(mChatMessages!=null)
            return mChatMessages.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reply replyObj = getItem(position);
        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated with no parent, so the row root's layout params are not resolved against
            // the list.
            convertView = vi.inflate(R.layout.activity_reply_second_party, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions go right and odd positions go left: position 0 gives true, 1 gives false
        // and 2 gives true.
        if(position%2 != 0) {
            mIsBubbleRightAligned = false;
        }

        else {
            mIsBubbleRightAligned = true;
        }

        // When isUser is false the side is inverted, so that viewer sees position 0 on the left
        // with out_message_bg, while a user sees it on the right with in_message_bg.
        if(!mIdentityManager.isUser())
            setAlignment(holder, !mIsBubbleRightAligned);
        else
            setAlignment(holder, mIsBubbleRightAligned);

        // Assign actual values to view elements
        holder.txtMessage.setText(replyObj.getBodyText());

        String dateString = replyObj.getCreatedAt();
        // Formatting is skipped for a null createdAt, and the null is passed straight to setText.
        if(dateString!=null) {
            VehicloUtils vehicloUtils = new VehicloUtils();
            dateString = vehicloUtils.getFormattedDate(dateString);
        }
        holder.txtInfo.setText(dateString);

        return convertView;
    }

    // Add a single chat message
    public void add(Reply object) {
        // Appends without re-sorting or refreshing; the caller must call notifyDataSetChanged.
        mChatMessages.add(object);
    }

    // Add multiple chat messages
    public void add(List<Reply> replies) {
        // Same as the single add: the replies go on the end unsorted and no refresh happens.
        mChatMessages.addAll(replies);
    }

    /**
     * false puts the bubble on the left with out_message_bg, and true puts it on the right with
     * in_message_bg. Both branches set all four views because rows are recycled and would
     * otherwise keep their previous side. The casts need contentWithBackground, txtMessage and
     * txtInfo to sit in LinearLayouts, and content in a RelativeLayout.
     */
    private void setAlignment(ViewHolder holder, boolean isMe) {
        if (!isMe) {
            holder.contentWithBG.setBackgroundResource(R.drawable.out_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // Clearing the opposite rule with 0 stops a recycled row from carrying both
            // ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT at once.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);

            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtInfo.setLayoutParams(layoutParams);

        } else {
            holder.contentWithBG.setBackgroundResource(R.drawable.in_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // Mirror of the left branch: the left rule is cleared before the right one is added.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);

            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtInfo.setLayoutParams(layoutParams);
        }
    }

    /**
     * Looks up the four views by id once per inflated row.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        holder.content = (LinearLayout) v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.txtInfo = (TextView) v.findViewById(R.id.txtInfo);
        return holder;
    }

    /**
     * Class used to compare two replies by date
     */
    class ReplyComparator implements Comparator<Reply> {

        // overriding the compare method
        @Override
        public int compare(Reply d1, Reply d2) {

            // Stays 0 when either createdAt is null or fails to parse, so such replies compare
            // equal to any other.
            int comparison = 0;
            try {
                String createdAt1 = d1.getCreatedAt();
                String createdAt2 = d2.getCreatedAt();
                if(createdAt1!=null && createdAt2!=null) {
                    // No time zone is set, so the quoted 'Z' is matched as a literal and both
                    // strings are read in the default zone; their relative order is unaffected.
                    // For example, 09:30 before 10:00 on the same day gives a negative result, so
                    // the earlier reply sorts first.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    Date date1 = sdf.parse(createdAt1);
                    Date date2 = sdf.parse(createdAt2);
                    comparison = date1.compareTo(date2);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return comparison;
        }
    }
}
