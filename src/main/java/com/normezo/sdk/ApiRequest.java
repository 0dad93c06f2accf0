package com.normezo.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * type picks the HTTP method in HttpTransport: 1 is POST, 2 is GET, and any other value throws
 * there.
 */
abstract class ApiRequest
{	
	private byte type;
	
	protected String path;
	
	private Map<String,Object> params;	
	
	protected boolean useHttp;
	
	protected String host;
	
	protected boolean secure;	
	
	protected boolean enabled;	
	
	public ApiRequest(byte type,String host,String path)
	{
		this.type=type;
		this.path=path;
		this.useHttp=false;
		this.secure=true;
		this.host=host;
		this.enabled=true;
	}	
	
	byte getType()
	{
		return type;
	}	
	
	String buildUrl()
	{
		// The system property "normezo.server" (a scheme and host ending in '/') points every
		// request at another server, such as the stand-in one on this machine.
		String server=System.getProperty("normezo.server");
		if (server!=null && server.length()!=0)
		{
			return server+path;
		}
		return new StringBuilder(getScheme()).append(host).append(path).toString();
	}	
	
	protected String getScheme()
	{
		// https is used only when secure is true and useHttp is false; either one alone forces
		// http.
		String scheme="https://";
		if (!secure)
		{
			scheme="http://";
		}
		if (useHttp)
		{
			scheme="http://";
		}
		return scheme;
	}	
		
	protected void setParams(Map<String,Object> params)
	{
		this.params=params;
	}	
	
	byte[] toJsonBytes()
	{
		byte[] json=null;
		// Null or empty params give null, so no body is sent; the bytes use the platform default
		// charset.
		if (params!=null && !params.isEmpty())
		{
			json=(new JSONObject(params)).toString().getBytes();
		}
		return json;
	}	
	
	void setUseHttp(boolean value)
	{
		this.useHttp=value;
	}
	
	boolean isEnabled()
	{
		return enabled;
	}
}
