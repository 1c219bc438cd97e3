/*
 * Collects a new fixture for one tournament and sends it to the server. Team choice runs through
 * another screen: each team card opens the picker, and the picked team comes back later through
 * the registered receiver, which fills team1 or team2 and redraws that card. The date and time
 * pickers write into one shared Calendar, so each keeps the part the other set. saveMatch checks
 * the teams and overs, then sends every field as a query string in a single request and finishes
 * with RESULT_OK on success. The receiver registered in onCreate is released in onDestroy.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.team_selection_by_group.TeamSelectionViewActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.TeamGroup;
import com.zalvevik.samaj.models.Tournament;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adds a fixture to the tournament passed as "tournament" JSON: the two teams are picked with
 * TeamSelectionViewActivity, which sends the picked team back in the
 * "com.zalvevik.samaj.matchfixture" broadcast under the "team_type" it was given ("team1" or
 * "team2"); then overs, match type, date and time.
 */
public class AddNewMatchActivity extends AppCompatActivity {

    static final String ACTION_FIXTURE = "com.zalvevik.samaj.matchfixture";

    /**
     * Stays this empty default unless onCreate finds a "tournament" extra; its toid goes into both
     * the picker's group and the request.
     */
    Tournament tournament = new Tournament();
    /**
     * Null until the picker's broadcast arrives, and saveMatch refuses to send while either one is
     * null.
     */
    Team team1, team2;
    CardView team_a_card, team_b_card;
    TextView name_a, name_b;
    ImageView media_a, media_b;
    EditText overs, date, time;
    Spinner matchType;
    Button save;
    ProgressBar loading;
    /**
     * Codes that run parallel to the arrayMatchType labels shown in the spinner: the selected
     * position picks the code at the same index, so both arrays must keep the same order and
     * length.
     */
    List<String> typeCodes;
    /**
     * Shared by both pickers: the date picker sets only year, month and day, and the time picker
     * sets only hour and minute, so each dialog opens on the value last chosen.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Each extra is handled on its own, so a broadcast carrying only "team1" replaces team A and
     * leaves team B as it was; the team arrives as JSON and is drawn at once.
     */
    BroadcastReceiver fixtureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("team1") != null) {
                team1 = Constants.gson.fromJson(intent.getStringExtra("team1"), Team.class);
                setTeam(team1, name_a, media_a);
            }
            if (intent.getStringExtra("team2") != null) {
                team2 = Constants.gson.fromJson(intent.getStringExtra("team2"), Team.class);
                setTeam(team2, name_b, media_b);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_match);
        setTitle("New Match");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("tournament") != null) {
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
        }

        team_a_card = findViewById(R.id.team_layout_a);
        team_b_card = findViewById(R.id.team_layout_b);
        name_a = findViewById(R.id.name_a);
        name_b = findViewById(R.id.name_b);
        media_a = findViewById(R.id.image_a);
        media_b = findViewById(R.id.image_b);
        overs = findViewById(R.id.overs);
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        matchType = findViewById(R.id.matchType);
        save = findViewById(R.id.save);
        loading = findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        // registered for the whole life of the screen: the broadcast comes while the team picker is on top
        registerReceiver(fixtureReceiver, new IntentFilter(ACTION_FIXTURE));

        typeCodes = Arrays.asList(getResources().getStringArray(R.array.arrayMatchTypeCode));
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.raw_spinner_item_chart,
                getResources().getStringArray(R.array.arrayMatchType));
        typeAdapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item);
        matchType.setAdapter(typeAdapter);

        // Each card passes the team on the other side, so the picker can open on that team's
        // group.
        team_a_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTeam("team1", team2);
            }
        });
        team_b_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTeam("team2", team1);
            }
        });

        // Not focusable, so a tap opens the dialog instead of the keyboard and the text can only
        // come from a picker; the same holds for the time field.
        date.setFocusable(false);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddNewMatchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar's, so the values pass
                        // straight through.
                        myCalendar.set(year, month, dayOfMonth);
                        date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(myCalendar.getTime()));
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        time.setFocusable(false);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(AddNewMatchActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendar.set(Calendar.MINUTE, minute);
                        // 12-hour text: hour 14, minute 5 shows as "02:05 PM".
                        time.setText(new SimpleDateFormat("hh:mm a", Locale.US).format(myCalendar.getTime()));
                    }
                }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false).show();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMatch();
            }
        });
    }

    /**
     * Opens the team picker; it starts on the group of the team already picked for the other side.
     */
    private void pickTeam(String teamType, Team other) {
        // The default group is "ALL" within the tournament. It is replaced only when the other
        // team has a non-empty gid: if team B has gid "g2", team A's picker starts on "g2" with
        // B's group name.
        TeamGroup group = new TeamGroup();
        group.toid = tournament.toid;
        group.name = "ALL";
        if (other != null && other.gid != null && !other.gid.isEmpty()) {
            group.gid = other.gid;
            group.name = other.group_name;
        }
        Intent intent = new Intent(this, TeamSelectionViewActivity.class);
        intent.putExtra("group", Constants.gson.toJson(group));
        // team_type tells the picker which extra name to use in its broadcast, and that is how the
        // receiver knows which card to fill.
        intent.putExtra("team_type", teamType);
        intent.putExtra("tournament", Constants.gson.toJson(tournament));
        startActivity(intent);
    }

    /**
     * A non-empty image URL is loaded with Glide, showing the placeholder meanwhile and cric_image
     * on failure. Otherwise a round letter avatar is built from the name and colored from tid, so
     * a team keeps its color.
     */
    private void setTeam(Team team, TextView name, ImageView media) {
        name.setText(team.name);
        if (team.image != null && !team.image.isEmpty()) {
            GlideApp.with(this).load(team.image).placeholder(Constants.placeholder).error(R.drawable.cric_image).into(media);
        } else {
            media.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(team.name),
                    ColorGenerator.MATERIAL.getColor(team.tid)));
        }
    }

    private void saveMatch() {
        // The checks run in order and each one stops at the first failure: both teams chosen, then
        // distinct tid values, then overs.
        if (team1 == null || team2 == null) {
            Toast.makeText(this, "Select both teams", Toast.LENGTH_SHORT).show();
            return;
        }
        if (team1.tid.equals(team2.tid)) {
            Toast.makeText(this, "Select two different teams", Toast.LENGTH_SHORT).show();
            return;
        }
        // A blank or non-numeric entry throws and leaves over at 0, so "", "abc" and "-3" all
        // reach the error below, while " 20 " is trimmed and gives 20.
        int over = 0;
        try {
            over = Integer.parseInt(overs.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        if (over <= 0) {
            overs.setError("Enter the overs of an innings");
            return;
        }
        // A visible progress bar means a request is already pending, so repeat taps send nothing
        // more.
        if (loading.getVisibility() == View.VISIBLE)
            return;
        loading.setVisibility(View.VISIBLE);
        // getSelectedItemPosition is -1 when nothing is selected, and that case falls back to the
        // first code.
        int position = matchType.getSelectedItemPosition();
        // Free-text values are URL-encoded so that slashes, spaces and the colon in "02:05 PM"
        // don't break the query; ids and overs go in as they are.
        String URL = "https://backend.example/api/addFixture?uid=" + Prefs.get().getUid()
                + "&sid=" + Prefs.get().getSid()
                + "&toid=" + tournament.toid
                + "&tid1=" + team1.tid + "&tid2=" + team2.tid
                + "&overs=" + over
                + "&match_type=" + encode(matchType.getSelectedItem().toString())
                + "&mtype=" + encode(typeCodes.get(position < 0 ? 0 : position))
                + "&date=" + encode(date.getText().toString())
                + "&time=" + encode(time.getText().toString());
        Constants.requestURL(this, URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                loading.setVisibility(View.GONE);
                // RESULT_OK tells a caller that started this screen for a result that a fixture
                // was added.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                loading.setVisibility(View.GONE);
                // HTTP 401 gets its own message; any other failure, including no response at all,
                // gets the generic one.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    Toast.makeText(AddNewMatchActivity.this, "You are not authorized.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(AddNewMatchActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Falls back to the raw text if the encoder throws.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // screen.
        unregisterReceiver(fixtureReceiver);
        super.onDestroy();
    }
}
