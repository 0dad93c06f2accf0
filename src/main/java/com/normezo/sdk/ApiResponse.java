package com.normezo.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse
{
	/**
	 * success stays false and code stays 0 until the transport sets them.
	 */
	private byte[] body=null;	
	
	private boolean success=false;	
	
	private int code=0;
	
	private Map<String,String> headers=null;
	
	public int getCode()
	{
		return code;
	}
	
	public void setCode(int code)
	{
		this.code=code;
	}
	
	public byte[] getBody()
	{
		return body;
	}
	
	public void setBody(byte[] body)
	{
		this.body=body;
	}
	
	boolean isSuccess()
	{
		return success;
	}
	
	public void setSuccess(boolean value)
	{
		this.success=value;
	}
	
	boolean hasBody()
	{
		// An empty array counts as no body.
		return (body!=null && body.length!=0);
	}
	
	JSONObject getBodyJson() throws JSONException
	{
		// A missing body gives null rather than a JSONException; malformed text still throws.
		if (!hasBody())
		{
			return null;
		}
		return (new JSONObject(new String(getBody())));
	}
	
	public void addHeader(String key,String value)
	{
		// headers stays null until the first addHeader call.
		if (headers==null)
		{
			headers=new HashMap<String,String>();
		}
		headers.put(key, value);
	}	
	
	public Map<String,String> getHeaders()
	{
		return headers;
	}
}
