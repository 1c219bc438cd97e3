/*
 * Runs a single content frame under a toolbar and navigation drawer, swapping in fragments for the
 * feed, members, matrimonial, gallery, requests and notifications screens and starting separate
 * activities for the other drawer entries. Drawer taps, toolbar action taps, back presses and the
 * starting "fragment" intent extra all pass through displaySelectedScreen, which records
 * currentFragmentID; showFab, showRequests, showChat and the fab click handler read that ID
 * afterwards. On every resume, and on the two broadcasts, refresh fetches the user's permission
 * flags and community record, and handleUserPermissions saves the flags in Prefs, replaces the
 * samaj field, fills the drawer header and badges, and reapplies menu visibility. Toolbar items
 * exist only once onCreateOptionsMenu has run, and that method also shows the first screen.
 */
package com.zalvevik.samaj.activities.main_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.chats_activity.ChatListActivity;
import com.zalvevik.samaj.activities.cricket.CricketActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.NewAlbumActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.albums.AlbumsListFragment;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.main_activity.home.Posts.HomeFragment;
import com.zalvevik.samaj.activities.main_activity.matrimonial.MatrimonialFragment;
import com.zalvevik.samaj.activities.main_activity.members.MembersFragment;
import com.zalvevik.samaj.activities.main_activity.notifications.NotificationListFragment;
import com.zalvevik.samaj.activities.main_activity.requests.RequestsFragment;
import com.zalvevik.samaj.activities.matrimonial_activity.MatrimonialActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.activities.samaj_activity.SamajActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity;
import com.zalvevik.samaj.activities.start_activity.StartActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.Samaj;
import com.melnykov.fab.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drawer item taps through onNavigationItemSelected, which hands each tapped item's ID to
 * displaySelectedScreen.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The add button's icon and visibility are set by showFab. Its destination is read from
     * currentFragmentID when it is clicked, not when the screen is shown.
     */
    public FloatingActionButton fab;
    /**
     * requestsCount, chatCount and notificationCount are badge views inside toolbar action views.
     * membersCount and matrimonialsCount are the action views of drawer items.
     */
    TextView status, membersCount, requestsCount, chatCount,
            matrimonialsCount, notificationCount, samaj_name, samaj_location;
    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * The toolbar items (requestItem, searchItem, chatItem, notificationItem) stay null until
     * onCreateOptionsMenu runs, which is why showRequests and showChat check for null.
     */
    MenuItem requestItem, searchItem, members, matrimonials, gallery, cricket,
            samaj_news, sad_posts, chatItem, notificationItem;
    SearchView searchView;
    ImageView logo, refreshSamaj;
    /**
     * Both broadcast actions registered in onResume reach this one receiver, and each broadcast
     * leads to the same permissions re-fetch.
     */
    BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };
    /**
     * onCreate binds both fields to the same header view. feature gets the blurred logo
     * background, and samajHeaderView is the view captured for sharing.
     */
    RelativeLayout samajHeaderView, feature;
    /**
     * currentFragment is the fragment now in the content frame. tempFragment holds the one built
     * during a displaySelectedScreen call and stays null when the chosen entry opens an activity
     * or a dialog.
     */
    Fragment currentFragment = null, tempFragment = null;
    /**
     * Holds 0 until the first screen is shown. 0 matches no case in the fab switch, so a click at
     * that point takes the default branch.
     */
    int currentFragmentID;
    /**
     * Starts as an empty Samaj and is replaced on each permissions response that parses. Its msid
     * and sid go into intents, and handlePermissions compares its msid with the stored one.
     */
    Samaj samaj = new Samaj();
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Prefs has its community details reset and is marked logged in before any screen reads
        // from it.
        Prefs.get().resetSamajDetails();
        Prefs.get().setLoggedIn(true);
        Constants.checkUpdate(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        status = (TextView) findViewById(R.id.status);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        status.setVisibility(View.GONE);
        // Picks the screen to start from the current screen's ID at click time. The pcid values
        // match the HomeFragment arguments that displaySelectedScreen uses for the same screen;
        // for example, the sad news screen passes 3 both ways.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = null;
                switch (currentFragmentID) {
                    case R.id.nav_home:
                        myIntent = new Intent(MainActivity.this, NewPostActivity.class);
                        myIntent.putExtra("pcid", 1);
                        break;
                    // 216 is an alternate ID for the samaj news screen and shares its branch.
                    case 216: // samaj news screen
                    case R.id.nav_samaj_news:
                        myIntent = new Intent(MainActivity.this, NewPostActivity.class);
                        myIntent.putExtra("pcid", 6);
                        break;
                    case R.id.nav_sad_news:
                        myIntent = new Intent(MainActivity.this, NewPostActivity.class);
                        myIntent.putExtra("pcid", 3);
                        break;
                    case R.id.nav_matrimonial:
                        myIntent = new Intent(MainActivity.this, MatrimonialActivity.class);
                        myIntent.putExtra("fragment", 8);
                        break;
                    case R.id.nav_my_matrimonials:
                        myIntent = new Intent(MainActivity.this, MatrimonialActivity.class);
                        myIntent.putExtra("fragment", 8);
                        break;
                    case 218: // album screen
                        myIntent = new Intent(MainActivity.this, NewAlbumActivity.class);
                        break;
                    case R.id.nav_gallery:
                        myIntent = new Intent(MainActivity.this, NewAlbumActivity.class);
                        break;
                    // The members screen leaves the intent null, so the null check below skips
                    // startActivity and the click does nothing.
                    case R.id.nav_members:

                        break;
                    // Also covers currentFragmentID 0 before any screen has been shown.
                    default:
                        myIntent = new Intent(MainActivity.this, NewPostActivity.class);
                        myIntent.putExtra("pcid", 1);
                        break;
                }

                if (myIntent != null)
                    startActivity(myIntent);


            }
        });

        // Hidden at first; showFab decides once permissions and a screen are known.
        fab.setVisibility(View.INVISIBLE);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps each drawer icon's own colours instead of a single tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        samaj_location = (TextView) header.findViewById(R.id.location);
        samaj_name = (TextView) header.findViewById(R.id.name);
        logo = (ImageView) header.findViewById(R.id.logo);
        feature = (RelativeLayout) header.findViewById(R.id.feature);
        samajHeaderView = (RelativeLayout) header.findViewById(R.id.feature);
        refreshSamaj = (ImageView) header.findViewById(R.id.refresh);
        // Sends the current samaj as JSON. Before the first successful refresh, that is the empty
        // Samaj from field initialisation.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, SamajActivity.class);
                myIntent.putExtra("samaj", Constants.gson.toJson(samaj));
                startActivity(myIntent);
            }
        });
        // Lets the user re-fetch permissions and header data by hand, then closes the drawer so
        // the updated screen is visible.
        refreshSamaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();
                refresh();
                drawer.closeDrawer(Gravity.START);
            }
        });

        // Drawer items are looked up once here; handlePermissions later toggles their visibility.
        members = navigationView.getMenu().findItem(R.id.nav_members);
        matrimonials = navigationView.getMenu().findItem(R.id.nav_matrimonial);
        gallery = navigationView.getMenu().findItem(R.id.nav_gallery);
        cricket = navigationView.getMenu().findItem(R.id.nav_cricket);
        // gallery is hidden here, but the handlePermissions call below may show it again based on
        // stored flags.
        gallery.setVisible(false);
        samaj_news = navigationView.getMenu().findItem(R.id.nav_samaj_news);
        sad_posts = navigationView.getMenu().findItem(R.id.nav_sad_news);

        // These casts need the menu layout to give each of these drawer items a TextView as its
        // action view.
        membersCount = (TextView) members.getActionView();
        matrimonialsCount = (TextView) matrimonials.getActionView();
        matrimonials.setVisible(false);
        // Applies the permissions already stored in Prefs, so the drawer reflects the last known
        // state before the network reply.
        handlePermissions();

        // Subscribes the device to the "global" Firebase Cloud Messaging topic, so messages sent
        // to that topic reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        Constants.displayFirebaseRegId(this);


    }

    /**
     * Registers the receiver on each resume and unregisters it in onPause, so broadcasts refresh
     * the screen only while it is in the foreground. The refresh call re-fetches permissions every
     * time the activity returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mainReceiver, new IntentFilter("com.zalvevik.samaj.MainReceiver"));
        registerReceiver(mainReceiver, new IntentFilter("com.zalvevik.samaj.NewMessageReceiver"));
        refresh();
    }

    @Override
    protected void onPause() {
        // Stops any playing video before leaving, then drops the receiver registered in onResume.
        JZVideoPlayer.releaseAllVideos();
        unregisterReceiver(mainReceiver);
        System.gc();
        super.onPause();
    }

    /**
     * Handles back in this order: the video player gets the first chance (it returns true when it
     * consumes the press), then an open drawer is closed, then the home feed scrolls back up, and
     * any other screen returns to home.
     */
    @Override
    public void onBackPressed() {
        if (!JZVideoPlayer.backPress()) {
            JZVideoPlayer.releaseAllVideos();

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (currentFragmentID == R.id.nav_home) {
                    try {
                        // When the feed is not at the top, back scrolls up and reloads instead of
                        // exiting. Only at the top does it ask to exit, and any failure here, such
                        // as a failed cast, also leads to the exit prompt.
                        if (!((HomeFragment) currentFragment).isScrollAtTop()) {
                            ((HomeFragment) currentFragment).smoothScroll();
                            ((HomeFragment) currentFragment).onRefresh();
                        } else
                            exit();

                    } catch (Exception e) {
                        exit();
                    }
                } else
                    displaySelectedScreen(R.id.nav_home);

            }
        }


    }

    /**
     * "Yes" calls the superclass onBackPressed directly, skipping this class's override, so the
     * default back handling ends the activity. "No" only closes the dialog.
     */
    private void exit() {
        new AlertDialog.Builder(this)
                .setTitle("Exit App")
                .setMessage("Are you sure you want exit?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The first screen is shown here rather than in onCreate because displaySelectedScreen sets
     * searchItem and notificationItem visibility, and those items exist only after the menu is
     * inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        searchItem = menu.findItem(R.id.action_search);
        requestItem = menu.findItem(R.id.requests);
        chatItem = menu.findItem(R.id.chat);
        notificationItem = menu.findItem(R.id.notification);
        requestsCount = (TextView) requestItem.getActionView().findViewById(R.id.badge);
        chatCount = (TextView) chatItem.getActionView().findViewById(R.id.badge);
        notificationCount = (TextView) notificationItem.getActionView().findViewById(R.id.badge);
        // A custom action view takes the tap itself, so each one forwards the tap to
        // onOptionsItemSelected with its own item.
        requestItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(requestItem);
            }
        });
        chatItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(chatItem);
            }
        });

        notificationItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(notificationItem);
            }
        });
        searchView = (SearchView) searchItem.getActionView();
        // Search stays hidden until a searchable screen (members or matrimonial) turns it on.
        searchItem.setVisible(false);

        // getInt returns 0 when the "fragment" extra is missing from a non-null bundle. 0 matches
        // no branch in displaySelectedScreen, so its final else shows the home feed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentFragmentID = extras.getInt("fragment");
            displaySelectedScreen(currentFragmentID);
        } else
            displaySelectedScreen(R.id.nav_home);

        return true;
    }

    /**
     * The up arrow appears only after a search is submitted. Tapping it hides the arrow again,
     * collapses the search view and clears the members search string.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The requests and notification toolbar items map to the internal IDs 213 and 214. The
        // chat item keeps its own ID, which displaySelectedScreen turns into a ChatListActivity
        // launch.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            if (!searchView.isIconified())
                searchView.setIconified(true);
            searchItem.collapseActionView();
            MembersFragment.search = "";
        } else if (id == R.id.requests)
            displaySelectedScreen(213);
        else if (id == R.id.chat)
            displaySelectedScreen(R.id.chat);
        else if (id == R.id.notification)
            displaySelectedScreen(214);


        // Every item still goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps one ID to a fragment, an activity launch or a dialog. Only the fragment branches update
     * currentFragment and currentFragmentID; activity and dialog branches leave the current screen
     * as it was. The drawer is closed in every case.
     */
    private void displaySelectedScreen(int id) {
        // The fragment about to be replaced may be playing a video, so all players are released
        // first.
        JZVideoPlayer.releaseAllVideos();
        // Cleared so that a fragment built by an earlier call is never committed again when this
        // ID opens an activity.
        tempFragment = null;
        Bundle args = new Bundle();
        if (id == R.id.nav_home) {
            searchItem.setVisible(false);
            notificationItem.setVisible(true);
            tempFragment = new HomeFragment();
            args.putString("type", "all");
            tempFragment.setArguments(args);
            // This call still sees the previous currentFragmentID. The showFab call in the commit
            // block below, which runs after the new ID is stored, sets the final state.
            showFab();
        } else if (id == R.id.nav_samaj_news || id == 216) {
            searchItem.setVisible(false);
            notificationItem.setVisible(true);
            tempFragment = new HomeFragment();
            args.putInt("pcid", 6);
            tempFragment.setArguments(args);
            showFab();
        } else if (id == R.id.nav_sad_news) {
            searchItem.setVisible(false);
            notificationItem.setVisible(true);
            tempFragment = new HomeFragment();
            args.putInt("pcid", 3);
            tempFragment.setArguments(args);
            showFab();
        } else if (id == R.id.nav_matrimonial) {
            tempFragment = new MatrimonialFragment();
            showFab();
            searchItem.setVisible(true);
            notificationItem.setVisible(false);
            // Each searchable screen installs its own listener, replacing the one from the
            // previous screen. Each keystroke stores the text in a static field and calls
            // fetchMatrimonialList with 0; the catch drops any failure, such as currentFragment
            // not being a MatrimonialFragment.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting shows the up arrow, which onOptionsItemSelected uses to close and
                    // clear the search.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    try {
                        MatrimonialFragment.search = s;
                        ((MatrimonialFragment) currentFragment).fetchMatrimonialList(0);
                    } catch (Exception e) {

                    }

                    return false;
                }
            });
        } else if (id == R.id.nav_my_matrimonials) {
            // Same screen as nav_matrimonial, but the fragment also receives the argument "mode" =
            // 1.
            tempFragment = new MatrimonialFragment();
            args.putInt("mode", 1);
            tempFragment.setArguments(args);
            showFab();
            searchItem.setVisible(true);
            notificationItem.setVisible(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    MatrimonialFragment.search = s;
                    ((MatrimonialFragment) currentFragment).fetchMatrimonialList(0);
                    return false;
                }
            });
        } else if (id == R.id.nav_rateus) {
            Constants.rateUs(this);
        } else if (id == R.id.nav_logout) {
            // Logout runs only after confirmation. "No" just closes the dialog, and the current
            // screen stays.
            new AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setMessage("Do you really want to logout?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else if (id == R.id.nav_change_samaj) {
            // SamajListActivity is opened with mode 1000 here and 1002 for nav_my_samaj, and both
            // calls pass the current msid.
            Intent myIntent = new Intent(this, SamajListActivity.class);
            myIntent.putExtra("msid", samaj.msid);
            myIntent.putExtra("mode", 1000);
            startActivity(myIntent);
        } else if (id == R.id.nav_cricket) {
            Intent myIntent = new Intent(this, CricketActivity.class);
            myIntent.putExtra("msid", samaj.msid);
            myIntent.putExtra("sid", samaj.sid);
            startActivity(myIntent);
        } else if (id == R.id.nav_my_samaj) {
            Intent myIntent = new Intent(this, SamajListActivity.class);
            myIntent.putExtra("msid", samaj.msid);
            myIntent.putExtra("mode", 1002);
            startActivity(myIntent);
        } else if (id == R.id.chat) {
            Intent myIntent = new Intent(this, ChatListActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_members || id == 215) {
            // A local reference lets the search listener call this exact instance rather than
            // going through currentFragment.
            MembersFragment memfragment = new MembersFragment();
            tempFragment = memfragment;

            // The fragment gets the community as it stood when the screen was opened; later
            // refreshes do not update this argument.
            args.putString("samaj", Constants.gson.toJson(samaj));
            tempFragment.setArguments(args);
            searchItem.setVisible(true);
            notificationItem.setVisible(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    MembersFragment.search = s;
                    memfragment.fetchMembersList(0);
                    return false;
                }
            });
        } else if (id == R.id.nav_gallery || id == 218) {
            searchItem.setVisible(false);
            notificationItem.setVisible(true);
            // This branch does not call showFab; the commit block below sets the fab for the
            // gallery ID.
            tempFragment = new AlbumsListFragment();

        } else if (id == R.id.nav_profile) {
            Intent mIntent = new Intent(this, ProfileActivity.class);
            mIntent.putExtra("uid", Prefs.get().getUid());
            mIntent.putExtra("sid", Prefs.get().getSid());
            startActivity(mIntent);

        } else if (id == R.id.nav_share || id == 215) {
            // Shares a screenshot of the drawer header with a text that names the current
            // community and ends with the stored sid as the referrer.
            Constants.shareItemBitmap(this, Constants.getScreenShotBitmap(samajHeaderView),
                    samaj.name + " has joined SamajBook! Join us to get all the latest samaj info like "
                            + "LIVE CRICKET SCORING, News, Events, Gallery, Matrimony etc. instantly!"
                            + "\n" + "DOWNLOAD: https://play.google.com/store/apps/details?id=com.zalvevik.samaj"
                            + "&referrer=" + Prefs.get().getSid());

        } else if (id == 213) { // membership requests
            // The 213 and 214 branches leave search and notification visibility unchanged, so
            // those toolbar items keep their state from the previous screen.
            tempFragment = new RequestsFragment();
        } else if (id == 214) // notifications
            tempFragment = new NotificationListFragment();
        else {
            // Any ID not matched above, such as 0 from a missing intent extra, shows the home
            // feed.
            searchItem.setVisible(false);
            notificationItem.setVisible(true);
            tempFragment = new HomeFragment();
            args.putString("type", "all");
            tempFragment.setArguments(args);
            showFab();
        }
        // Only a branch that built a fragment reaches here. The new ID is stored before the three
        // visibility helpers run, because each of them reads currentFragmentID.
        if (tempFragment != null) {
            currentFragment = tempFragment;
            currentFragmentID = id;
            showRequests();
            showChat();
            showFab();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, tempFragment);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, at the cost of the change possibly being lost if that saved state
            // is restored.
            ft.commitAllowingStateLoss();
        }
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Hides the keyboard on touches that no view consumed. With no focused view, getCurrentFocus
     * returns null and the resulting exception is caught and printed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //hide keyboard
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returning true marks the tapped drawer item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        displaySelectedScreen(id);
        return true;
    }

    /**
     * A GET with the stored uid and sid, tagged with this class so that onDestroy can cancel it. A
     * 401 reply logs the user out; other errors are ignored, and the last known state stays on
     * screen.
     */
    public void refresh() {
        String URL = Constants.getURL("https://portal.example/community/api/fetchUserPermissions"
                + "?uid=" + Prefs.get().getUid() + "&sid=" + Prefs.get().getSid());
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleUserPermissions(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && (error.networkResponse.statusCode == 401))
                            logout();
                    }
                }).setTag(MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(MainActivity.class);
        super.onDestroy();
    }

    /**
     * Runs in three stages: store the permission flags, show a membership snackbar for the current
     * state, then rebuild the header and badges from the nested "samaj" object. A parse failure
     * after the flags skips the rest, including handlePermissions.
     */
    public void handleUserPermissions(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            int rid = 0;
            // Keys are read in order, so a missing key stops the reads after it. For example, if
            // "developer" is missing, isadmin and approved are saved, but developer is not and rid
            // stays 0.
            try {
                Prefs.get().setIsAdmin(jobj.getInt("isadmin"));
                Prefs.get().setIsApproved(jobj.getInt("approved"));
                Prefs.get().setIsDeveloper(jobj.getInt("developer"));
                rid = jobj.getInt("rid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the new flags are stored, so the fab reflects them at once.
            showFab();
            // If approved, any status note is hidden. If not approved and rid is 0, the user is
            // offered a membership request. If rid is anything else, a pending notice is shown.
            if (Prefs.get().isApproved()) {
                status.setVisibility(View.GONE);
                // The acknowledged flag makes "Membership approved!" appear once. It is reset to 0
                // in the rid 0 branch, so a later approval shows the message again.
                if (!Prefs.get().getApprovedAcknowledged()) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Membership approved!", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    snackbar.show();
                    Prefs.get().setApprovedAcknowledged(1);
                }
            } else if (rid == 0) {
                Prefs.get().setApprovedAcknowledged(0);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Get Membership", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("SEND REQUEST", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the membership request with the stored uid and sid. Success
                        // switches to the pending snackbar; failure shows a toast, and the request
                        // snackbar is not shown again until the next refresh.
                        VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET,
                                Constants.getURL("https://portal.example/community/api/addMembership" + "?uid=" + Prefs.get().getUid()
                                        + "&sid=" + Prefs.get().getSid()),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Pending membership approval.", Snackbar.LENGTH_INDEFINITE);
                                        snackbar.show();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(MainActivity.this, "Couldn't send request at this time", Toast.LENGTH_LONG).show();
                                    }
                                }));

                    }
                });
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Pending membership approval.", Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
            // The community record arrives as a JSON string inside the response and replaces the
            // field that handlePermissions and the intents read.
            samaj = Constants.gson.fromJson(jobj.getString("samaj"), Samaj.class);
            samaj_name.setText(samaj.name);
            samaj_location.setText(samaj.location);
            // Concatenating with "" passes a String to setText; an int argument would instead be
            // looked up as a resource ID.
            requestsCount.setText("" + samaj.requests);
            notificationCount.setText("" + samaj.notifications);
            membersCount.setText(samaj.members);
            matrimonialsCount.setText(samaj.matrimonials);
            chatCount.setText("" + samaj.new_msgs);
            // The msid is stored only when "approved" is 1. handlePermissions then shows
            // matrimonials only if that stored msid equals the current samaj's msid.
            if (jobj.getInt("approved") == 1)
                Prefs.get().setMsid(samaj.msid);
            // A logo value longer than 2 characters is loaded as a bitmap; otherwise the camera
            // placeholder is shown.
            if (samaj.logo.length() > 2)
                Glide.with(this).asBitmap().load(samaj.logo).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The loaded logo is scaled to 150 by 150 and blurred to make the header
                        // background. Both callbacks return false, so Glide still puts the bitmap
                        // into logo.
                        feature.setBackground(new BitmapDrawable(getResources(),
                                Constants.fastblur(Bitmap.createScaledBitmap(resource, 150, 150, true))));
                        return false;
                    }
                }).into(logo);
            else
                Glide.with(this).load(R.drawable.camera).into(logo);
            // Each badge is hidden when its text is exactly "0" and shown for any other text.
            if (!requestsCount.getText().toString().equalsIgnoreCase("0"))
                requestsCount.setVisibility(View.VISIBLE);
            else
                requestsCount.setVisibility(View.INVISIBLE);
            if (!notificationCount.getText().toString().equalsIgnoreCase("0"))
                notificationCount.setVisibility(View.VISIBLE);
            else
                notificationCount.setVisibility(View.INVISIBLE);
            if (!chatCount.getText().toString().equalsIgnoreCase("0"))
                chatCount.setVisibility(View.VISIBLE);
            else
                chatCount.setVisibility(View.INVISIBLE);
            // Runs last, after samaj is replaced, because the matrimonials check compares against
            // the new msid.
            handlePermissions();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Approval shows members, samaj news, sad posts and gallery. Matrimonials depends only on the
     * msid match. The developer block comes last, so it overrides both checks and shows all five
     * items.
     */
    public void handlePermissions() {
        if (Prefs.get().isApproved()) {
            members.setVisible(true);
            samaj_news.setVisible(true);
            sad_posts.setVisible(true);
            gallery.setVisible(true);
        } else {
            members.setVisible(false);
            samaj_news.setVisible(false);
            sad_posts.setVisible(false);
            gallery.setVisible(false);
        }
        if (Prefs.get().getMsid() == samaj.msid)
            matrimonials.setVisible(true);
        else
            matrimonials.setVisible(false);
        // The requests icon is rechecked here only while the home feed is showing.
        if (currentFragmentID == R.id.nav_home)
            showRequests();
        if (Prefs.get().isDeveloper()) {
            members.setVisible(true);
            samaj_news.setVisible(true);
            sad_posts.setVisible(true);
            gallery.setVisible(true);
            matrimonials.setVisible(true);
        }
    }

    /**
     * Clears all stored preferences, opens the start screen and finishes this activity so that
     * back cannot return to it.
     */
    private void logout() {
        Prefs.get().clear();
        Intent myIntent = new Intent(this, StartActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * The requests icon is shown only to admins or developers, and it is hidden on the
     * matrimonial, my-matrimonials and members screens even for them.
     */
    private void showRequests() {
        if (requestItem != null) {
            if (Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
                if (currentFragmentID == R.id.nav_my_matrimonials || currentFragmentID == R.id.nav_matrimonial
                        || currentFragmentID == R.id.nav_members)
                    requestItem.setVisible(false);
                else
                    requestItem.setVisible(true);
            } else
                requestItem.setVisible(false);
        }
    }

    /**
     * Chat is hidden on the same three screens as requests, whatever the user's role.
     */
    private void showChat() {
        if (chatItem != null) {
            if (currentFragmentID == R.id.nav_my_matrimonials || currentFragmentID == R.id.nav_matrimonial
                    || currentFragmentID == R.id.nav_members)
                chatItem.setVisible(false);
            else
                chatItem.setVisible(true);
        }
    }

    /**
     * Admins and developers get the fab on the feed, news, sad news, matrimonial, album and
     * gallery IDs. Approved members get it on the same list except the album and gallery IDs; for
     * example, an approved non-admin on the gallery screen sees no fab. Anyone else sees none.
     */
    private void showFab() {
        if (Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
            if (currentFragmentID == R.id.nav_home || currentFragmentID == 216 ||
                    currentFragmentID == R.id.nav_samaj_news || currentFragmentID == R.id.nav_sad_news ||
                    currentFragmentID == R.id.nav_matrimonial || currentFragmentID == R.id.nav_my_matrimonials ||
                    currentFragmentID == 218 || currentFragmentID == R.id.nav_gallery)
                fab.setVisibility(View.VISIBLE);
            else
                fab.setVisibility(View.INVISIBLE);
        } else if (Prefs.get().isApproved()) {
            if (currentFragmentID == R.id.nav_home || currentFragmentID == 216 ||
                    currentFragmentID == R.id.nav_samaj_news || currentFragmentID == R.id.nav_sad_news ||
                    currentFragmentID == R.id.nav_matrimonial || currentFragmentID == R.id.nav_my_matrimonials)
                fab.setVisibility(View.VISIBLE);
            else
                fab.setVisibility(View.INVISIBLE);
        } else
            fab.setVisibility(View.INVISIBLE);

        if (fab.isVisible() && currentFragmentID == R.id.nav_members)
            fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add_person));
        else
            fab.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_add));
    }
}
