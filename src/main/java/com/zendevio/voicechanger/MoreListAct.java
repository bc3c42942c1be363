/*
 * List screen of sound options: reads the sound path from the launching intent, shows one row per
 * item_texts entry with its matching image, and on a row click sets AdapterFileArray.state for
 * OptionPoller and closes. The path is also kept in AdapterFileArray.song, where the poller reads
 * it.
 */
package com.zendevio.voicechanger;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MoreListAct extends ListActivity {

    private List<Item> itemList;
    public static String RESULT_SONGNAME = "songname";
    private String songName = "";
    private TypedArray itemimages;
    public String[] itemtexts;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any click so the click handler can show it; only the delete row shows it.
        final Toast toast = Toast.makeText(MoreListAct.this, MoreListAct.this.getResources().getString(R.string.successful), Toast.LENGTH_SHORT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent i = getIntent();
        songName = i.getStringExtra(RESULT_SONGNAME);
        // Stored statically so OptionPoller can read the path after this activity has finished.
        AdapterFileArray.song = songName;
        getWindow().getDecorView().setBackgroundResource(R.drawable.color2);
        populateItemList();
        setListAdapter(new AdapterListArray(this, itemList));
        ListView list = getListView();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 to 3 map to states 1 to 4, and every later row maps to 5. OptionPoller
                // runs 1 delete, 2 share, 3 ringtone, 4 notification, 5 alarm.
                if (id == 0) {
                    AdapterFileArray.state = 1;
                } else if (id == 1) {
                    AdapterFileArray.state = 2;
                } else if (id == 2) {
                    AdapterFileArray.state = 3;
                } else if (id == 3) {
                    AdapterFileArray.state = 4;
                } else {
                    AdapterFileArray.state = 5;
                }
                Log.i("songName",songName);
                finish();
                // Shown after finish, for the first row only, since that row deletes the sound.
                if (id==0)
                    toast.show();
            }
        });
    }

    /**
     * Texts and images are paired by index, so item_images needs an entry for every item_texts
     * entry.
     */
    private void populateItemList() {
        itemList = new ArrayList<Item>();
        itemtexts = getResources().getStringArray(R.array.item_texts);
        itemimages = getResources().obtainTypedArray(R.array.item_images);

        for (int i = 0; i < itemtexts.length; i++) {
            itemList.add(new Item(itemtexts[i], itemimages.getDrawable(i)));
        }
        // Drawables are already loaded, so the TypedArray can be released; it must not be read
        // after recycle.
        itemimages.recycle();
    }

    /**
     * One row's label and icon, read by AdapterListArray.
     */
    public class Item {
        private String name;
        private Drawable image;

        /**
         * This constructor leaves the image null.
         */
        public Item(String n) {
            name = n;
        }

        public Item(String n, Drawable img) {
            name = n;
            image = img;
        }

        public String getName() {
            return name;
        }

        public Drawable getImage() {
            return image;
        }
    }
}
