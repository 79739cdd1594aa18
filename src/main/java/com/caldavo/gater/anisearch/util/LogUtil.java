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
		
		String tag = "";
		String message = "";
		
		if(logText == null){
			logText = "";
			// Depth counts frames above callerFrame. 2 is the caller of log(int, String), and 3 skips
			// the extra log(int) or error() frame.
			StackTraceElement caller = callerFrame(3);
			if(caller != null){
				tag = caller.getClassName() + ":" + caller.getMethodName();
				message = "("+caller.getLineNumber() +"LINE) " + logText;
			}
		}
		else{
			StackTraceElement caller = callerFrame(2);
			if(caller != null){
				tag = caller.getClassName() + ":" + caller.getMethodName();
				message = "("+caller.getLineNumber() +"LINE) " + logText;
			}
		}
	
		switch(level){
		case V:Log.v(tag, message);break;
		case D:Log.d(tag, message);break;
		case I:Log.i(tag, message);break;
		case W:Log.w(tag, message);break;
		case E:Log.e(tag, message);break;
		}
	}
	
	/** priority 는 android.util.Log 의 레벨(Log.INFO 등)이다. */
	public static void println(int priority, String logText){
		if(DEBUG == false){
			return;
		}
		Log.println(priority, "KIDSTIME", String.valueOf(logText));
	}

	private static StackTraceElement callerFrame(final int depth){
		Exception e = new Exception();
		StackTraceElement[] frames = e.getStackTrace();
		return frames[depth];
	}
}
