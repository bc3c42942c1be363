package com.zendevio.voicechanger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevio.voicechanger.utils.Helpers;

/**
 * Option screen for one sound. Each option sets AdapterFileArray.state, which OptionPoller polls,
 * then closes the screen.
 */
public class MoreOptionActivity extends AppCompatActivity implements View.OnClickListener {
    public static String RESULT_SONGNAME = "songname";
    private String songName = "";
    RelativeLayout rlMore;
    TextView tvShare, tvSetRingtone, tvSetNotification, tvSetAlarm, tvDelete;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_option);
        Helpers.setColorStatusBar(this,R.color.status_bar);
        Intent i = getIntent();
        songName = i.getStringExtra(RESULT_SONGNAME);
        // Stored statically because OptionPoller reads the path after this activity is gone.
        AdapterFileArray.song = songName;
        initView();
    }

    private void initView() {
        rlMore = findViewById(R.id.rlMore);
        tvShare = findViewById(R.id.tvShare);
        tvSetRingtone = findViewById(R.id.tvSetRingTone);
        tvSetNotification = findViewById(R.id.tvSetNotification);
        tvSetAlarm = findViewById(R.id.tvSetAlarm);
        tvDelete = findViewById(R.id.tvSetDelete);
        rlMore.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvSetRingtone.setOnClickListener(this);
        tvSetNotification.setOnClickListener(this);
        tvSetAlarm.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the background closes the screen without setting a state. The state stays 0,
            // and OptionPoller keeps re-posting itself every 20 ms.
            case R.id.rlMore:
                finish();
                break;
            // Values must match OptionPoller: 1 delete, 2 share, 3 ringtone, 4 notification, 5
            // alarm.
            case R.id.tvShare:
                AdapterFileArray.state = 2;
                finish();
                break;
            case R.id.tvSetRingTone:
                AdapterFileArray.state = 3;
                finish();
                break;
            case R.id.tvSetNotification:
                AdapterFileArray.state = 4;
                finish();
                break;
            case R.id.tvSetAlarm:
                AdapterFileArray.state = 5;
                finish();
                break;
            case R.id.tvSetDelete:
                AdapterFileArray.state = 1;
                finish();
                // Only delete shows the success toast, and it is shown after finish().
                Toast.makeText(MoreOptionActivity.this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
