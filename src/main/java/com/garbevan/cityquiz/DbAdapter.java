/*
 * Opens two SQLite databases through SQLiteOpenHelper, one holding the questions and one holding
 * per-category progress. Callers open a type, query it and close it; each method uses only the
 * database of its own type, so that type must be open first. Progress and questions meet through
 * _id: getQuestionId gives the last answered _id, GetQuestion the next question after it, and
 * GetPlayedCount how many are at or below it. Both databases are built in DbHelper.onCreate the
 * first time their file is opened.
 */
package com.garbevan.cityquiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The Game database holds the questions, created on first open from assets/questions.sql and
 * filled from assets/questions.tsv. The Achiv database keeps, per category, the _id of the last
 * question answered.
 */
public class DbAdapter {

    private static final String GAME_DB = "cityquiz_game.db";
    private static final String ACHIV_DB = "cityquiz_achiv.db";
    private static final String QUESTIONS_SQL = "questions.sql";
    private static final String QUESTIONS_DATA = "questions.tsv";

    private final Context context;
    private DbHelper gameHelper;
    private DbHelper achivHelper;
    private SQLiteDatabase gameDb;
    private SQLiteDatabase achivDb;

    public DbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new helper; getWritableDatabase runs DbHelper.onCreate when the file does
     * not exist yet.
     */
    public void open(Constant.DbType type) {
        if (type == Constant.DbType.Game) {
            gameHelper = new DbHelper(context, GAME_DB);
            gameDb = gameHelper.getWritableDatabase();
        } else {
            achivHelper = new DbHelper(context, ACHIV_DB);
            achivDb = achivHelper.getWritableDatabase();
        }
    }

    public void close(Constant.DbType type) {
        if (type == Constant.DbType.Game) {
            // Closing the helper closes the database it opened.
            gameHelper.close();
        } else {
            achivHelper.close();
        }
    }

    public int getQuestionId(Constant.Categories cat) {
        Cursor cursor = achivDb.rawQuery("SELECT question_id FROM achiv WHERE category = ?",
                new String[]{cat.name()});
        try {
            // 0 when the category has no row yet, which GetQuestion takes as before its first
            // question.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void UpdateAchiv(Constant.Categories cat, int id) {
        ContentValues values = new ContentValues();
        values.put("category", cat.name());
        values.put("question_id", id);
        // category is the primary key, so REPLACE keeps one row per category and overwrites its
        // id.
        achivDb.insertWithOnConflict("achiv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The category's question with the smallest _id above id, or one whose _id is -1 when none is
     * left.
     */
    public QuestClass GetQuestion(int id, Constant.Categories cat) {
        QuestClass quest = new QuestClass();
        // Example: with _ids 1, 2 and 3 in the category, id 0 gives _id 1, and id 3 finds no row,
        // leaving _id at -1.
        Cursor cursor = gameDb.rawQuery("SELECT _id, picname, answer_rus, answer_en, answer_de, answer_fr, answer_es, answer_por"
                + " FROM questions WHERE category = ? AND _id > ? ORDER BY _id LIMIT 1",
                new String[]{cat.name(), String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                quest._id = cursor.getInt(0);
                quest.picname = cursor.getString(1);
                quest.answer_rus = cursor.getString(2);
                quest.answer_en = cursor.getString(3);
                quest.answer_de = cursor.getString(4);
                quest.answer_fr = cursor.getString(5);
                quest.answer_es = cursor.getString(6);
                quest.answer_por = cursor.getString(7);
            }
        } finally {
            cursor.close();
        }
        return quest;
    }

    public int GetPlayedCount(int id, Constant.Categories cat) {
        // Counts the category's questions up to and including id; with _ids 1, 2, 3 and id 2 this
        // gives 2.
        return count("SELECT COUNT(*) FROM questions WHERE category = ? AND _id <= ?", cat.name(), String.valueOf(id));
    }

    public int GetCategoryCount(Constant.Categories cat) {
        return count("SELECT COUNT(*) FROM questions WHERE category = ?", cat.name());
    }

    private int count(String sql, String... args) {
        Cursor cursor = gameDb.rawQuery(sql, args);
        try {
            // COUNT(*) always yields one row, so moveToFirst is not checked.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private final Context context;
        private final String name;

        DbHelper(Context context, String name) {
            // Version 1 for both files, so onUpgrade never runs.
            super(context, name, null, 1);
            this.context = context;
            this.name = name;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The progress database reads no assets and starts empty.
            if (ACHIV_DB.equals(name)) {
                db.execSQL("CREATE TABLE achiv (category TEXT PRIMARY KEY, question_id INTEGER NOT NULL)");
                return;
            }
            try {
                // The schema: one statement a line.
                for (String statement : readAsset(QUESTIONS_SQL)) {
                    db.execSQL(statement);
                }
                // The questions: category, picname and the six answers, tab-separated.
                String[] columns = {"category", "picname", "answer_rus", "answer_en", "answer_de", "answer_fr", "answer_es", "answer_por"};
                for (String row : readAsset(QUESTIONS_DATA)) {
                    // Each row must give all eight fields in the order of columns; a shorter row
                    // makes fields[i] throw.
                    String[] fields = row.split("\t");
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < columns.length; i++) {
                        values.put(columns[i], fields[i]);
                    }
                    db.insertOrThrow("questions", null, values);
                }
            } catch (IOException e) {
                Log.e("DbAdapter", "Cannot read the questions", e);
                // Rethrown so getWritableDatabase fails rather than return a database without its
                // questions.
                throw new IllegalStateException(e);
            }
        }

        private List<String> readAsset(String file) throws IOException {
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(file), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped, so trailing newlines become no empty statements or
                    // rows.
                    if (!line.trim().isEmpty()) {
                        lines.add(line);
                    }
                }
            }
            return lines;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
