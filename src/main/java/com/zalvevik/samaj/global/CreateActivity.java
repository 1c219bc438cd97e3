package com.zalvevik.samaj.global;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.samaj_activity.SamajEditFragment;
import com.zalvevik.samaj.activities.samaj_list_activity.CreateSamajFragment;

/**
 * Hosts one CreateFragment chosen by the int extra "fragment": 0 registers a new samaj, 6 edits
 * the samaj given as JSON in the extra "object". The toolbar's save action calls the fragment's
 * save(); the fragment finishes this activity once the server has accepted the form.
 */
public class CreateActivity extends AppCompatActivity {

    CreateFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null) {
            fragment = (CreateFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame1);
            return;
        }
        Bundle extras = getIntent().getExtras();
        int id = extras != null ? extras.getInt("fragment") : 0;
        switch (id) {
            case 6:
                fragment = new SamajEditFragment();
                break;
            default:
                fragment = new CreateSamajFragment();
                break;
        }
        // the fragments read their data from the argument "object"
        Bundle args = new Bundle();
        if (extras != null) {
            args.putString("object", extras.getString("object"));
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame1, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.save) {
            fragment.save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
