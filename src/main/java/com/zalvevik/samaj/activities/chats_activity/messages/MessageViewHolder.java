/*
 * Holds the views of one chat bubble and fills them from a ChatMessage. setData picks a media
 * source and shows either a Glide-loaded image with a spinner or a video player. It then sizes
 * emoji by whether the text is emoji only, and sets the text, sender name and time. MessageAdapter
 * calls setData on each bind and afterwards sets the status and overflow views itself.
 */
package com.zalvevik.samaj.activities.chats_activity.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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
import com.zalvevik.samaj.models.ChatMessage;
import com.todddavies.components.progressbar.ProgressWheel;
import com.vanniktech.emoji.EmojiInformation;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    public TextView datetime;
    public TextView sender_name;
    public EmojiTextView text;
    public CircleImageView sender_img;
    /**
     * Left package-private so MessageAdapter can toggle the status icons and wire the overflow
     * button.
     */
    ImageView overflow, status_seen, status_delivered, status_sent, status_watch, image;
    public ProgressWheel loading;
    JZVideoPlayerStandard jzVideoPlayerStandard;

    LinearLayout layout, parent_layout;

    public MessageViewHolder(View view) {
        super(view);
        datetime = view.findViewById(R.id.created);
        sender_name = view.findViewById(R.id.sender_name);
        text = view.findViewById(R.id.text);
        sender_img = view.findViewById(R.id.sender_thumbnail);
        overflow = view.findViewById(R.id.overflow);
        status_seen = view.findViewById(R.id.status_seen);
        status_delivered = view.findViewById(R.id.status_delivered);
        status_sent = view.findViewById(R.id.status_sent);
        status_watch = view.findViewById(R.id.status_watch);
        image = view.findViewById(R.id.image);
        loading = view.findViewById(R.id.loadingWheel);
        jzVideoPlayerStandard = view.findViewById(R.id.videoplayer);
        layout = view.findViewById(R.id.bubble_layout);
        parent_layout = view.findViewById(R.id.bubble_layout_parent);
    }

    public void setData(final Context mContext, final ChatMessage post) {

        // The uri field is used when set, and the image field only when uri is null. A non-null
        // uri of length zero hides all media without trying image.
        String uri = post.uri;
        if(post.uri ==null){
            uri = post.image;
        }
        if (uri != null && uri.length() > 0) {
            loadMedia(mContext, post, uri);
        }else{
            // All three media views are hidden explicitly because a recycled holder may still show
            // the previous message's spinner, image or player.
            loading.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            jzVideoPlayerStandard.setVisibility(View.GONE);
        }

        EmojiInformation emojiInformation = EmojiUtils.emojiInformation(post.msg);
        int res;
        // A message made of exactly one emoji gets the single-emoji size, two or more emoji with
        // no other text the only-emojis size, and anything else the default size.
        if (emojiInformation.isOnlyEmojis && emojiInformation.emojis.size() == 1) {
            res = R.dimen.emoji_size_single_emoji;
        } else if (emojiInformation.isOnlyEmojis && emojiInformation.emojis.size() > 1) {
            res = R.dimen.emoji_size_only_emojis;
        } else {
            res = R.dimen.emoji_size_default;
        }
        text.setEmojiSizeRes(res, false);


        text.setText(post.msg);
        sender_name.setText(post.sender_name);
        datetime.setText(post.getDateTime());
    }

    private void loadMedia(Context mContext, ChatMessage post, String uri) {
        // The type is matched ignoring case. A type other than image or video leaves the media
        // views' visibility as it was.
        if (post.type.equalsIgnoreCase("image")) {
            image.setVisibility(View.VISIBLE);
            jzVideoPlayerStandard.setVisibility(View.GONE);
            loadImage(mContext, post, uri);
        } else if (post.type.equalsIgnoreCase("video")) {
            loading.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            jzVideoPlayerStandard.setVisibility(View.VISIBLE);
            HttpProxyCacheServer proxy = MyApplication.getProxy(mContext);
            // remote videos are played through the caching proxy
            if (uri.contains("http://chat.example/api/")) {
                // Videos whose uri contains the server's API address are played through the
                // caching proxy's URL, so they are cached. Any other uri is passed to the player
                // unchanged.
                String proxyUrl = proxy.getProxyUrl(uri);
                jzVideoPlayerStandard.setUp(proxyUrl, 1, "");
            } else {
                jzVideoPlayerStandard.setUp(uri, 1, "");
            }

        }
    }

    private void loadImage(final Context mContext, final ChatMessage post, final String uri) {
        // The spinner is shown and the earlier request on this ImageView is cleared first, so a
        // load started for the row's previous message cannot finish into it.
        loading.setVisibility(View.VISIBLE);
        loading.startSpinning();
        Glide.with(mContext).clear(image);
        // Images are cached on disk in every form and decoded to fit within 1024 by 1024 pixels.
        GlideApp.with(mContext).load(uri)
                .placeholder(Constants.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).override(1024, 1024).fitCenter()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // On failure the wheel stops spinning but stays visible. Returning false
                        // lets Glide apply its usual failure handling.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        loading.stopSpinning();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // The tap-to-enlarge listener is attached only after the image has loaded,
                        // and it opens a full-screen popup on the same uri. Returning false lets
                        // Glide place the drawable into the view.
                        loading.setVisibility(View.GONE);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new PhotoFullPopupWindow(mContext, R.layout.popup_photo_full, view, uri, null);
                            }
                        });
                        return false;
                    }
                })
                .into(image);
    }
}
