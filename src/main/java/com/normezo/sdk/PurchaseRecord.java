package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

final class PurchaseRecord extends QueuedRecord
{	
	private String sku;	
	
	private String productPrice;
	
	private String purchaseType;	
	
	private long purchaseTime;
	
	private int category;	
	
	PurchaseRecord(long timestamp,String sku,String productPrice,String purchaseType,long purchaseTime,int category)
	{
		// category is narrowed to a byte for the base class, so values above 127 wrap; this class
		// keeps the full int.
		super(null,null,timestamp,(byte)category);
		setFields(sku,productPrice,purchaseType,purchaseTime,category);
	}	
	
	PurchaseRecord(String sessionId,
			long timestamp,
			String sku,
			String productPrice,
			String purchaseType,
			long purchaseTime,
			int category)
	{
		super(sessionId,null,timestamp,(byte)category);
		setFields(sku,productPrice,purchaseType,purchaseTime,category);
	}
	
	private void setFields(String sku,
			String productPrice,
			String purchaseType,
			long purchaseTime,
			int category)
	{
		this.sku=sku;
		this.productPrice=productPrice;
		this.purchaseType=purchaseType;
		this.category=category;
		this.purchaseTime=purchaseTime;
	}//end method setFields	
		
	@Override
	public byte getMode()
	{
		return 10;
	}//end method getMode

	/**
	 * Bind order at indexes 1 to 8 is sku, productPrice, purchaseType, purchaseTime, kind, sessionId,
	 * timestamp, uniqueId. An empty productPrice or purchaseType is stored as NULL; a null sku, sessionId
	 * or uniqueId makes bindString throw, which returns false.
	 */
	@Override
	public boolean bindStatement(SQLiteStatement statement)
	{
		boolean ok=true;
		try
		{
			statement.bindString(1,sku);
			if (TextUtils.isEmpty(productPrice))
			{
				statement.bindNull(2);
			}
			else
			{
				statement.bindString(2,productPrice);
			}
			if (TextUtils.isEmpty(purchaseType))
			{
				statement.bindNull(3);
			}
			else
			{
				statement.bindString(3,purchaseType);
			}
			statement.bindLong(4,purchaseTime);
			statement.bindLong(5,kind);
			statement.bindString(6,sessionId);			
			statement.bindLong(7,timestamp);
			statement.bindString(8,uniqueId);			
		}
		catch (Throwable ex)
		{
			ok=false;
			NormeZoLogger.innerErrorLog(ex);
		}
		return ok;
	}

	String getSku()
	{
		return sku;
	}	
	
	String getProductPrice()
	{
		return productPrice;
	}	
	
	String getPurchaseType()
	{
		return purchaseType;
	}	
	
	/**
	 * Returns the purchase time, not the base record's timestamp.
	 */
	long getPurchaseTime()
	{
		return purchaseTime;
	}	
	
	static boolean isValidCategory(int category)
	{
		// Only categories 0, 1 and 2 are valid.
		return (category == 1) ||
				(category == 0) ||
				(category == 2);
	}	
	
	/**
	 * Returns an empty array when no row matches and null on any error, including a null offset or
	 * count.
	 */
	static PurchaseRecord[] queryEvents(String sessionId,Integer offset,Integer count)
	{
		PurchaseRecord[] records=null;
		Cursor cursor=null;
		try
		{						
			cursor=NormeZoDatabase.getInstance().getDatabase().rawQuery(SqlStatements.selectTr15Page,
					new String[]{sessionId,offset.toString(),count.toString()});
			if (cursor!=null && cursor.getCount()>0)
			{
				cursor.moveToFirst();
				records=new PurchaseRecord[cursor.getCount()];	
				int index=0;
				while (!cursor.isAfterLast())
				{
					// Column 7 is the session id, 5 is the timestamp, 0 to 2 are the strings, 3 is the
					// purchase time, 4 is the category and 6 is the unique id.
					PurchaseRecord item = new PurchaseRecord(NormeZoDatabase.getString(cursor,7),
							NormeZoDatabase.getLong(cursor,5),
							NormeZoDatabase.getString(cursor,0),
							NormeZoDatabase.getString(cursor,1),
							NormeZoDatabase.getString(cursor,2),
							NormeZoDatabase.getLong(cursor,3),
							NormeZoDatabase.getByte(cursor,4));
					item.setUniqueId(cursor.getString(6));
					records[index]=item;
					cursor.moveToNext();
					index++;
				}//end loop
			}
			else
			{
				records=new PurchaseRecord[0];
			}
		}
		catch (Throwable ex)
		{
			records=null;
			NormeZoLogger.innerErrorLog(ex);
		}
		finally
		{
			NormeZoDatabase.closeCursor(cursor);
		}
		return records;		
	}//end method queryEvents();
	
	/**
	 * All deletes share one transaction, and each expects one row; if any step throws, the
	 * transaction ends without success, nothing is applied, and false is returned. Null or empty
	 * input does nothing and returns true.
	 */
	static boolean deleteRecords(PurchaseRecord[] data)
	{
		boolean ok=true;
		final long opStart=ShareUtils.nowMillis();
		SQLiteStatement sqlProgram=null;
		try
		{
			if (data!=null && data.length!=0)
			{		
				NormeZoDatabase.getInstance().getDatabase().beginTransaction();
				try
				{
					sqlProgram=NormeZoDatabase.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr15);
					for (PurchaseRecord ep:data)
					{
						sqlProgram.bindString(1,ep.uniqueId);
						NormeZoDatabase.getInstance().runStatementFlag(sqlProgram,1);
						// Bindings are cleared so the compiled statement can be reused for the
						// next row.
						sqlProgram.clearBindings();
					}						
					NormeZoDatabase.getInstance().getDatabase().setTransactionSuccessful();
				}
				finally
				{
					NormeZoDatabase.getInstance().getDatabase().endTransaction();
				}
			}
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
		if (data!=null && data.length!=0 && NormeZoLogger.enabled())
		{
			NormeZoLogger.logTime("[d]-"+PurchaseRecord.class.getName(), opStart);
		}
		return ok;
	}//end method deleteRecords
}//end class PurchaseRecord
