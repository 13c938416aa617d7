package com.valnotra.android.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtils {

	/**
	 * True when the device has a connected network. A null context counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Message for the user from an HTTP status. Takes the code alone ("404") or the status text
	 * that starts with it ("404 NOT_FOUND").
	 */
	public static String getHttpErrorMessage(String httpStatus) {
		int code = 0;
		if (httpStatus != null) {
			int end = 0;
			while (end < httpStatus.length() && Character.isDigit(httpStatus.charAt(end))) {
				end++;
			}
			if (end > 0) {
				code = Integer.parseInt(httpStatus.substring(0, end));
			}
		}

		switch (code) {
			case 400:
				return "The request was not accepted, check the data and try again please";
			case 401:
				return "Incorrect credentials, please sign in again";
			case 403:
				return "You are not allowed to do this";
			case 404:
				return "The requested item was not found";
			case 408:
				return "The server did not answer in time, try again please";
			case 409:
				return "This conflicts with the current state, refresh and try again please";
			case 422:
				return "The data sent could not be processed, check it and try again please";
			case 500:
				return "Server error, try again later please";
			case 502:
			case 503:
			case 504:
				return "The server is not available now, try again later please";
			default:
				return "Error happened, try again please";
		}
	}
}
