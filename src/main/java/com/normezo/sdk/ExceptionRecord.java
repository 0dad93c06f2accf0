package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Arrays;

/**
 * An exception report row, built from a Throwable when captured or from a cursor when read back.
 */
final class ExceptionRecord implements ReportStore
{
	private String rowId=null;
	
	private String message=null;	
	
	private String className=null;
	
	private StackTraceElement[] stackTrace=null;
	
	private StringBuilder extraInfo=null;
	
	private long timestamp=0;
	
	private String sessionId;
	
	private String errorMessage;
	
	public ExceptionRecord()
	{
		//Required default constructor.
	}	
		
	/**
	 * tag becomes the message. sessionId stays null until setSessionId or assignSessionId sets it, and
	 * it must be set before isEnabled or bindStatement binds it.
	 */
	ExceptionRecord(String tag,Throwable tr)
	{
		this.timestamp=ShareUtils.nowMillis();
		this.message=tag;
		if (tr!=null)
		{
			stackTrace=tr.getStackTrace();
			errorMessage=tr.getMessage();
			className=tr.getClass().getName();
		}	
	}//end constructor ExceptionRecord	
	
	@Override
	public boolean isUpdate()
	{
		return false;
	}//end method isUpdate	
	
	String getRowId()
	{
		return rowId;
	}//end method getRowId
	
	void setRowId(String rowId)
	{
		this.rowId=rowId;
	}//end method setRowId	
	
	String getMessage()
	{
		return message;
	}//end method getMessage
	
	void setMessage(String message)
	{
		this.message=message;
	}//end method setMessage	
	
	long getTimestamp()
	{
		return timestamp;
	}//end method getTimestamp	
	
	void setTimestamp(long ts)
	{
		this.timestamp=ts;
	}//end method setTimestamp	
	
	String getExtraInfo()
	{
		if (this.extraInfo==null)
		{
			return null;
		}
		return this.extraInfo.toString();				
	}//end method getExtraInfo	

	void setExtraInfo(String data)
	{
		if (data==null)
		{
			this.extraInfo=null;
		}
		else
		{
			this.extraInfo=new StringBuilder(data);
		}
	}
	
	// true when no matching exception is stored yet
	@Override
	public boolean isEnabled()
	{
		boolean ok=false;
		Cursor cursor=null;
		try
		{
			// A null message becomes "" and the message is cut to 200 characters in place, the
			// same as in bindStatement, so the lookup compares against what was stored.
			if (this.message==null)
			{
				this.message="";
			}
			if (this.message.length() > 200)
			{
				this.message=this.message.substring(0,200);
			}
			
			// Without a class name, only the message and the session are matched.
			if(this.className == null)
			{
				cursor=NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectBbByA,
						new String[]{this.message , this.sessionId});
			}
			else
			{
				cursor=NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectBbByAAndC,
					new String[]{this.message, this.className ,this.sessionId});
			}
			
			// A null cursor counts as no match. Any error, such as binding a null sessionId,
			// leaves ok false.
			ok=((cursor == null) || (cursor.getCount()<=0));
		}
		catch (Throwable ex)
		{
			NormeZoLogger.innerErrorLog(ex);
		}
		finally
		{
			NormeZoDatabase.closeCursor(cursor);
		}					
		return ok;
	}//end method isEnabled	
	
	
	/**
	 * Reads one page for the session: column 0 is rowId, 1 is message, 2 is extraInfo and 5 is
	 * timestamp. Class name, stack and error message are not restored. Returns an empty array when
	 * nothing matches and null on error.
	 */
	static ExceptionRecord[] queryExceptions(String sessionId,Integer offset,Integer count)
	{
		Cursor cursor=null;
		ExceptionRecord[] records;
		try
		{
			cursor=NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr8Page,
					new String[]{sessionId,offset.toString(),count.toString()});
			if (cursor!=null && cursor.getCount()>0)
			{
				cursor.moveToFirst();
				records=new ExceptionRecord[cursor.getCount()];
				int index=0;
				while (!cursor.isAfterLast())
				{
					final ExceptionRecord itemRecord=new ExceptionRecord();
					itemRecord.setRowId(NormeZoDatabase.getString(cursor,0));
					itemRecord.setMessage(NormeZoDatabase.getString(cursor,1));
					itemRecord.setExtraInfo(NormeZoDatabase.getString(cursor, 2));
					itemRecord.setSessionId(sessionId);
					itemRecord.setTimestamp(NormeZoDatabase.getLong(cursor, 5));						
					records[index]=itemRecord;
					index++;
					cursor.moveToNext();
				}
			}
			else
			{
				records=new ExceptionRecord[0];
			}
		}
		catch (Throwable ex)
		{
			records=null;
			NormeZoLogger.innerErrorLog(sessionId,ex);
		}
		finally
		{
			NormeZoDatabase.closeCursor(cursor);
		}
		return records;
	}//end method queryExceptions	
	
	/**
	 * Deletes by rowId in one transaction, and each delete expects one row; any failure rolls
	 * back all of them and returns false. Null or empty input returns true without touching the
	 * database.
	 */
	static boolean deleteExceptions(ExceptionRecord[] records)
	{	
		boolean ok=true;
		final long opStart=ShareUtils.nowMillis();
		SQLiteStatement sqlProgram=null;
		try
		{
			if (records!=null && records.length>0)
			{
				NormeZoDatabase.getInstance().getDatabase().beginTransaction();
				try
				{
					sqlProgram=NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr8ById);
					for (ExceptionRecord ed:records)
					{
						sqlProgram.bindString(1,ed.rowId);
						NormeZoDatabase.getInstance().runStatementFlag(sqlProgram,1);
						sqlProgram.clearBindings();
					}
					NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
				}
				finally
				{
					NormeZoDatabase.getInstance().getDatabase().endTransaction();
				}
			}//end null check
		}
		catch (Throwable ex)
		{
			ok=false;
			NormeZoLogger.innerErrorLog(ex);			
		}
		finally
		{
			NormeZoDatabase.getInstance().closeStatement(sqlProgram);
		}//end try/catch/finally
		if (records!=null && records.length>0)
		{
			NormeZoLogger.logTime("deleteExceptions",opStart);
		}
		return ok;
	}//end method deleteExceptions	
	
	
	@Override
	public void assignSessionId(String tag)
	{
		// Only stores the tag as the session id; no rows are touched here.
		setSessionId(tag);
	}//end method assignSessionId	
	
	
	@Override
	public void close()
	{
		
	}//end method close	
	
	
	
	@Override
	public byte getMode()
	{
		return 2;
	}//end method getMode	
	
	/**
	 * Binds 1 sessionId, 2 message, 3 a combined text or NULL, 4 className or NULL, and 5
	 * timestamp. Column 3 joins className, errorMessage (cut to 200) and the stack text (cut to
	 * 1000) with '-', e.g. "java.io.IOException-timeout-[...]".
	 */
	@Override
	public boolean bindStatement(SQLiteStatement statement)
	{
		boolean ok=true;
		try
		{
			// These steps change message, errorMessage and extraInfo in place, so getExtraInfo
			// afterwards returns the truncated stack text.
			if (this.message==null)
			{
				this.message="";
			}
			if (this.message.length() > 200)
			{
				this.message=this.message.substring(0,200);
			}			
			StringBuilder buffer=new StringBuilder();
			if (this.className!=null)
			{
				buffer.append(this.className).append('-');
			}			
			if (this.errorMessage!=null)
			{
				if (this.errorMessage.length()>200)
				{
					this.errorMessage=this.errorMessage.substring(0,200);
				}
				buffer.append(this.errorMessage).append('-');
			}	
			if (this.stackTrace!=null && this.stackTrace.length>0)
			{
				this.extraInfo=new StringBuilder(Arrays.toString(this.stackTrace));				
				if (this.extraInfo.length() > 1000)
				{
					this.extraInfo.setLength(1000);
				}
				buffer.append(this.extraInfo);
			}
			// When there is nothing to combine, column 3 gets NULL, not an empty string.
			if (buffer.length()==0)
			{
				buffer=null;
			}
			statement.bindString(1,this.sessionId);
			statement.bindString(2,this.message);
			if (buffer==null)
			{
				statement.bindNull(3);
			}
			else
			{
				statement.bindString(3,buffer.toString());
			}
			if (this.className==null)
			{
				statement.bindNull(4);
			}
			else
			{
				statement.bindString(4, this.className);
			}
			statement.bindLong(5,this.timestamp);
		}
		catch (Throwable tr)
		{
			ok=false;
			NormeZoLogger.d(tr);
		}
		return ok;
	}//end method bindStatement	
	
	
	/**
	 * Runs updateTr8Flag once per record's rowId in one transaction, expecting one row each;
	 * failures are only logged and no result reaches the caller.
	 */
	static void markSent(ExceptionRecord[] records)
	{
		SQLiteStatement sqlProgram=null;
		try
		{
			if (records!=null && records.length>0)
			{
				NormeZoDatabase.getInstance().getDatabase().beginTransaction();
				try
				{
					sqlProgram=NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.updateTr8Flag);
					for (ExceptionRecord ed:records)
					{
						sqlProgram.bindString(1,ed.getRowId());
						NormeZoDatabase.getInstance().runStatementFlag(sqlProgram,1);
						sqlProgram.clearBindings();
					}
					NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
				}
				finally
				{
					NormeZoDatabase.getInstance().getDatabase().endTransaction();
				}
			}//end null check
		}
		catch (Throwable ex)
		{
			NormeZoLogger.innerErrorLog(ex);			
		}
		finally
		{
			NormeZoDatabase.getInstance().closeStatement(sqlProgram);
		}//end try/catch/finally
	}//end method markSent

	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}



}//end class ExceptionRecord
