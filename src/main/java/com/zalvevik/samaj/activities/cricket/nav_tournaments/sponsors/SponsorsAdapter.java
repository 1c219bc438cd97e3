/*
 * Binds a sectioned sponsor list. Header rows carry a sponsor title with edit and delete icons,
 * and item rows carry a sponsor image or an add tile. All editing depends on fragment.isEditable.
 * Renaming a title goes through a text-input dialog and a server request. Each delete asks for
 * confirmation first, then calls the server, and on success removes the section from
 * fragment.sponsorsData, redraws, and calls fragment.onRefresh to reload. Tapping the add tile
 * opens NewSponsorActivity with the tournament and that sponsor as JSON, and a tile image opens a
 * full-size popup.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.sponsors;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.photo_full_activity.PhotoFullPopupWindow;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Sponsor;
import com.zalvevik.samaj.models.SponsorHeader;
import com.zalvevik.samaj.models.SponsorSection;

import java.util.List;

class SponsorsAdapter
        extends BaseSectionQuickAdapter<SponsorSection, BaseViewHolder> {
    /**
     * Holds the latest edit dialog; inside the input callback a parameter with the same name
     * shadows it.
     */
    MaterialDialog dialog;
    /**
     * Supplies isEditable, tournament and sponsorsData, and the onRefresh reload that every
     * successful change calls.
     */
    SponsorsFragment fragment;

    /**
     * layoutResId inflates sponsor rows and sectionHeadResId inflates title headers; data is the
     * section list the fragment also mutates.
     */
    SponsorsAdapter(
            int layoutResId,
            int sectionHeadResId,
            List<SponsorSection> data,
            SponsorsFragment frag) {
        super(layoutResId, sectionHeadResId, data);
        this.fragment = frag;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final SponsorSection section) {
        helper.setText(R.id.txtSponsors, section.header);

        ImageView edit = helper.getView(R.id.edit);
        if (fragment.isEditable) {
            edit.setVisibility(View.VISIBLE);
        } else {
            edit.setVisibility(View.GONE);
        }
        helper.addOnClickListener(R.id.edit);

        ImageView delete = helper.getView(R.id.delete);

        // Delete is offered only for an empty title: for example total 0 shows it to an editor,
        // while total 3 hides it even when editing is allowed.
        if (fragment.isEditable && section.sponsorHeader.total == 0) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }

        delete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteSponsorTitle(section, section.sponsorHeader);
                    }
                });

        edit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // autoDismiss(false) keeps the dialog open after Save until the server
                        // answers; on error a toast shows and the dialog stays open for another
                        // try or Cancel.
                        dialog =
                                new MaterialDialog.Builder(mContext)
                                        .title("Edit Sponsor title")
                                        .autoDismiss(false)
                                        .input(
                                                "Sponsor Title",
                                                section.header,
                                                false,
                                                new MaterialDialog.InputCallback() {
                                                    @Override
                                                    public void onInput(@NonNull MaterialDialog dialog,
                                                                        CharSequence input) {
                                                        final SponsorHeader header = section.sponsorHeader;
                                                        // The shared header object is changed before the
                                                        // request, so the new title is already in the local
                                                        // model; getParams supplies the query appended to
                                                        // the URL.
                                                        header.title = input.toString();
                                                        Constants.requestURL(
                                                                mContext,
                                                                "https://backend.example/api/addTournamentSponsorTitle"
                                                                        + header.getParams(),
                                                                new Constants.VolleyResponse() {

                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        // Reloads through the fragment, then closes the
                                                                        // dialog passed to this callback.
                                                                        fragment.onRefresh();
                                                                        dialog.dismiss();
                                                                    }

                                                                    @Override
                                                                    public void onError(VolleyError error) {
                                                                        if (mContext != null) {
                                                                            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                })
                                        .positiveText("Save")
                                        .negativeText("Cancel")
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .cancelable(false)
                                        .build();
                        dialog.show();
                    }
                });
    }

    @Override
    protected void convert(
            BaseViewHolder helper, final SponsorSection section) {
        final Sponsor sponsor = section.t;
        helper.setVisible(R.id.title, false);
        helper.setVisible(R.id.total, false);
        helper.setVisible(R.id.overflow, false);
        helper.setVisible(R.id.loading, false);

        if (fragment.isEditable) {
            helper.getView(R.id.overflow).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.overflow).setVisibility(View.GONE);
        }

        helper.getView(R.id.total).setVisibility(View.GONE);
        helper.getView(R.id.title).setVisibility(View.GONE);
        helper.getView(R.id.loading).setVisibility(View.GONE);
        helper.addOnClickListener(R.id.overflow);
        helper.addOnClickListener(R.id.media);

        // The overflow icon acts as this row's delete button.
        ImageView delete = helper.getView(R.id.overflow);
        delete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteSponsor(section, sponsor);
                    }
                });
        ImageView media = helper.getView(R.id.media);
        // A real sponsor loads its remote image with a no_image fallback. The add tile shows a
        // local drawable and hides delete, since it has no server record.
        if (!sponsor.isAddButton) {
            GlideApp.with(mContext)
                    .load(sponsor.image)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.no_image)
                    .into(media);
        } else {
            GlideApp.with(mContext)
                    .load(R.drawable.add_button)
                    .placeholder(Constants.placeholder)
                    .into(media);
            helper.getView(R.id.overflow).setVisibility(View.GONE);
        }
        media.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A real sponsor opens a full-size popup. The add tile starts
                        // NewSponsorActivity with a "sponsor" extra, which puts that screen into
                        // edit mode for this placeholder sponsor.
                        if (!sponsor.isAddButton) {
                            new PhotoFullPopupWindow(
                                    mContext, R.layout.popup_photo_full, view, sponsor.image, null);
                        } else {
                            Intent myIntent = new Intent(mContext, NewSponsorActivity.class);
                            myIntent.putExtra(
                                    "tournament", Constants.gson.toJson(fragment.tournament));
                            myIntent.putExtra("sponsor", Constants.gson.toJson(sponsor));
                            mContext.startActivity(myIntent);
                        }
                    }
                });
    }

    /**
     * Asks for confirmation, then sends uid and session id from Prefs with the header's toshid and
     * toid to the title-delete endpoint.
     */
    private void deleteSponsorTitle(final SponsorSection section, final SponsorHeader header) {
        new AlertDialog.Builder(mContext)
                .setTitle("Delete Sponsor Title")
                .setMessage("Delete: " + header.title + "?")
                .setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String URL = "https://backend.example/api/deleteTournamentSponsorTitle"
                                        + "?uid="
                                        + Prefs.get().getUid()
                                        + "&toshid="
                                        + header.toshid
                                        + "&toid="
                                        + header.toid
                                        + "&sid="
                                        + Prefs.get().getSid();
                                // Casts mContext to Activity, so the adapter must be built with an
                                // Activity context.
                                Constants.requestURL(
                                        (Activity) mContext,
                                        URL,
                                        new Constants.VolleyResponse() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Removes the section locally and redraws at once,
                                                // then onRefresh reloads the list from the fragment.
                                                fragment.sponsorsData.remove(section);
                                                notifyDataSetChanged();
                                                fragment.onRefresh();
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                // Only a 401 produces a message; other failures,
                                                // including ones without a network response, pass
                                                // silently.
                                                if (error.networkResponse != null
                                                        && error.networkResponse.statusCode == 401) {
                                                    Toast.makeText(
                                                            mContext,
                                                            "You are not authorized.",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });
                            }
                        })
                .setNegativeButton(
                        android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same confirm-and-delete flow as for titles, also sending tosid to identify the single
     * sponsor within its title and tournament.
     */
    private void deleteSponsor(final SponsorSection section, final Sponsor sponsor) {
        new AlertDialog.Builder(mContext)
                .setTitle("Delete Sponsor")
                .setMessage("Delete  this sponsor Permanently?")
                .setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String URL = "https://backend.example/api/deleteTournamentSponsor"
                                        + "?uid="
                                        + Prefs.get().getUid()
                                        + "&tosid="
                                        + sponsor.tosid
                                        + "&toshid="
                                        + sponsor.toshid
                                        + "&toid="
                                        + sponsor.toid
                                        + "&sid="
                                        + Prefs.get().getSid();
                                Constants.requestURL(
                                        (Activity) mContext,
                                        URL,
                                        new Constants.VolleyResponse() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Drops only this sponsor's section locally; the
                                                // header total that controls title deletion updates
                                                // after onRefresh reloads.
                                                fragment.sponsorsData.remove(section);
                                                notifyDataSetChanged();
                                                fragment.onRefresh();
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                if (error.networkResponse != null
                                                        && error.networkResponse.statusCode == 401) {
                                                    Toast.makeText(
                                                            mContext,
                                                            "You are not authorized.",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });
                            }
                        })
                .setNegativeButton(
                        android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void setOnItemClick(View v, int position) {
        super.setOnItemClick(v, position);
    }
}
