/*
 * Shows gallery albums as cards in a paged RecyclerView and gives admins and developers an
 * overflow menu to edit or delete an album. onCreateViewHolder picks an album card or a loading
 * row by view type, onBindViewHolder fills each card and wires its clicks, and showPopupMenu
 * passes the chosen album to MyMenuItemClickListener. A delete goes to the server first. Only when
 * it succeeds are the album's photos removed from the local ObjectBox store, the album dropped
 * from dataList and the host activity refreshed.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.albums;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.NewAlbumActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.photos_activity.PhotosActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Album;
import com.zalvevik.samaj.models.AlbumPhoto;
import com.zalvevik.samaj.models.AlbumPhoto_;

import io.objectbox.Box;

import java.util.List;

public class AlbumsAdapter extends SwipeScrollAdapter<Album> {

    /**
     * These role fields are read from Prefs once, when the adapter is built, so a role change
     * takes effect only in a newly created adapter.
     */
    String uid=Prefs.get().getUid();
    boolean isDeveloper=Prefs.get().isDeveloper();
    boolean isAdmin=Prefs.get().isAdmin();
    /**
     * Local ObjectBox store of album photos; entries for an album are removed from it after the
     * server confirms that album's deletion.
     */
    Box<AlbumPhoto> box= Storage.get().getBox(AlbumPhoto.class);
    ProgressDialog progress;
    public AlbumsAdapter(Context mContext, List<Album> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        progress = new ProgressDialog(mContext);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("joining samaj...");
    }


    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // view type 1 is an album item, anything else is the loading row
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_card, parent, false);
            viewHolder = new AlbumViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return (ProgressViewHolder) viewHolder;
    }


    @Override
    public void onBindViewHolder(final ProgressViewHolder viewHolder, final int position) {
        // Only album cards are bound here; any other holder, such as the loading row, is passed to
        // the base adapter.
        if (viewHolder instanceof AlbumViewHolder) {
            final AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
            final Album album = dataList.get(position);

            holder.setData(mContext,album);

            // The album goes to PhotosActivity as a Gson JSON string under the "album" extra, so
            // the receiving screen must read it back with the same model.
            holder.media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(mContext, PhotosActivity.class);
                    intent.putExtra("album",Constants.gson.toJson(album));
                    mContext.startActivity(intent);
                }
            });

            // Visibility is set in both branches because holders are recycled, so a reused view
            // must be reset rather than left as it was last bound.
            if(!isAdmin && !isDeveloper){
                holder.overflow.setVisibility(View.GONE);
            }else{
                holder.overflow.setVisibility(View.VISIBLE);
            }

            // The listener captures this bind's album and position, so a click acts on the album
            // that was shown when the card was last bound.
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder.overflow, album,position);
                }
            });

        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }


    /**
     * All three menu items start hidden, and only edit and delete are shown for admins or
     * developers, so report never appears; the chosen item is handled by a listener tied to this
     * album.
     */
    private void showPopupMenu(View view,final Album album,final int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        MenuItem delete = popup.getMenu().findItem(R.id.delete);
        MenuItem edit = popup.getMenu().findItem(R.id.edit);
        MenuItem report = popup.getMenu().findItem(R.id.report);
        edit.setVisible(false);
        delete.setVisible(false);
        report.setVisible(false);

        if(isAdmin || isDeveloper){
            delete.setVisible(true);
            edit.setVisible(true);
        }

        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(album, pos));
        popup.show();
    }

    /**
     * Sends a delete request built from the uid, sid and the album's aid. On success the holder's
     * count is made visible; on failure a 401 shows an authorization toast and any other error
     * shows a generic one.
     */
    private void deleteAlbum(final AlbumViewHolder holder,final Album album){
        String URL="https://api-host.example/samaj/api/deleteAlbum?uid="+Prefs.get().getUid()+"&sid="+Prefs.get().getSid()+"&aid="+album.aid;
        Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                holder.total.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse!=null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * The album and position are fixed at construction, with one listener per popup, so each
         * menu acts on the album it was opened for.
         */
        Album currentPost;int position;

        public MyMenuItemClickListener(Album album,int pos){
            currentPost=album;
            position=pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    // Deletion asks for confirmation first, and the request is sent only from the
                    // positive button; the message quotes the name and count, e.g. "All the
                    // photos(12) of this album will be deleted!".
                    new AlertDialog.Builder(mContext)
                            .setTitle("Delete Tournament")
                            .setMessage("Delete "+currentPost.name+" from gallery Permanently? All the photos("+currentPost.total+") of this album will be deleted!")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String URL="https://api-host.example/samaj/api/deleteAlbum?uid="+Prefs.get().getUid()+"&aid="+currentPost.aid+"&sid="+Prefs.get().getSid();
                                    Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The server deletion succeeded, so the album's photos
                                            // are removed from the local store by matching aid.
                                            // Then the album leaves dataList and the whole list is
                                            // redrawn.
                                            List<AlbumPhoto> photos=box.query().equal(AlbumPhoto_.aid,currentPost.aid).build().find();
                                            for(AlbumPhoto photo:photos){
                                                box.remove(photo);
                                            }
                                            dataList.remove(currentPost);
                                            notifyDataSetChanged();
                                            // After the toast the context is cast to MainActivity
                                            // to refresh it, so this adapter must be built with a
                                            // MainActivity context or the cast throws
                                            // ClassCastException.
                                            Toast.makeText(mContext, "" + currentPost.name + " is deleted.", Toast.LENGTH_SHORT).show();
                                            ((MainActivity)mContext).refresh();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            // Only a 401 gives feedback here; any other error
                                            // changes nothing and shows no message.
                                            if(error.networkResponse!=null && error.networkResponse.statusCode == 401) {
                                                Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    return true;
                case R.id.edit:
                    // Edit opens NewAlbumActivity and passes the album as JSON under the same
                    // "album" extra key used for PhotosActivity.
                    Intent myIntent=new Intent(mContext, NewAlbumActivity.class);
                    myIntent.putExtra("album",Constants.gson.toJson(currentPost));
                    mContext.startActivity(myIntent);
                    return true;
                default:
            }
            return false;
        }
    }

}
