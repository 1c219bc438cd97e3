package com.zalvevik.samaj.activities.chats_activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.chats_activity.chat_members.ChatMemberListFragment;

/**
 * Chat: the members of my samajs that I can chat with (ChatMemberListFragment), searched from the
 * action bar. A member's card opens the conversation.
 */
public class ChatListActivity extends AppCompatActivity {

    ChatMemberListFragment fragment;
    MenuItem searchItem;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (savedInstanceState == null) {
            ChatMemberListFragment.search = "";
            fragment = new ChatMemberListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else {
            fragment = (ChatMemberListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_list, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ChatMemberListFragment.search = Uri.encode(s);
                try {
                    fragment.fetchList(0);
                } catch (Exception e) {
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        ChatMemberListFragment.search = "";
        super.onDestroy();
    }
}
