package com.normezo.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.lang.ref.WeakReference;

/*
 * An extension to easily verify the SQL statement outcomes,
 * for instance when updating a known number of rows.
 */
final class CheckedSqlExecutor extends NormeZoDatabase
{	
	protected CheckedSqlExecutor(WeakReference<Context> ctx)
	{
		super(ctx);
	}	
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected boolean runStatementChecked(SQLiteStatement sql, int expected, boolean checkResult)
	{
		boolean ok=true;
		// executeUpdateDelete needs API 11, hence the TargetApi annotation; it returns the number
		// of rows changed.
		int outcome=sql.executeUpdateDelete();
		// With checkResult false the row count is ignored and true is returned.
		if (checkResult)
		{
			if (outcome!=expected)
			{				
				ok=false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
				NormeZoLogger.innerErrorLog(sql.toString()+"-"+outcome+"<>"+expected);
			}
		}
		return ok;
	}	
}
