package com.normezo.sdk;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpTransport
{
	// The one buffer pool every request of the SDK reads its reply through.
	static final ByteArrayPool BUFFER_POOL=new ByteArrayPool(4096);
	
	private byte[] readResponse(HttpURLConnection connection,ByteArrayPool pool) throws Throwable
	{
		InputStream is=null;
		try
		{
			is=connection.getInputStream();
		}
		catch (IOException e)
		{
			// getInputStream throws for error statuses, so the error stream is read instead; it
			// may be null when there is no error body.
			is=connection.getErrorStream();
		}
		// getContentLength is -1 when the length is unknown.
		return ShareUtils.readStreamFully(is,connection.getContentLength(),pool);
	}
	
	private HttpURLConnection openConnection(URL url) throws IOException
	{
        HttpURLConnection connection=(HttpURLConnection)url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
		// This is a static setting and applies to every HttpURLConnection in the process.
		HttpURLConnection.setFollowRedirects(true);
        // Asks for an uncompressed body so the content length matches the bytes read.
        connection.setRequestProperty("Accept-Encoding","identity");
        connection.setRequestProperty("Cache-Control", "no-cache");		
        return connection;
	}//end method openConnection(URL)	
	
	private void applyMethod(HttpURLConnection connection, ApiRequest request) throws IOException
	{
		// Unknown types throw before any request is sent.
		switch (request.getType())
		{
		case 1: // POST
			connection.setRequestMethod("POST");
			writeBody(connection,request);
			break;
		case 2: // GET
			connection.setRequestMethod("GET");		
			break;
		default:
			throw new IllegalStateException("Unknown method type.");
		}
	}//end method applyMethod(HttpURLConnection, ApiRequest)	
	
	private void writeBody(HttpURLConnection connection, ApiRequest request) throws IOException
	{
        BufferedOutputStream out=null;		
        try
        {
			byte[] body=request.toJsonBytes();
			// Without params, a POST goes out with no body and no Content-Type.
			if (body!=null)
			{			    
				// These settings must come before getOutputStream; fixed-length mode fails unless
				// exactly body.length bytes are written.
				connection.setDoOutput(true);
		        connection.addRequestProperty("Content-Type","application/json");
		        connection.setFixedLengthStreamingMode(body.length);
				out=new BufferedOutputStream(connection.getOutputStream());
				out.write(body);
			}			
        }
        finally
        {
        	ShareUtils.closeQuietly(out);         	
        }
	}//end method writeBody(HttpURLConnection, ApiRequest)	
	
	/*the connection gets disconnected in all scenarios*/
	public ApiResponse execute(ApiRequest request,ByteArrayPool bufferPool) throws Throwable
	{
		// success is true only for status 200 with a non-null body; other statuses keep the code
		// and any body. Exceptions reach the caller after the disconnect.
		ApiResponse details=new ApiResponse();
		details.setSuccess(false);
		HttpURLConnection connection=null;
		try
		{
			final String url=request.buildUrl();			
			NormeZoLogger.d(url);
			connection=openConnection(new URL(url));
			applyMethod(connection,request);			
			// getResponseCode sends the request, so it must follow applyMethod.
			int statusCode=connection.getResponseCode();
			details.setCode(statusCode); 
			byte[] reply=readResponse(connection,bufferPool);
			if (statusCode==200)
			{				
				if (reply==null)
				{
					details.setSuccess(false);	
				}
				else
				{
					details.setBody(reply);
					details.setSuccess(true);
				}
			}//end if 200
			else
			{
				if (reply!=null)
				{
					details.setBody(reply);				
				}
			}			
		}
		finally
		{
			if (connection!=null)
			{
				connection.disconnect();				
			}
		}
		return details;
	}//end method execute	
	
	public void release()
	{
		
	}
}
