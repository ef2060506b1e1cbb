package com.fennera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;

/**
 * <pre>
 *  BaconDB Class
 *
 *  Description :
 *      - Bacon 관련 SQLite Class
 * </pre>
 **/
public class BaconDB extends SQLiteOpenHelper {
    private Context mContext = null;

    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "mobonsdk.db";

    /**
     * 앱 설치 아이콘 생성 정보 테이블 컬럼 명
     */
    public static final String INSTALL_ICON_INFO = "IconInfo";
    public static final String COL_SEQ = "SEQ";
    public static final String COL_ID = "ID";
    public static final String COL_URL = "URL";
    public static final String COL_TITLE = "TITLE";
    public static final String COL_DATE = "DATE";

    /**
     * <pre>
     * <b>생성자</b>
     * SQLiteOpenHelper 를 확장한 설치 아이콘 정보 DB class 생성자
     * @param context - 현재 어플리케이션 실행 Context
     * </pre>
     */
    public BaconDB(Context context) {
        // onUpgrade runs only when DATABASE_VERSION is raised above the version stored in the
        // database file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LogPrint.d("BaconDB Crete", "onCreate() was called!");

        String sql;
        try {
            // 설치 아이콘 정보 Table 생성
            sql = "create table IF NOT EXISTS " + INSTALL_ICON_INFO + "("
                    + COL_SEQ + " integer primary key autoincrement, "
                    + COL_URL + " text default '', "
                    + COL_TITLE + " text default '', "
                    + COL_DATE + " text default '');";
            sqLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            LogPrint.d("BaconDB : onCreate() - Exception" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        LogPrint.d("BaconDB :: onUpgrade() 실행");
        LogPrint.d("BaconDB :: onUpgrade()", "oldVer: " + oldVer);
        LogPrint.d("BaconDB :: onUpgrade()", "newVer: " + newVer);

        if (db != null && newVer > oldVer) {
            LogPrint.d("BaconDB :: onUpgrade()", "DROP 실행!");
        }
    }

    /**
     * <pre>
     * <b>install 아이콘 데이터 test</b>
     * icon info db에 해당 데이터를 보유하고 있는지 체크
     * @param targetHOST TITLE 컬럼 검색어 (targetIp 가 비어 있을 때 사용)
     * @param targetIp   URL 컬럼 검색어 (값이 있으면 우선 사용)
     * @return boolean - true : 데이터 보유, false : 데이터 없음
     * </pre>
     */
    public boolean isInstallIconInfo(String targetHOST, String targetIp) {
        // Stays false when the query throws, so an error reads as no stored icon.
        boolean isNoEvent = false;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();

            // An empty or null targetIp switches the search to TITLE, so URL matching takes
            // precedence whenever an IP is given.
            if (!TextUtils.isEmpty(targetIp)) {
                // The term is wrapped in % for a substring match. Any % or _ inside the input also
                // acts as a LIKE wildcard.
                cursor = db.rawQuery("SELECT * FROM " + BaconDB.INSTALL_ICON_INFO
                        + " WHERE " + BaconDB.COL_URL + " LIKE ?", new String[]{"%" + targetIp + "%"});
            } else {
                cursor = db.rawQuery("SELECT * FROM " + BaconDB.INSTALL_ICON_INFO
                        + " WHERE " + BaconDB.COL_TITLE + " LIKE ?", new String[]{"%" + targetHOST + "%"});
            }

            if (cursor.getCount() > 0) {
                isNoEvent = true;
            } else {
                isNoEvent = false;
            }
        } catch (Exception e) {
            LogPrint.e("isInstallIconInfo() Exception!", e);
        } finally {
            try {
                if (db != null) {
                    // Ending a transaction that was never marked successful rolls it back. This
                    // method starts none itself.
                    if (db.inTransaction())
                        db.endTransaction();
                    db.close();
                    db = null;
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
                LogPrint.e("isInstallIconInfo() DB Close Exception!", e);
            }
        }

        return isNoEvent;
    }

    /**
     * <pre>
     * <b>install 아이콘 데이터 내부 DB insert</b>
     * 앱 설치 아이콘을 정상적으로 생성하였을 경우 해당 데이터 삽입
     * @param targetHOST TITLE 컬럼에 저장할 값
     * @param targetIp   URL 컬럼에 저장할 값
     * </pre>
     */
    public void insertInstallIcon(String targetHOST, String targetIp){
        LogPrint.d("Call baconDB insertInstallIcon()");

        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(BaconDB.COL_TITLE, targetHOST);
            values.put(BaconDB.COL_URL, targetIp);
            values.put(BaconDB.COL_DATE, Utils.getDateTime());

            // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls the insert back.
            database.beginTransaction();
            database.insert(BaconDB.INSTALL_ICON_INFO, null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogPrint.e("insertInstallIcon()", e);
        } finally {
            try {
                if (database != null) {
                    if (database.inTransaction())
                        database.endTransaction();
                    database.close();
                    database = null;
                }
            } catch (Exception e) {
                LogPrint.e("insertInstallIcon() - DB Close Exception!", e);
            }
        }
    }

    /**
     * <pre>
     * <b>install 아이콘 내부 DB 기준 일수 경과 데이터 삭제</b>
     * 오래된 정보 데이터이므로 기준 일수가 지난 데이터는 삭제
     * @param period : install icon 삭제 일자 기준
     * </pre>
     */
    public void removeFirstIconInfo(int period) {
        LogPrint.d("Call BaconDB removeFirstIconInfo() limitDay : " + period);

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            // Rows are visited in ascending text order of DATE, so the order follows whatever
            // string format Utils.getDateTime stores.
            String selectQuery = "SELECT * FROM " + BaconDB.INSTALL_ICON_INFO + " ORDER BY " + BaconDB.COL_DATE + " ASC;";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                // All deletes share one transaction, so they are committed only if the loop
                // finishes. An exception skips setTransactionSuccessful and the finally block
                // rolls every delete back.
                db.beginTransaction();
                // 기준 일수가 지난 데이터 삭제
                while (cursor.moveToNext()) {
                    final String date = cursor.getString(cursor.getColumnIndex(COL_DATE));
                    final boolean isOverWeek = Utils.isOverDays(date, period);

                    // isOverDays is called even for an empty date, but only a non-empty date that
                    // is over the limit leads to a delete.
                    if (!TextUtils.isEmpty(date) && isOverWeek) {
                        db = this.getWritableDatabase();

                        final long seq = cursor.getLong(cursor.getColumnIndex(COL_SEQ));
                        // Only the expired row itself is deleted, by its SEQ; newer rows of the
                        // same URL stay.
                        final String query = "DELETE FROM " + INSTALL_ICON_INFO + " WHERE " + COL_SEQ + " = ?;";

                        db.execSQL(query, new Object[]{seq});
                    }
                }
                db.setTransactionSuccessful();
            } else {
                cursor.close();
                db = null;
            }

        } catch (Exception e) {
            LogPrint.e("removeFirstIconInfo() Exception!", e);
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction())
                        db.endTransaction();
                    db.close();
                    db = null;
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
                LogPrint.e("removeFirstIconInfo() :: close() Exception!", e);
            }
        }
    }

}
