package com.zendevio.voicechanger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravoria.voicechanger.MainActivity;

/**
 * The voice list shown after a recording: a row a voice, position = sound type, with a play and a
 * save control.
 */
public class AdapterSimpleArray extends ArrayAdapter<String> {
    final MainActivity activity;

    public AdapterSimpleArray(MainActivity activity, String[] names) {
        super(activity, R.layout.row_voice, names);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = activity.getLayoutInflater().inflate(R.layout.row_voice, parent, false);
        TextView name = row.findViewById(R.id.tvVoiceName);
        name.setText(getItem(position));
        name.setTypeface(MainActivity.tf);
        row.findViewById(R.id.imgPlayVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.callPlaySound(position);
            }
        });
        row.findViewById(R.id.imgSaveVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One save at a time. The save of type 122 sweeps like sound 22, so it lasts
                // timeBattery rather than the recording's time; fileOpenerRunnable then opens the
                // saved list.
                if (MainActivity.saving)
                    return;
                MainActivity.saving = true;
                activity.saveDialog.show();
                activity.callSaveSound(100 + position, getItem(position));
                activity.handler.postDelayed(activity.fileOpenerRunnable,
                        position == 22 ? (long) activity.timeBattery : MainActivity.recordTime);
            }
        });
        return row;
    }
}
