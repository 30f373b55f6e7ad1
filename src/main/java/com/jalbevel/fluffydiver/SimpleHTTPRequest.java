/*
 * Sends a blocking form-encoded POST and returns the response body as text. The message goes out
 * as a single "data" field; on HTTP 200 the body is returned, otherwise null.
 */
package com.jalbevel.fluffydiver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class SimpleHTTPRequest
{
	public String sendPost(String url, String message) throws Exception, SocketTimeoutException{
		Log.d("fluffydiver","send http request : " + url);
		Log.d("fluffydiver","params : " + message);
		HttpURLConnection conn = null;
		String ret = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			// Connect and read each time out after 30 seconds; a read timeout surfaces as
			// SocketTimeoutException to the caller.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			//리퀘스트 파라메터 셋팅
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			//리퀘스트 데이터 주입 & 전송
			OutputStreamWriter osw = null;
			try{
				osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
				osw.write("data=");
				// The one-argument URLEncoder.encode uses the platform default charset, and the
				// stream around it writes UTF-8.
				osw.write(URLEncoder.encode(message));
				osw.flush();
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}finally {
				if(osw != null)
					osw.close();
			}


			//리스폰스 데이터 수신
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				BufferedReader in = null;
				try{
					in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder ret_loc = new StringBuilder();
					while (true) {
						String str = in.readLine();
						if (str == null) {
							break;
						}
						// Lines are joined with their line breaks dropped, so a multi-line body
						// comes back as one line.
						ret_loc.append(str);
					}
					ret = ret_loc.toString();

				}catch(Exception e){
					e.printStackTrace();
					throw e;
				}finally {
					if(in != null)
						in.close();
				}
			}

		}catch(SocketTimeoutException e){
			e.printStackTrace();
			throw e;
		}catch(Exception e){
			e.printStackTrace();
			// Each failure is printed and then rethrown unchanged. The finally block disconnects
			// in every case.
			throw e;
		}finally {
			if(conn != null)
				conn.disconnect();
		}

		return ret;

	}
}
