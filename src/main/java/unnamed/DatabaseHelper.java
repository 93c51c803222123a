package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The projects (tb_projeto) and their motion points (tb_ponto). The context is first used when a
 * database is opened, so the helper may be made before the activity is attached.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, "photomotion.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tb_projeto (id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT, mascara BLOB, "
                + "uri TEXT, resolucao INTEGER, tempo INTEGER)");
        db.execSQL("CREATE TABLE tb_ponto (id INTEGER PRIMARY KEY AUTOINCREMENT, projeto INTEGER, x REAL, y REAL, "
                + "x2 REAL, y2 REAL, fixo INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one.
    }
}
