package com.caldavo.gater.anisearch.util;

import android.util.Log;

public class LogUtil {

	/** Android 앱의 디버그 모드 유무 */
	public static boolean DEBUG = true;
	
	// 기존의 log level format을 적용.
	public static final int V = 0;
	public static final int D = 1;
	public static final int I = 2;
	public static final int W = 3;
	public static final int E = 4;
	
	public static void log(int level){
		log(level, null);
	}
	
	public static void error(){
		// Straight to log(int, String), so the tag names error's caller like log(int) does.
		log(E, null);
	}
	
	/**
	 * Does nothing when DEBUG is false. The tag is the calling class and method, and a level
	 * outside V to E logs nothing.
	 */
	public static void log(int level, String logText){
		if(DEBUG == false){
			return;
		}
		
		String stackTrace = new String();
		String stdText = new String();
		
		if(logText == null){
			logText = "";
			// Depth counts frames above logger. 2 is the caller of log(int, String), and 3 skips
			// the extra log(int) or error() frame.
			StackTraceElement log = logger(3);
			if(log != null){
				stackTrace = log.getClassName() + ":" + log.getMethodName();
				stdText = "("+log.getLineNumber() +"LINE) " + logText;
			}
		}
		else{
			StackTraceElement log = logger(2);
			if(log != null){
				stackTrace = log.getClassName() + ":" + log.getMethodName();
				stdText = "("+log.getLineNumber() +"LINE) " + logText;
			}
		}
	
		switch(level){
		case V:Log.v(stackTrace, stdText);break;
		case D:Log.d(stackTrace, stdText);break;
		case I:Log.i(stackTrace, stdText);break;
		case W:Log.w(stackTrace, stdText);break;
		case E:Log.e(stackTrace, stdText);break;
		}
	}
	
	/** priority 는 android.util.Log 의 레벨(Log.INFO 등)이다. */
	public static void a(int priority, String logText){
		if(DEBUG == false){
			return;
		}
		Log.println(priority, "KIDSTIME", String.valueOf(logText));
	}

	private static StackTraceElement logger(final int depth){
		Exception e = new Exception();
		StackTraceElement[] ste = e.getStackTrace();
		return ste[depth];
	}
}
