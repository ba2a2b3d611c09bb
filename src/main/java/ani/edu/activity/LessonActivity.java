/*
 * Lists the lessons of one pack. The pack group id, pack id and pack name come from the launching
 * intent. Every tblData row of that pack is read from the shared database in AppGlobals and turned
 * into a LessonItem. The items are shown in a RecyclerView with a shadow and a spacing decoration.
 * On each resume the list scrolls to the lesson whose ID is stored in the "MyLessonsFile"
 * preferences under the key "group-pack". The database is opened lazily whenever
 * AppGlobals.database is null.
 */
package ani.edu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ani.edu.R;
import ani.edu.ShadowVerticalSpaceItemDecorator;
import ani.edu.VerticalSpaceItemDecorator;
import ani.edu.adapter.LessonArrayAdapter;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import core.AppGlobals;
import core.DatabaseOpener;
import core.AdManager;
import core.TouchFeedbackListener;
import core.LessonItem;

public class LessonActivity extends AppCompatActivity
{
    ImageButton Back;
    TextView Lesson;
    RecyclerView listLesson;
    LessonArrayAdapter m_adapter;
    ArrayList<LessonItem> m_lessons = new ArrayList<LessonItem>();
    ArrayList<String> arrayID;
    String keyStore;

    private void Initializer()
    {
        Back = findViewById(R.id.imgBack);
        Lesson = findViewById(R.id.Lesson);
        listLesson = findViewById(R.id.listLesson);

        Back.setOnTouchListener(new TouchFeedbackListener());
        Back.setOnClickListener( (View v) ->  onBackPressed());
    }

    @SuppressLint("Range")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        // Runs before the query so that state held in the saved bundle, and the database, are
        // restored first.
        onRestoreData(savedInstanceState);
        setRequestedOrientation(AppGlobals.getScreenOrientation(this));
        Initializer();

        Intent intent = getIntent();
        // Both ids default to 0 when the extra is missing.
        int packGroupID = intent.getIntExtra("PackGroupID", 0);
        int packID = intent.getIntExtra("PackID", 0);
        String packName = intent.getStringExtra("PackName");

        // packID is an int, so only a number goes into the query text.
        String stringQuery = "SELECT * FROM " + "tblData" + " WHERE PackID = " + packID + ";";
        if (AppGlobals.database == null)
        {
            SQLiteDatabase.loadLibs(this);
            AppGlobals.database = DatabaseOpener.open(this, "Data.db").getDatabase();
        }
        Cursor c = AppGlobals.database.rawQuery(stringQuery, null);
        // arrayID holds every lesson ID of the pack in cursor order. Every LessonItem gets the
        // same list, and onResume uses it to turn a saved ID into a row position. A pack with no
        // rows gets an empty list.
        arrayID = new ArrayList<String>();
        if (c.moveToFirst()) do
        {
            arrayID.add(c.getString(c.getColumnIndex("ID")));
        } while (c.moveToNext());

        // A second pass over the same cursor, rewound to the first row, builds the items.
        if (c.moveToFirst()) do
        {
            String[] lesson = new String[]{
                    c.getString(c.getColumnIndex("ID")),
                    c.getString(c.getColumnIndex("Title")),
                    c.getString(c.getColumnIndex("Desc")),
                    c.getString(c.getColumnIndex("Script")),
                    c.getString(c.getColumnIndex("AudioSrc"))
            };
            // Splits AudioSrc on ";" and joins the parts again. "a.mp3;b.mp3" comes back
            // unchanged, while "a.mp3;" becomes "a.mp3" because String.split drops trailing empty
            // parts.
            String audioPath = "";
            String[] audios = lesson[4].split(";");
            for (int i = 0; i < audios.length; i++)
            {
                if (i > 0)
                {
                    audioPath += ";";
                }
                audioPath += audios[i];
            }
            lesson[4] = audioPath;
            // The key is the same for every row. Group 1 with pack 5 gives "1-5", the key onResume
            // reads the last played lesson from.
            keyStore = packGroupID + "-" + packID;
            LessonItem lessonItem = new LessonItem(lesson[0], lesson[1], lesson[2], lesson[3], lesson[4],
                    packName, keyStore, arrayID);
            m_lessons.add(lessonItem);
        } while (c.moveToNext());
        c.close();

        Lesson.setText(packName);
        m_adapter = new LessonArrayAdapter(this, R.layout.listlesson_item, m_lessons);
        listLesson.setAdapter(m_adapter);
        listLesson.setLayoutManager(new LinearLayoutManager(this));
        // The first decoration draws the top shadow under each row. The second adds spacing of 2.
        listLesson.addItemDecoration(new ShadowVerticalSpaceItemDecorator(this,0));
        listLesson.addItemDecoration(new VerticalSpaceItemDecorator(2));
    }

    public void onRestoreData(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            AppGlobals.audioPath = savedInstanceState.getString("AUDIO_PATH");
            // The bundle can only switch ads off. A flag that is already true is never reset to
            // false.
            if (!AdManager.adsDisabled) AdManager.adsDisabled = savedInstanceState.getBoolean("DisableAds", false);
        }
        // The database is opened here as well, because this method also runs before the query in
        // onCreate.
        if (AppGlobals.database == null)
        {
            SQLiteDatabase.loadLibs(this);
            AppGlobals.database = DatabaseOpener.open(this, "Data.db").getDatabase();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setRequestedOrientation(AppGlobals.getScreenOrientation(this));
        // Rebinds every row so that changes made while the activity was away are shown.
        if (m_adapter != null) m_adapter.notifyDataSetChanged();
        // Posting defers the scroll until the list's pending layout has run on the UI thread.
        listLesson.post(() -> {
            SharedPreferences settings = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
            if (settings.contains(keyStore))
            {
                // The default "1" is not reached here, because contains() has already confirmed
                // the key exists. The saved ID is mapped to its row position through arrayID.
                String idLastPlayed = settings.getString(keyStore, "1");
                int pos = arrayID.indexOf(idLastPlayed);
                listLesson.smoothScrollToPosition(pos);
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // These two values are read back by onRestoreData when the activity is recreated.
        savedInstanceState.putString("AUDIO_PATH", AppGlobals.audioPath);
        savedInstanceState.putBoolean("DisableAds", AdManager.adsDisabled);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
    }
}
