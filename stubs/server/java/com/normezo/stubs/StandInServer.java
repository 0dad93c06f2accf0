/*
 * Stand-in for the SDK maker's server (mapi.service.example), which these machines cannot reach.
 * POST json/reply/AppUserRulesRequest/ gets the data file's JSON object (the rules reply) with a
 * "token" added, one token per UDID; any other POST json/reply/<dto>/ gets 200 {}. Every body is
 * stored (received(dto)) and printed.
 * Run: java stubs/server/java/com/normezo/stubs/StandInServer.java PORT DATAFILE
 */
package com.normezo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer
{
	private static final String PREFIX="/json/reply/";
	private static final Pattern UDID=Pattern.compile("\"UDID\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final HttpServer server;
	private final String rules;
	private final Map<String,List<String>> bodies=new HashMap<>();
	private final Map<String,Long> tokens=new HashMap<>();
	private long nextToken=1000;

	public StandInServer(int port,File dataFile) throws IOException
	{
		String json=new String(Files.readAllBytes(dataFile.toPath()),StandardCharsets.UTF_8).trim();
		if (!json.startsWith("{") || !json.endsWith("}"))
		{
			throw new IOException("the data file must hold one JSON object: "+dataFile);
		}
		rules=json.substring(0,json.length()-1).trim();
		server=HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);
		server.createContext("/",this::handle);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public synchronized List<String> received(String dto)
	{
		List<String> list=bodies.get(dto);
		return list==null?new ArrayList<>():new ArrayList<>(list);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path=exchange.getRequestURI().getPath();
		if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith(PREFIX))
		{
			System.out.println("[server] "+exchange.getRequestMethod()+" "+path+" -> 404");
			reply(exchange,404,"");
			return;
		}
		String dto=path.substring(PREFIX.length()).replace("/","");
		String body=new String(exchange.getRequestBody().readAllBytes(),StandardCharsets.UTF_8);
		String answer="{}";
		String shown=answer;
		synchronized (this)
		{
			bodies.computeIfAbsent(dto,k->new ArrayList<>()).add(body);
			if ("AppUserRulesRequest".equals(dto))
			{
				Matcher m=UDID.matcher(body);
				String udid=m.find()?m.group(1):"";
				Long token=tokens.get(udid);
				if (token==null)
				{
					token=nextToken++;
					tokens.put(udid,token);
				}
				answer=rules+(rules.equals("{")?"":",")+"\"token\":"+token+"}";
				shown="the data file's rules reply with token "+token;
			}
		}
		System.out.println("[server] POST "+dto+" <- "+body);
		System.out.println("[server] POST "+dto+" -> 200 "+shown);
		reply(exchange,200,answer);
	}

	private static void reply(HttpExchange exchange,int status,String body) throws IOException
	{
		byte[] bytes=body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type","application/json");
		exchange.sendResponseHeaders(status,bytes.length==0?-1:bytes.length);
		try (OutputStream out=exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length!=2)
		{
			System.err.println("usage: java StandInServer.java PORT DATAFILE");
			System.exit(2);
		}
		StandInServer s=new StandInServer(Integer.parseInt(args[0]),new File(args[1]));
		s.start();
		System.out.println("[server] listening on http://127.0.0.1:"+s.getPort()+"/");
	}
}
