/*
 * Reads and changes the local SQLite table "questions_" + DBParams.dbLang + "_en", so every method
 * works on whichever table DBParams.dbLang selects at call time. Each method fetches
 * QuestionsDataBaseHelper through getInstance(null) and opens its own SQLiteDatabase. GetQuestions
 * and GetLastQuestionId call createDataBase first, while the update and delete methods only open.
 * GetLastQuestionId yields the highest stored id, the kind of value updateNewQuestions takes as
 * the point after which new rows are numbered.
 */
package DAL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.Message;
import com.torvazo.DataObjects.QuestionData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Db {
	
	/**
	 * Returns up to ten questions of the given level in random order, or an empty list if none
	 * match. Returns null when createDataBase throws IOException.
	 */
	public List<QuestionData> GetQuestions(Integer level)
	{
		SQLiteDatabase db = null;
		QuestionsDataBaseHelper dbH = QuestionsDataBaseHelper.getInstance(null);
		
		List<QuestionData> results = new ArrayList<QuestionData>();
		String selectQuery  = "SELECT * FROM questions_"+DBParams.dbLang+"_en"
							+ " WHERE level = "+ level
							+ " order by RANDOM() LIMIT 10";
		try 
		{ 
			dbH.createDataBase();
			try {
				db = dbH.openDataBase();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			// Columns are read by position: 1 is the question text, 2 to 5 are the four answers
			// and 6 is the correct answer. Column 0 is not read, so reordering the table's columns
			// breaks this mapping.
			Cursor c = db.rawQuery(selectQuery, null);
			while (c.moveToNext()) 
		    {
		    	QuestionData item = new QuestionData();
		    	item.setText(c.getString(1));
		    	item.setAns1(c.getString(2));
		    	item.setAns2(c.getString(3));
		    	item.setAns3(c.getString(4));
		    	item.setAns4(c.getString(5));
		    	item.setCorrectAnswer(c.getString(6));
		    	results.add(item);
		    }
			try { c.close(); }
			catch (Exception z) { }
		} 
		catch (IOException e) 
		{
			Log.i("create db", e.getMessage());
			e.printStackTrace();
			return null;
		}
		return results;
	}
	
	/**
	 * Returns max(id) of the current table, or -1 when any exception occurs. The finally block
	 * closes the cursor and the database on both paths, including after a return of -1.
	 */
	public int GetLastQuestionId()
	{	
		SQLiteDatabase db = null;
		
		int maxid;
		
		QuestionsDataBaseHelper dbH = null;
		
		Cursor c = null;
		
		try 
		{
			dbH = QuestionsDataBaseHelper.getInstance(null);
			String selectQuery  = "select max(id) from questions_"+DBParams.dbLang+"_en";

			Log.i("======================================", "==================================");
			Log.i("create DataBase", "================================");
			Log.i("======================================", "==================================");
			
			
			dbH.createDataBase();
			
			Log.i("======================================", "==================================");
			Log.i("openDataBase", "================================");
			Log.i("======================================", "==================================");
			
			db = dbH.openDataBase();

			
			Log.i("======================================", "==================================");
			Log.i("after openDataBase", "================================");
			Log.i("======================================", "==================================");
			
			c = db.rawQuery(selectQuery, null);
			// An aggregate query without GROUP BY yields exactly one row, so moveToFirst lands on
			// it and column 0 holds the maximum.
			c.moveToFirst();
			maxid = c.getInt(0);
			
			
			Log.i("======================================", "==================================");
			Log.i("MAX ID", String.valueOf(maxid));
			Log.i("======================================", "==================================");
		}
		catch (SQLException e)
		{
			Log.i("======================================", "==================================");
			Log.i("Error in max id", e.getMessage());
			Log.i("======================================", "==================================");
			return -1;
		}
		catch (Exception e) {
			Log.i("======================================", "==================================");
			Log.i("Error in max id", e.getMessage());
			Log.i("======================================", "==================================");
			return -1;
		}
		finally {
			if (c != null) c.close();
			if (db != null) db.close();
		}
		
		return  maxid ;
	}
	
	/**
	 * Inserts each message as a new row, numbered consecutively after lastQuestionId, inside one
	 * transaction. A failed insert is logged and skipped, but its id is still consumed. With
	 * lastQuestionId 120 and three messages, the ids used are 121, 122 and 123 even if the second
	 * insert fails.
	 */
	public void updateNewQuestions(List<Message> list, int lastQuestionId)
	{	
		SQLiteDatabase db = null;
		
		// One ContentValues is reused for every message. Every key, including the optional ones,
		// is put on each pass, so no value carries over from the previous message.
		ContentValues cv = new ContentValues();
		int id = lastQuestionId;
		
		QuestionsDataBaseHelper dbH = QuestionsDataBaseHelper.getInstance(null);
						
		try
		{
			try {db = dbH.openDataBase(); }
			
			catch (SQLException sqle)
			{
				Log.i("======================================", "==================================");
				Log.i("insert", sqle.getMessage());
				Log.i("======================================", "==================================");
			}
			catch (Exception e)
			{
				Log.i("======================================", "==================================");
				Log.i("General insert", e.getMessage());
				Log.i("======================================", "==================================");
			}
			
			
			
			Log.i("db.beginTransaction", "==================================");
			db.beginTransaction();
			Log.i("After db.beginTransaction", "==================================");
			

			for (Message message : list) {

				// the correct-answer field carries the answer number first and the level last
				String level = message.getCorrectAnswer().substring(message.getCorrectAnswer().length()-1);

				// For a correct-answer value "3-2", the stored answer is "3" and the level is "2".
				// Each takes exactly one character, so a two-digit answer number or level would be
				// cut to one digit.
				String correct = message.getCorrectAnswer().substring(0,1);

				
				id = id+ 1;
				
				
				cv.put("id", id);
				cv.put("question", message.getText());
				cv.put("ans1", message.getAns1());
				cv.put("ans2", message.getAns2());
				cv.put("ans3", message.getAns3());
				cv.put("ans4", message.getAns4());
				cv.put("correct", correct);
				cv.put("level", level);
				if (message.getWikilink() != null && !message.getWikilink().equals(""))
					cv.put("wikilink", message.getWikilink());
				else
					cv.put("wikilink", "");
				if (message.getYoutube() != null && !message.getYoutube().equals(""))
					cv.put("youtube", message.getYoutube());
				else
					cv.put("youtube", "");
				if (message.getTarget() != null && !message.getTarget().equals(""))
					cv.put("target", message.getTarget());
				else
					cv.put("target", "all");

				try {
					db.insertOrThrow("questions_"+DBParams.dbLang+"_en", null, cv);
				} catch (Exception e) {
					Log.i("======================================", "==================================");
					Log.i("insert", e.getMessage());
					Log.i("======================================", "==================================");
				}
			}
		
			// Marking success commits every insert that did not throw. If an exception skips this
			// line, the finally block ends the transaction unmarked and all inserts are rolled
			// back.
			db.setTransactionSuccessful();
			db.endTransaction();		
			
			
			
			Log.i("db.setTransactionSuccessful", "==================================");
			Log.i("db.endTransaction", "==================================");
		}
		catch (Exception e) {
			Log.i("General insert", e.getMessage());
		}
		finally {
			if (db != null && db.inTransaction()) db.endTransaction();
			try {dbH.close();}
			catch (Exception e) {	}
			if (db != null) db.close();
		}

	}
	
	/**
	 * ids is a comma-separated list of row ids, all deleted in one transaction: "4,9,15" runs
	 * three deletes, "4" runs one, and an empty string runs none. Only java.sql.SQLException is
	 * caught here. Anything else propagates after the finally block ends any open transaction and
	 * closes the database.
	 */
	public void DeleteQuestions(String ids)
	{
		SQLiteDatabase db = null;
		
		QuestionsDataBaseHelper dbH = QuestionsDataBaseHelper.getInstance(null);
		
		try
		{
			db = dbH.openDataBase();
		
			db.beginTransaction();
			if (ids.indexOf(",") > -1)
			{
				String[] idsToDelete = ids.split(",");
				for (String id : idsToDelete) {
					db.delete("questions_"+DBParams.dbLang+"_en", "id=?", new String[] { id });
				}
			}
			else if(!ids.equals(""))
			{
				db.delete("questions_"+DBParams.dbLang+"_en", "id=?", new String[] { ids });
			}
		
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch (SQLException e)
		{
			Log.i("==================================", "===============================");
			Log.i("Error deleting: ", e.getMessage());

		}
		finally {
			if (db != null && db.inTransaction()) db.endTransaction();
			if (db != null) db.close();
		}
	}
}
