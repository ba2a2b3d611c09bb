package core;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a database bundled in assets, copying it into the app's database folder the first time.
 */
public class DatabaseOpener
{
    private final SQLiteDatabase database;

    private DatabaseOpener(SQLiteDatabase database)
    {
        this.database = database;
    }

    public static DatabaseOpener open(Context context, String name)
    {
        File file = context.getDatabasePath(name);
        if (!file.exists())
        {
            try (InputStream in = context.getAssets().open(name))
            {
                FileUtils.copyInputStreamToFile(in, file);
            }
            catch (IOException ex)
            {
                throw new IllegalStateException("Cannot copy " + name, ex);
            }
        }
        // The bundled database is not encrypted: the empty key opens it.
        return new DatabaseOpener(SQLiteDatabase.openOrCreateDatabase(file, "", null));
    }

    public SQLiteDatabase getDatabase()
    {
        return database;
    }
}
