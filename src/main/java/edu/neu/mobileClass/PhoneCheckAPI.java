/*
 * Client for a remote phone authorization service. Each operation POSTs form-encoded phoneID (and
 * phoneOwner) to a fixed endpoint and counts a 200 reply whose whole body is "true" as success. A
 * marker file on external storage caches a positive answer: isPhoneAuthorized and doAuthorization
 * create it, isPhoneAuthorized returns true without any request once it exists, and
 * removeAuthorizedPhone deletes it. doAuthorization is the entry point from an Activity and closes
 * that Activity when the phone is neither authorized nor an emulator. Network and I/O failures are
 * printed and reported as false, or as null for the ID list.
 */
package edu.neu.mobileClass;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * @description PhoneCheck interface class
 *
 */
public class PhoneCheckAPI {

	/**
	 * @description Convert a InputStream to a string 
	 *
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		// A null stream yields "", which never equals "true", so the callers then report false.
		if (is != null) {
			Writer writer = new StringWriter();
	
			char[] buffer = new char[1024];
			try {
				// Reads as UTF-8 in 1024-char chunks, and the finally block closes the stream even
				// if reading throws.
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {        
			return "";
		}
	}


	/**
	 * @description POST request arguments
	 *
	 */
	private static String param1 = "phoneID=";
	private static String param2 = "phoneOwner=";



	/**
	 * @description URL route of services
	 *
	 */
	private static final String addAuthorizedPhoneURL =
		"http://phoneauthority.example/PhoneAuthority/addAuthorizedPhone.php";

	private static final String removeAuthorizedPhoneURL =
		"http://phoneauthority.example/PhoneAuthority/removeAuthorizedPhone.php";

	private static final String isPhoneAuthorizedURL =
		"http://phoneauthority.example/PhoneAuthority/isPhoneAuthorized.php";

	private static final String getAllAuthorizedPhoneIDsURL =
		"http://phoneauthority.example/PhoneAuthority/getAllAuthorizedPhoneIDs.php";

	/**
	 * @description Define paths and filenames for file storage
	 *
	 */
	private static String path = "mobileClass";
	private static String filename = "authorized.dat";

	/**
	 * Resolves to "mobileClass/authorized.dat" under the storage root. Only the file's existence
	 * matters, since its contents are never read or written.
	 */
	private static String pathToFilename = path + "/" + filename;
	
	/**
	 * @description Authorize check
	 *
	 */
	private static Boolean checkLocal(){
		Boolean exist = FileHelper.fileExists(pathToFilename);
		return exist;
	}
	private static void removeLocal(){
		// The file is deleted first, then deleteDir removes the folder together with anything else
		// left in it.
		if(FileHelper.fileExists(pathToFilename)){
			FileHelper.deleteFile(pathToFilename);
			FileHelper.deleteDir(path);
		}
	}
	
	/**
	 * @description API for add authoriztion for a phone
	 *
	 */
	public static Boolean addAuthorizedPhone(String phoneID, String phoneOwner) {
		String service_url = addAuthorizedPhoneURL;
		try {
			URL url = new URL(service_url);
			URLConnection connection = url.openConnection();
			HttpURLConnection c = (HttpURLConnection) connection;
			c.setConnectTimeout(8000);
			c.setReadTimeout(8000);
			c.setDoInput(true);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setUseCaches(false);
			c.setInstanceFollowRedirects(true);
			c.setRequestProperty("Content-Type",
			"application/x-www-form-urlencoded");

			DataOutputStream out =
				new DataOutputStream(c.getOutputStream());

			// URLEncoder uses form encoding, so for example phoneID "35 1" is sent as
			// "phoneID=35+1".
			String content = param1 + URLEncoder.encode(phoneID, "utf-8");
			content += "&" + param2 + URLEncoder.encode(phoneOwner, "utf-8");

			out.writeBytes(content);
			out.flush();
			out.close();

			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = c.getInputStream();
				// The comparison is exact, so a body such as "true\n" or "TRUE" counts as false.
				return convertStreamToString(in).equals("true");
			} else {
				c.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return false;
	}

	/**
	 * @description API for auth
	 *
	 */
	public static Boolean isPhoneAuthorized(String phoneID, String phoneOwner) {
		// While the marker exists, the server is never asked. Only removeLocal, through
		// removeAuthorizedPhone, brings server checks back.
		if(checkLocal()){return true;}

		try {
			String service_url = isPhoneAuthorizedURL;

			URL url = new URL(service_url);
			URLConnection connection = url.openConnection();
			HttpURLConnection c = (HttpURLConnection) connection;
			c.setConnectTimeout(8000);
			c.setReadTimeout(8000);
			c.setDoInput(true);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setUseCaches(false);
			c.setInstanceFollowRedirects(true);
			c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			DataOutputStream out =
				new DataOutputStream(c.getOutputStream());

			String content = param1 + URLEncoder.encode(phoneID, "utf-8");
			content += "&" + param2 + URLEncoder.encode(phoneOwner, "utf-8");

			out.writeBytes(content);
			out.flush();
			out.close();

			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = c.getInputStream();
				if(convertStreamToString(in).equals("true")){
					// Failing to write the marker does not change the true result; the next call
					// simply asks the server again.
					try {
						FileHelper.createDir(path);
						FileHelper.createFile(path, filename);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true; 
				}
				return false;
			} else {
				c.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return false;
	}


	/**
	 * @description API for delete auth
	 *
	 */
	public static Boolean removeAuthorizedPhone(String phoneID) {
		String service_url = removeAuthorizedPhoneURL;
		// The local marker is cleared before the request, so the next check goes to the server
		// even if this request fails.
		removeLocal();
		try {
			URL url = new URL(service_url);
			URLConnection connection = url.openConnection();
			HttpURLConnection c = (HttpURLConnection) connection;
			c.setConnectTimeout(8000);
			c.setReadTimeout(8000);
			c.setDoInput(true);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setUseCaches(false);
			c.setInstanceFollowRedirects(true);
			c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			DataOutputStream out =
				new DataOutputStream(c.getOutputStream());

			String content = param1 + URLEncoder.encode(phoneID, "utf-8");

			out.writeBytes(content);
			out.flush();
			out.close();

			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = c.getInputStream();
				return convertStreamToString(in).equals("true");
			} else {
				// Server returned HTTP error code.
				c.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return false;
	}


	/**
	 * @description Get authoriztion list
	 *
	 */
	public static String[] getAllAuthorizedPhoneIDs(){
		String service_url = getAllAuthorizedPhoneIDsURL;
		String[] phoneList = null;
		try {
			URL url = new URL(service_url);
			URLConnection connection = url.openConnection();
			HttpURLConnection c = (HttpURLConnection) connection;
			c.setConnectTimeout(8000);
			c.setReadTimeout(8000);
			
			// No request method is set, so the default GET is used, and getResponseCode is what
			// opens the connection.
			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = c.getInputStream();
				// A split limit of 0 drops trailing empty strings, so "a,b," gives ["a","b"],
				// while an empty body gives [""]. The result stays null on a non-200 reply or a
				// failure.
				phoneList = convertStreamToString(in).split(",", 0);
			}
			c.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return phoneList;
	}

	/**
	 * @description Start Authorization operation
	 *
	 */
	public static boolean doAuthorization(Activity c){
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

		// isPhoneAuthorized runs first, and the emulator check matters only when it returns false.
		if(!isPhoneAuthorized(tm.getDeviceId(), "NUMAD") && !IfEmulator()){
			
			Toast toast =Toast.makeText(c, "This phone is unauthorized, You should exit the application.", Toast.LENGTH_SHORT);
			toast.show();
			// Closing the Activity ends the screen, but the short toast still shows.
			c.finish();
			return false;
			
		}else{
			try {
				// The marker is written on the emulator path as well, so later isPhoneAuthorized
				// calls return true locally.
				FileHelper.createDir(path);
				FileHelper.createFile(path, filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	
	public static boolean IfEmulator() {
		boolean ret=false;
	    // The comparison ignores case, so a BRAND of "Generic" also sets ret to true.
	    ret = "generic".equals(Build.BRAND.toLowerCase());
		if(Build.BRAND.compareTo("generic") == 0){
				ret = true;
		}
	    return ret;
		}
}
