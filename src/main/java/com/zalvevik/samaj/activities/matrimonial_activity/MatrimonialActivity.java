package com.zalvevik.samaj.activities.matrimonial_activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Matrimonial;

/**
 * Hosts the matrimonial profile screens, chosen by the int extra "fragment": 8 adds a new profile
 * (AddMatrimonialFragment); 5 (from the list) and 112 (from a notification, only mid known) show
 * the profile given as JSON in "matrimonial" (MatrimonialViewFragment). The fragments share user.
 */
public class MatrimonialActivity extends AppCompatActivity {

    public Matrimonial user = new Matrimonial();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("matrimonial") != null) {
            user = Constants.gson.fromJson(extras.getString("matrimonial"), Matrimonial.class);
        }
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        if (extras != null && extras.getInt("fragment") == 8) {
            fragment = new AddMatrimonialFragment();
        } else {
            fragment = new MatrimonialViewFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame1, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
