/*
 * Binds the samaj rows of ShareActivity and sends the share and unshare requests for its one
 * matrimonial profile. onBindViewHolder wires both buttons of a row to share(), which the click
 * handlers reach after swapping the tapped button for a spinner; share() calls the server through
 * Constants.requestURL and redraws the row with setData. setData alone decides which of the share
 * and shared buttons shows, from the row's isShared flag, and it hides the spinner on every call,
 * so both the success and the error path end with a settled row.
 */
package com.zalvevik.samaj.activities.share_activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Matrimonial;
import com.zalvevik.samaj.models.Samaj;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * One row per samaj of the user: "share" puts the profile into that samaj, "shared" (shown once it
 * is there) takes it out of that samaj again.
 */
public class ShareAdapter extends SwipeScrollAdapter<Samaj> {

    /**
     * The profile whose mid and owner uid go into every request this adapter sends.
     */
    Matrimonial matrimonial;

    public ShareAdapter(Context mContext, List<Samaj> postList, RecyclerView recyclerView, Matrimonial matrimonial) {
        super(mContext, postList, recyclerView);
        this.matrimonial = matrimonial;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is a samaj card; any other type gets the progress row used while paging.
        if (viewType == 1)
            return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.samaj_share_card, parent, false));
        return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder baseHolder, int position) {
        if (baseHolder instanceof ShareViewHolder) {
            final ShareViewHolder holder = (ShareViewHolder) baseHolder;
            final Samaj samaj = dataList.get(position);
            holder.setData(mContext, samaj);
            // Listeners are set again on every bind because holders are recycled; each one
            // captures the samaj at this position.
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped button stays hidden and the spinner shows until setData redraws
                    // the row after the reply.
                    holder.share.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.loading.setIndeterminate(true);
                    share(holder, samaj, true);
                }
            });
            holder.shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.shared.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.loading.setIndeterminate(true);
                    share(holder, samaj, false);
                }
            });
        } else
            super.onBindViewHolder(baseHolder, position);
    }

    /**
     * share=true shares the profile into the samaj, false removes it from that samaj only.
     */
    private void share(final ShareViewHolder holder, final Samaj samaj, final boolean share) {
        // aid is the signed-in user acting, uid the profile's owner, sid the target samaj and mid
        // the profile itself.
        String URL = (share ? "https://community.example/samaj/api/shareMatrimonial" : "https://community.example/samaj/api/deleteSamajMatrimonial")
                + "?mid=" + matrimonial.mid + "&aid=" + Prefs.get().getUid() + "&uid=" + matrimonial.uid + "&sid=" + samaj.sid;
        // mContext is cast to Activity, so the adapter must be built with an activity as its
        // context.
        Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                // Only a successful reply flips isShared; the redraw then shows the opposite
                // button.
                samaj.isShared = share ? 1 : 0;
                holder.setData(mContext, samaj);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure isShared is unchanged, so the redraw brings back the button that was
                // tapped; a 401 status gets its own message.
                holder.setData(mContext, samaj);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class ShareViewHolder extends ProgressViewHolder {
        public TextView name, location, share, shared;
        public ProgressBar loading;
        public CircleImageView logo;

        public ShareViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            location = (TextView) view.findViewById(R.id.location);
            share = (TextView) view.findViewById(R.id.share);
            shared = (TextView) view.findViewById(R.id.shared);
            logo = (CircleImageView) view.findViewById(R.id.profile);
            loading = (ProgressBar) view.findViewById(R.id.loading);
        }

        public void setData(Context mContext, Samaj samaj) {
            loading.setVisibility(View.GONE);
            // Exactly one of the two buttons is visible: isShared 1 shows shared, any other value
            // shows share.
            share.setVisibility(samaj.isShared == 1 ? View.GONE : View.VISIBLE);
            shared.setVisibility(samaj.isShared == 1 ? View.VISIBLE : View.GONE);
            name.setText(samaj.name);
            location.setText(samaj.location);
            // logo is read without a null check; a value of two characters or fewer counts as no
            // logo, and the camera drawable is drawn instead.
            if (samaj.logo.length() > 2)
                GlideApp.with(mContext).load(samaj.logo).placeholder(Constants.placeholder).into(logo);
            else
                GlideApp.with(mContext).load(R.drawable.camera).into(logo);
        }
    }
}
