/*
 * Wraps translator.db, opened through DatabaseHelper, and reads and writes four of its tables:
 * favorites, translateHistory, languageHistory and chooseLanguage. One SQLiteDatabase handle is
 * opened in the constructor and shared by every method. getInstance keeps a single process-wide
 * instance built on the application context. Query methods close their cursors before returning
 * and map rows into NotebookMarkItem, SimpleLanguageBean, or ContentValues for chooseLanguage.
 * Language history is read newest first, cut to five entries and de-duplicated by shorthand before
 * it reaches callers.
 */
package com.solvonex.translator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.model.SimpleLanguageBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao {


    /**
     * Shared by all methods. getReadableDatabase returns a writable handle unless the database can
     * only be opened read-only, and the insert, update and delete methods here rely on that.
     */
    private SQLiteDatabase        db;
    private static HistoryDao     instance = null;

    public HistoryDao(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        db=helper.getReadableDatabase();
    }

    public static synchronized HistoryDao getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // keep an Activity alive.
            instance = new HistoryDao(context.getApplicationContext());
        }
        return instance;
    }
    //该页是否已有相同的翻译历史
    public boolean containsTranslateHistory(int page,String input,String output){
        boolean has;
        // Loads every row of the page and compares input and output in Java. Both arguments must
        // be non-null because equals is called on them. The cursor is closed on both the
        // early-return and fall-through paths.
        Cursor cursor = db.rawQuery("select * from translateHistory" +
                " where " +
                DatabaseHelper.KEY_PAGE + "=?", new String[]{String.valueOf(page)});
        if(cursor.moveToFirst()){
            do{
                String compareInput=cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_INPUT));//进行对比
                String compareOutput=cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_OUTPUT));//进行对比
                if(input.equals(compareInput)&&output.equals(compareOutput)){
                    has=true;
                    cursor.close();
                    return has;
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }
/////////////////////////////////////////收藏///////////////////////////////////////////////////////

    /**
     * 收藏
     * @param item
     */
    public void insertFavorite(NotebookMarkItem item) {
        // Values are bound as parameters rather than pasted into the SQL. time goes to dotime,
        // languageFrom/To go to origin/target, and input/output go to source/result.
        db.execSQL("insert into favorites" +
                        "(" +
                        DatabaseHelper.KEY_DOTIME+","+
                        DatabaseHelper.KEY_ORIGIN+","+
                        DatabaseHelper.KEY_TARGET+","+
                        DatabaseHelper.KEY_SOURCE+","+
                        DatabaseHelper.KEY_RESULT+
                        ") values(?,?,?,?,?)" ,
                new Object[]{item.getTime(),item.getLanguageFrom(),item.getLanguageTo(),item.getInput(),item.getOutput()});
    }

    /**
     * 取消收藏
     * @param item
     */
    public void deleteFavorite(NotebookMarkItem item){
        // Matches on the text pair only, so every favorite with the same input and output is
        // removed, whatever its languages or time.
        db.execSQL("delete from favorites where ("+
                DatabaseHelper.KEY_SOURCE+"=? and "+
                DatabaseHelper.KEY_RESULT+"=?" +
                ")",new String[]{item.getInput(),item.getOutput()});
    }

    /**
     * 获取收藏夹
     * @return
     */
    public List<NotebookMarkItem> getFavorites(){
        List<NotebookMarkItem> list = new ArrayList<>();
        // Highest id comes first, so the most recently added favorite leads. On a fresh cursor
        // moveToNext lands on the first row, and an empty table leaves the list empty.
        Cursor cursor=db.rawQuery("select * from favorites Order by "
                +DatabaseHelper.KEY_ID+" Desc",null);
        if(cursor.moveToNext()){
            do{
                NotebookMarkItem item=new NotebookMarkItem();
                item.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_ID)));
                item.setTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.KEY_DOTIME)));
                item.setLanguageFrom(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_ORIGIN)));
                item.setLanguageTo(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TARGET)));
                item.setInput(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_SOURCE)));
                item.setOutput(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_RESULT)));
                // Every row read here is flagged as a favorite because it came from the favorites
                // table.
                item.setFavorite(true);
                list.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 是否是收藏
     * @param source
     * @param result
     * @return
     */
    public int isFavorite(String source,String result){
        Cursor cursor=db.rawQuery("select * from favorites where ("+
                DatabaseHelper.KEY_SOURCE+"=? and "+
                DatabaseHelper.KEY_RESULT+"=?" +
                ")",new String[]{source,result});
        // 1 when at least one matching row exists, otherwise 0.
        int favorite = cursor.moveToNext()==true? 1:0;
        cursor.close();
        return favorite;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////



    /////////////////////////////////////翻译历史/////////////////////////////////////////////////////////////////////

    /**
     * 存储翻译历史
     * @param page
     * @param item
     */
    public void insertTranslateHistory(int page, NotebookMarkItem item) {
        ContentValues cv=new ContentValues();
        // Unlike favorites, source and target here hold the language names; the texts go to input
        // and output.
        cv.put(DatabaseHelper.KEY_PAGE,page);
        cv.put(DatabaseHelper.KEY_SOURCE,item.getLanguageFrom());
        cv.put(DatabaseHelper.KEY_TARGET,item.getLanguageTo());
        cv.put(DatabaseHelper.KEY_INPUT,item.getInput());
        cv.put(DatabaseHelper.KEY_OUTPUT,item.getOutput());
        db.insert("translateHistory",null,cv);
    }

    /**
     * 根据这条记录id删除
     * @param page
     * @param id
     */
    public void deleteTranslateHistoryItem(int page, int id){
        // Deletes by id within the given page only; a row with that id on another page is left
        // alone.
        db.execSQL("delete from translateHistory where ("+
                DatabaseHelper.KEY_PAGE+"=? and "+
                DatabaseHelper.KEY_ID+"=?" +
                ")",new Object[]{page,id});
    }

    /**
     * 按页码删除翻译历史的所有记录
     * @param page
     */
    public void deleteTranslateHistoryByPage(int page) {
        db.execSQL("delete from translateHistory where "+
                                DatabaseHelper.KEY_PAGE+"=?"
                ,new Object[]{page});

    }

    /**
     * 获取第0页的翻译历史
     * @return
     */
    public List<NotebookMarkItem> getTranslateHistory(){
        List<NotebookMarkItem> list = new ArrayList<>();
        // Reads only page 0, newest first.
        Cursor cursor=db.rawQuery("select * from translateHistory where "+
                DatabaseHelper.KEY_PAGE+"=0 Order by "
                +DatabaseHelper.KEY_ID+" Desc",null);
        if(cursor.moveToNext()){
            do{
                NotebookMarkItem item=new NotebookMarkItem();

                item.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_ID)));
                item.setLanguageFrom(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_SOURCE)));
                item.setLanguageTo(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TARGET)));
                item.setInput(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_INPUT)));
                item.setOutput(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_OUTPUT)));
                list.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    //////////////////////////////////语种历史//////////////////////////////////////////////////////////


    /**
     * 存储语种历史记录
     * @param page
     * @param languageBean
     */
    public void insertLanguageHistory(int page, SimpleLanguageBean languageBean) {
        // Inserts without checking for an existing entry; duplicates are removed when the history
        // is read back.
        db.execSQL("insert into languageHistory" +
                        "(" +DatabaseHelper.KEY_PAGE+","+DatabaseHelper.KEY_LANGUAGE+","+
                        DatabaseHelper.KEY_SHORTHAND+")" +"values(?,?,?)" ,
                new Object[]{page,languageBean.getFullName(),languageBean.getShorthand()});
    }

    /**
     * 从数据库返回最近选择的语种
     * @param page
     * @return
     */
    public List<SimpleLanguageBean> getLanguageHistory(int page){
        List<SimpleLanguageBean> list=new ArrayList<>();
        Cursor cursor=db.rawQuery("select * from languageHistory" +
                " where "+DatabaseHelper.KEY_PAGE+"=? Order by "
                +DatabaseHelper.KEY_ID+" Desc", new String[]{String.valueOf(page)});
        if (cursor.moveToNext()){
            do {
                SimpleLanguageBean bean=new SimpleLanguageBean();
                // Indexes 2 and 3 are language and shortLanguage in the table's column order id,
                // page, language, shortLanguage.
                bean.setFullName(cursor.getString(2));
                bean.setShorthand(cursor.getString(3));
                list.add(bean);
            }while (cursor.moveToNext());
        }
        cursor.close();
        // Example: rows read newest first as fr, en, fr, de, es, it. The first five are fr, en,
        // fr, de, es, and after de-duplication the result is fr, en, de, es, four entries.
        list=getRecentLanguages(list);

        return list;
    }

    /**
     * 取最前面的最多五个语种并去重
     */
    public  List<SimpleLanguageBean> getRecentLanguages(List<SimpleLanguageBean> languages){
        List<SimpleLanguageBean> list;
        if(languages.size()==0){
            list=new ArrayList<>();
        }else if(languages.size()<5){
            list=languages;
            list=removeDuplicateLanguages(list);//去重
        }else {
            // subList is a view, so removals made by removeDuplicateLanguages also shrink the
            // backing list. Callers get at most five entries, possibly fewer after de-duplication.
            list = languages.subList(0, 5);
            list = removeDuplicateLanguages(list);
        }
        return list;
    }

    /**
     * 去重，将重复的语种名称删除，留下一个
     * @param list
     * @return
     */
    private List<SimpleLanguageBean> removeDuplicateLanguages(List<SimpleLanguageBean> list) {
        // Keeps the lowest-index entry for each shorthand, and every shorthand must be non-null. j
        // runs from the end down to i+1, so removing index j never shifts an index still to be
        // checked. Example: en, fr, en with i=0 removes index 2, leaving en, fr.
        for (int i =0;i<list.size()-1;i++){
            for (int j=list.size()-1;j>i;j--){
                if(list.get(j).getShorthand().equals(list.get(i).getShorthand())){
                    list.remove(j);
                }
            }
        }
        return list;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 根据页码返回选择的语言历史
     * @param page
     * @return
     */
    public ContentValues getChooseLanguage(int page){
        ContentValues values=new ContentValues();
        Cursor cursor=db.rawQuery("select * from chooseLanguage" +
                " where "+DatabaseHelper.KEY_PAGE+"=?", new String[]{String.valueOf(page)});
        // Only the first row for the page is used. With no row the returned ContentValues is
        // empty, so callers must handle missing origin and target keys.
        if(cursor.moveToFirst()){
                    values.put(DatabaseHelper.KEY_ORIGIN,cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_ORIGIN)));
                    values.put(DatabaseHelper.KEY_TARGET,cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TARGET)));
        }
        cursor.close();
        return values;
    }

    /**
     * 根据页码和位置修改对应的语种
     * @param page
     * @param position
     * @param language
     */
    public void updateChooseLanguage(int page,int position,String language){
        // Position 0 sets origin, 1 sets target, and any other value does nothing. If no row
        // exists for the page yet nothing changes, so insertChooseLanguage must have run first.
        if(position==0){
            db.execSQL("update chooseLanguage set "
                    +DatabaseHelper.KEY_ORIGIN+"=? where "+DatabaseHelper.KEY_PAGE+"=?",
                    new String[]{language,String.valueOf(page)});
        }else if(position==1){
            db.execSQL("update chooseLanguage set "
                    +DatabaseHelper.KEY_TARGET+"=? where "+DatabaseHelper.KEY_PAGE+"=?",
                    new String[]{language,String.valueOf(page)});
        }
    }

    /**
     * 创建页码对应的语种选择
     * @param page
     * @param sourceLanguage
     * @param targetLanguage
     */
    public void insertChooseLanguage(int page, String sourceLanguage, String targetLanguage) {
        // There is no existence check, so calling this twice for a page leaves two rows.
        // getChooseLanguage then reads only the first, while updateChooseLanguage changes both.
        db.execSQL("insert into chooseLanguage" +
                        "(" +DatabaseHelper.KEY_PAGE+","+DatabaseHelper.KEY_ORIGIN+","+DatabaseHelper.KEY_TARGET+")" +
                        "values(?,?,?)" ,
                new Object[]{page,sourceLanguage,targetLanguage});
    }
}
