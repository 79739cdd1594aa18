/*
 * Checks in the background whether a link points to an existing YouTube video and reports the
 * result on the UI thread. doInBackground pulls a video ID of up to 11 characters out of a "v=" or
 * youtu.be link, looks it up through getUrl on the YouTube Data API videos endpoint, and returns
 * VERIFY_OK, VERIFY_WORNG_URL or VERIFY_NETWORK_EXCEPTION. The accepted ID is kept in video_ID,
 * which onPostExecute passes to the listener together with a thumbnail URL built from it. The
 * listener therefore has to be set before the task finishes for anything to be reported.
 */
package com.caldavo.gater.anisearch.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 입력된 URL이 유효한지 확인하는 쓰레드
 */

public class VerifyYouTubeURL extends AsyncTask<String, Integer, Integer> {
	
	public static enum YOUTUBE_THUMBNAIL_QUALITY {
		DEFAULT, HQ, MQ, MAX
	}
	
	/**
	 * These codes are returned by doInBackground and passed as validate to VerifyResult.result. A
	 * link with no recognizable ID also yields VERIFY_NETWORK_EXCEPTION, not VERIFY_WORNG_URL.
	 */
	public static final int VERIFY_WORNG_URL = 0;
	public static final int VERIFY_OK = 1;
	public static final int VERIFY_NETWORK_EXCEPTION = 100;
	/**
	 * In milliseconds, and used for both the connect timeout and the read timeout in getUrl.
	 */
	public static final int HTTP_TIMEOUT = 10000;
	
	/**
	 * Written in doInBackground and read in onPostExecute. It is set only when the API reports
	 * exactly one match; otherwise it stays empty or is reset to empty.
	 */
	private String video_ID = "";
	
	public VerifyYouTubeURL(){
		
	}
	
	public interface VerifyResult{
		/**
		 * Called on the UI thread with the status code, the accepted ID (empty when none was
		 * accepted) and a thumbnail URL, which is built even when the ID is empty.
		 */
		public void result(int validate,String video_ID,String imgUrl);
	}

	private VerifyResult listener;
	
	public void setVerifyResultListener(VerifyResult listener){
		this.listener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... param) {
		String strIn = param[0].toString();
		// Only the first argument is read. The "v=" form wins when both markers appear.
		int index = strIn.indexOf("v=");
		int indexbe = strIn.indexOf("youtu.be");

		
		if((index >= 0) ||(indexbe >= 0)){
			
			int iCount = 0;
			String strVideo_ID = "";
			String YouTubeDevKey = "";
			String[] data;
			
			if(index >= 0){
				// The limit -1 keeps an empty ID after a trailing "v=".
				data = strIn.split("v=", -1);
				
				strVideo_ID = data[1];
				if(strVideo_ID.length() > 11){
					strVideo_ID = (strVideo_ID.substring(0, 11));
				}
			}
			
			else if(indexbe >= 0){
				data = strIn.split("/");
				iCount = data.length;
				if(iCount > 1){
					strVideo_ID = data[iCount - 1];
					if(strVideo_ID.length() > 11){
						strVideo_ID = (strVideo_ID.substring(0, 11));
					}
				}
			}
			
			try{
				
				YouTubeDevKey = "YOUR_API_KEY";
						
				String strUrl = "https://www.googleapis.com/youtube/v3/videos?id="+strVideo_ID+"&key="+YouTubeDevKey+"&part=snippet,contentDetails,statistics,status";
				String output = getUrl(strUrl, "");

				// getUrl returns an empty string on any connection or read failure, so a reply
				// under 10 characters is treated as a network problem.
				if(output.length() < 10){
					return VERIFY_NETWORK_EXCEPTION;
				}
				
				JSONObject jsonObject = new JSONObject(output);
				JSONObject jsonpageInfo = jsonObject.getJSONObject("pageInfo");
				
				String strtotalResults = jsonpageInfo.getString("totalResults");
				
				// totalResults is read as a string and compared with "1". Zero or any other count
				// means the ID is not accepted.
				if("1".equals(strtotalResults)){
				
					video_ID = strVideo_ID;
					
					JSONArray items = jsonObject.getJSONArray("items");
					// A missing item or a missing status object makes these reads throw, which
					// ends in VERIFY_NETWORK_EXCEPTION.
					JSONObject firstItem = (JSONObject)items.get(0);
					JSONObject jsonstatus = firstItem.getJSONObject("status");
					String strprivacyStatus = jsonstatus.getString("privacyStatus");  // public  유튜브에서 공개됨 , unlisted  공개가 아님 , 
					
					return VERIFY_OK;					
				}
				else{
					video_ID = "";
					return VERIFY_WORNG_URL;
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			// Reached only after an exception, such as malformed JSON or a missing pageInfo, so
			// parse failures report the same code as network failures.
			return VERIFY_NETWORK_EXCEPTION;
		}
		else{
			return VERIFY_NETWORK_EXCEPTION;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {

		if(listener!=null){
			// Runs on the UI thread after doInBackground. With no listener set, the result is
			// dropped.
			listener.result(result, video_ID , "http://img.youtube.com/vi/"+video_ID+"/1.jpg");
		}	
	}
	
	/**
	 * Returns the reply body as lines joined with "\n" and trimmed, or an empty string when the
	 * URL is malformed or the request or read fails. An HTTP error status makes getInputStream
	 * throw, which also ends in an empty string.
	 */
	public String getUrl(String urlAddr, String par){
		String result = "";

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpURLConnection http = null;
		try {

			URL url = new URL(urlAddr);

			if(url.getProtocol().toLowerCase().equals("https")){
				HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
				http = https;
			} else{
				http = (HttpURLConnection)url.openConnection();
			} 
			http.setConnectTimeout(HTTP_TIMEOUT);
			http.setReadTimeout(HTTP_TIMEOUT);
			http.setDefaultUseCaches(false);
			http.setDoInput(true);
			http.setDoOutput(false);
			http.setRequestMethod("GET");

			BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
			// Starts with room for 200000 characters, so large replies need few reallocations.
			StringBuilder rBuffer = new StringBuilder(200000);
			String str = null;
			while ((str = reader.readLine()) != null) {
				rBuffer.append(str + "\n");
			}
			result = rBuffer.toString().trim();
			

		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the reply stream and the connection, read or not.
			if (http != null) {
				http.disconnect();
			}
		}

		return result;
	}
}
