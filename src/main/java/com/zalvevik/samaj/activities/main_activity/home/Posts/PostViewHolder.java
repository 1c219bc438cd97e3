/*
 * Fills one feed card from a Post: text, like and comment counts, audience, sender avatar, liked
 * state and media. setData writes the fields and hands media to loadMedia. loadMedia either starts
 * a Glide image load through loadImage or points the video player at a local caching proxy URL.
 * The loading wheel doubles as a retry button: tapping it reruns loadMedia for the same post.
 * Because holders are recycled, setData sets visibility in both directions so nothing carries over
 * from an earlier post.
 */
package com.zalvevik.samaj.activities.main_activity.home.Posts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.danikula.videocache.HttpProxyCacheServer;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.MyApplication;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.photo_full_activity.PhotoFullPopupWindow;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Post;
import com.todddavies.components.progressbar.ProgressWheel;

import de.hdodenhof.circleimageview.CircleImageView;

public class PostViewHolder extends ProgressViewHolder {

    CardView card_view;
    JZVideoPlayerStandard jzVideoPlayerStandard;
    public TextView title, comments, datetime, sender_name, likes, share, visibility;
    public CircleImageView sender_img;
    /**
     * like and liked are two icons for the same button; setData shows exactly one of them.
     */
    public ImageView image, like, liked, news_alert, overflow;
    public LinearLayout like_layout;
    public ProgressWheel loading;

    public PostViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.postText);
        share = (TextView) view.findViewById(R.id.share);
        comments = (TextView) view.findViewById(R.id.comments);
        datetime = (TextView) view.findViewById(R.id.datetime);
        sender_name = (TextView) view.findViewById(R.id.sender_name);
        loading = (ProgressWheel) view.findViewById(R.id.loadingWheel);
        card_view = (CardView) view.findViewById(R.id.card_view);
        jzVideoPlayerStandard = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);
        likes = (TextView) view.findViewById(R.id.likes);
        visibility = (TextView) view.findViewById(R.id.visibility);
        like_layout = (LinearLayout) view.findViewById(R.id.like_layout);
        sender_img = (CircleImageView) view.findViewById(R.id.sender_thumbnail);
        image = (ImageView) view.findViewById(R.id.media);
        news_alert = (ImageView) view.findViewById(R.id.news_alert);
        like = (ImageView) view.findViewById(R.id.like_img);
        liked = (ImageView) view.findViewById(R.id.liked_img);
        overflow = (ImageView) view.findViewById(R.id.overflow);
    }

    public void setData(Context mContext, Post post) {
        // Only posts whose pcid equals 6 show the news alert icon; every other value hides it.
        if (post.pcid == 6) {
            news_alert.setVisibility(View.VISIBLE);
        } else {
            news_alert.setVisibility(View.GONE);
        }
        title.setText(post.text);
        likes.setText("(" + post.likes + ")");
        sender_name.setText(post.sender_name);
        datetime.setText(post.getDateTime());
        comments.setText("Comments (" + post.getComments() + ")");
        visibility.setText("To: " + post.visibility);
        // An empty text hides the title so the card leaves no blank line.
        if (post.text.length() == 0)
            title.setVisibility(View.GONE);
        else
            title.setVisibility(View.VISIBLE);
        // post.image holds the media URL for images and videos alike; an empty one hides the
        // wheel, the image and the player.
        if (post.image.length() > 0) {
            loadMedia(mContext, post);

        } else {
            loading.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            jzVideoPlayerStandard.setVisibility(View.GONE);
        }
        // Set again on every bind so the retry always loads the post this holder currently shows.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMedia(mContext, post);
            }
        });
        // A sender image of two characters or fewer counts as absent. The avatar then falls back
        // on gender: only "male", in any case, gives the man drawable, and every other value gives
        // the woman drawable.
        if (post.sender_image.length() > 2) {
            GlideApp.with(mContext).asBitmap().load(post.sender_image).diskCacheStrategy(DiskCacheStrategy.ALL).into(sender_img);
        } else if (post.gender.equalsIgnoreCase("male"))
            GlideApp.with(mContext).load(R.drawable.man).into(sender_img);
        else
            Glide.with(mContext).load(R.drawable.woman).into(sender_img);
        // A liked value of 0 shows the outline icon; any other value shows the filled one.
        if (post.liked == 0) {
            liked.setVisibility(View.GONE);
            like.setVisibility(View.VISIBLE);
        } else {
            liked.setVisibility(View.VISIBLE);
            like.setVisibility(View.GONE);
        }
    }

    private void loadMedia(Context mContext, final Post post) {
        // Chooses the media view by post.type, ignoring case.
        if (post.type.equalsIgnoreCase("image")) {
            image.setVisibility(View.VISIBLE);
            jzVideoPlayerStandard.setVisibility(View.GONE);
            loadImage(mContext, post);
        } else if (post.type.equalsIgnoreCase("video")) {
            loading.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            jzVideoPlayerStandard.setVisibility(View.VISIBLE);
            // The player gets a URL from the app-wide caching proxy in place of the remote address
            // in post.image.
            HttpProxyCacheServer proxy = MyApplication.getProxy(mContext);
            jzVideoPlayerStandard.setUp(proxy.getProxyUrl(post.image), 1, post.text);
        }
    }

    private void loadImage(final Context mContext, final Post post) {
        // The wheel shows and spins until Glide reports back. On failure it stops but stays
        // visible, so it can be tapped to retry.
        loading.setVisibility(View.VISIBLE);
        loading.startSpinning();
        // Clearing first cancels any load still pending on this recycled ImageView, so an earlier
        // post's image cannot land on this card.
        Glide.with(mContext).clear(image);
        GlideApp.with(mContext)
                .load(post.image)
                .placeholder(Constants.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(1024, 1024)
                .fitCenter()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        e.printStackTrace();
                        loading.stopSpinning();
                        // Returning false lets Glide go on with its own failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        // The full-screen popup is wired only once the image has loaded.
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new PhotoFullPopupWindow(mContext, R.layout.popup_photo_full, v, post.image, null);
                            }
                        });
                        // Returning false lets Glide place the drawable into the ImageView as
                        // usual.
                        return false;
                    }
                })
                .into(image);
    }
}
