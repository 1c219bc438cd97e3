package com.zalvevik.samaj.activities.main_activity.home.Comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the views of a chat_bubble row. It extends ProgressViewHolder so it fits the adapter's
 * single holder type. The adapter sets the layout and parent_layout fields directly to choose the
 * bubble background and alignment.
 */
public class CommentsViewHolder extends ProgressViewHolder{

    public TextView datetime;
    public TextView sender_name;
    public TextView text;
    LinearLayout layout, parent_layout;
    public CircleImageView sender_img;
    ImageView overflow;

    public CommentsViewHolder(View view) {
        super(view);
        datetime = (TextView) view.findViewById(R.id.created);
        sender_name = (TextView) view.findViewById(R.id.sender_name);
        text = (TextView) view.findViewById(R.id.text);
        sender_img = (CircleImageView) view.findViewById(R.id.sender_thumbnail);
        overflow= (ImageView) view.findViewById(R.id.overflow);
        layout= (LinearLayout) view.findViewById(R.id.bubble_layout);
        parent_layout= (LinearLayout) view.findViewById(R.id.bubble_layout_parent);
    }

}
