/*
 * Static helpers for the reader app. They build wait and progress dialogs from layouts, size the
 * library's book-cover grid for the screen, format reading durations, and convert timestamps
 * between UTC "Zulu" strings and device-local time. They also resolve local book file paths and
 * map reading positions between chapter/page form and whole-book percentages. The methods share
 * only the three static time-unit fields. The grid chain runs getBooksPerPageNumber →
 * getBooksPerPageTrueNumber → getDisplaySize plus getBooksInRowDisplayPrimaryInfo. The path
 * helpers all start from getBookFolder. Each dialog builder returns a created, unshown dialog
 * paired with the caller's reference number in an ExtendedWaitDialogWrapper.
 */
package com.valnotra.android.reader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.adapters.BookFilesListAdapter;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.book.epub.SkyUtility;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.model.TotalReadingTime;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.service.Preferences;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.skytree.epub.BookInformation;
import com.skytree.epub.SkyProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import keystore.EncryptedContentProvider;
import app.keystore.SessionManager;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

public class ValnotraUtils {

	private static final String TAG = ValnotraUtils.class.getSimpleName();

	/**
	 * Seconds per minute, hour and day, derived by multiplication (60, 3600, 86400); only
	 * getReadingTimeFromSeconds reads them.
	 */
	private static int SECONDS_IN_MINUTE = 60;
	private static int SECONDS_IN_HOUR = SECONDS_IN_MINUTE*60;
	private static int SECONDS_IN_DAY = SECONDS_IN_HOUR*24;
	
	/**
	 * A null context yields an empty string rather than an exception; otherwise the value is the
	 * secure ANDROID_ID setting read through the content resolver.
	 */
	public static String getDeviceID(Context context) {
		String deviceId = "";
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		}

		return deviceId;
	}

	/**
	 * Not cancelable by the back key, so the caller must dismiss it; it is returned unshown.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("Sending request");
		progress.setCancelable(false);

		return progress;
	}

	/**
	 * Uses the shared wait layout without touching its message view, so whatever text the layout
	 * defines is shown; the flag goes straight to the builder.
	 */
	public static ExtendedWaitDialogWrapper getWaitDialog(Activity parentActivity, boolean isCancellable, int referenceNumber) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		LayoutInflater inflater = parentActivity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.wait_dialog_layout, null);
		builder.setView(dialogView);
		if (isCancellable) {
			builder.setCancelable(true);
		} else {
			builder.setCancelable(false);
		}
		AlertDialog closeAlertDialog = builder.create();
		
		return new ExtendedWaitDialogWrapper(closeAlertDialog, referenceNumber);		
	}
	
	/**
	 * The "%s" is filled with the literal "0%" so the percent sign needs no escaping in the format
	 * string; the dialog always starts at 0% and is always cancelable.
	 */
	public static ExtendedWaitDialogWrapper getBookOpeningDialog(Activity parentActivity, int referenceNumber) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
	    LayoutInflater inflater = parentActivity.getLayoutInflater();
	    View dialogView = inflater.inflate(R.layout.book_opening_dialog_layout, null);
	    
	    TextView msgView = (TextView) dialogView.findViewById(R.id.open_dialog_message);
	    msgView.setText(String.format("Opening book: %s\nPlease wait", "0%"));
	    
	    builder.setView(dialogView);
	    builder.setCancelable(true);				
	    
	    AlertDialog closeAlertDialog = builder.create();
	    
	    return new ExtendedWaitDialogWrapper(closeAlertDialog, referenceNumber);		
	}

	/**
	 * Never cancelable, so only code holding the returned wrapper can close it.
	 */
	public static ExtendedWaitDialogWrapper getUploadDialog(Activity parentActivity, int referenceNumber) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		LayoutInflater inflater = parentActivity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.upload_dialog_layout, null);
		builder.setView(dialogView);
		builder.setCancelable(false);

		AlertDialog closeAlertDialog = builder.create();	    
	    
	    return new ExtendedWaitDialogWrapper(closeAlertDialog, referenceNumber);	
	}

	/**
	 * Same as the three-argument getWaitDialog, but the caller's text replaces the layout's
	 * message before the dialog is created.
	 */
	public static ExtendedWaitDialogWrapper getWaitDialog(Activity parentActivity, String message, boolean isCancellable, int referenceNumber) {

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		LayoutInflater inflater = parentActivity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.wait_dialog_layout, null);

		TextView msgView = (TextView) dialogView.findViewById(R.id.wait_dialog_message);
		msgView.setText(message);

		builder.setView(dialogView);
		if (isCancellable) {
			builder.setCancelable(true);
		} else {
			builder.setCancelable(false);
		}
		AlertDialog closeAlertDialog = builder.create();

		return new ExtendedWaitDialogWrapper(closeAlertDialog, referenceNumber);
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates: 40dp at density
	 * 2.625 gives 105.0 → 105, and 10dp at 1.5 gives 15.
	 */
	public static int dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * Inverse of sp scaling with no rounding: 42px at scaledDensity 2.0 gives 21.0.
	 */
	public static float pixelsToSp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}	
	
	
	/**
	 * Screen width in pixels minus the dp amount converted with density; width 1080, dp 60,
	 * density 3 gives 1080 − 180 = 900. A dp larger than the screen gives a negative offset.
	 */
	public static int getSlidingMenuOffset(Activity activity, float dp) {
		DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    float dpWidth  = metrics.widthPixels - dp * metrics.density;
	    return (int)dpWidth;	
	}

	/**
	 * Splits by successive division and remainder, largest unit first: 90061 gives 1 day, 1 hour,
	 * 1 minute, 1 second. Negative input gives negative parts because Java's % keeps the
	 * dividend's sign.
	 */
	public static TotalReadingTime getReadingTimeFromSeconds(int seconds) {
		
		int secondsValue = seconds;
		int daysValue = secondsValue/SECONDS_IN_DAY;
		secondsValue = secondsValue%SECONDS_IN_DAY;
		int hoursValue = secondsValue/SECONDS_IN_HOUR;
		secondsValue = secondsValue%SECONDS_IN_HOUR;
		int minutesValue = secondsValue/SECONDS_IN_MINUTE;
		secondsValue = secondsValue%SECONDS_IN_MINUTE;
		
		return new TotalReadingTime(String.valueOf(daysValue), String.valueOf(hoursValue), String.valueOf(minutesValue), String.valueOf(secondsValue));
	}
	
	/**
	 * Days are folded back into hours, so hours can exceed 24 and can grow past two digits: 90061
	 * seconds becomes "25:01:01". The parts round-trip through strings from
	 * getReadingTimeFromSeconds and are parsed back with Integer.parseInt.
	 */
	public static String getReadingTimeStringFromSeconds(int seconds) {
		
		TotalReadingTime readingTime = getReadingTimeFromSeconds(seconds);
		
		int hoursValue = Integer.parseInt(readingTime.getReadingDays()) * 24 + Integer.parseInt(readingTime.getReadingHours());
		int minutesValue = Integer.parseInt(readingTime.getReadingMinutes());
		int secondsValue = Integer.parseInt(readingTime.getReadingSeconds());		
		
		StringBuilder result = new StringBuilder();
		result.append(String.format(Locale.US, "%02d", hoursValue));
		result.append(":");
		result.append(String.format(Locale.US, "%02d", minutesValue));
		result.append(":");
		result.append(String.format(Locale.US, "%02d", secondsValue));
		
		return result.toString();
	}
	
	/**
	 * Any failure, including null or non-numeric text, returns 0, so a real "0" and an unparsable
	 * value cannot be told apart.
	 */
	public static long parseLong(String value) {
		long longValue = 0;
		try {
			longValue = Long.parseLong(value);
		} catch (Exception ex) {
		}
		return longValue;
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only or absent medium reports another state and sends
	 * getBookFolder to internal storage.
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * The external storage root is used when it is mounted, otherwise the app-private files
	 * directory, then a fixed books subpath is appended. mkdirs runs on every call: it creates any
	 * missing directories and is a no-op when they exist. The path is returned whether or not
	 * creation succeeded.
	 */
	public static String getBookFolder(Context context, String bookId) {
		File fileDir = null;
		if (isExternalStorageWritable()) {
			fileDir = Environment.getExternalStorageDirectory();
		} else {
			fileDir = context.getFilesDir();
		}
		File bookDir = new File(fileDir.getAbsolutePath() + "/moeyi/books");
		bookDir.mkdirs();
		return bookDir.getAbsolutePath();
	}

	/**
	 * The result is the books folder plus "/", fileId and ".jpg"; fileId "42" gives
	 * ".../books/42.jpg".
	 */
	public static String getBookCoverImageTempFilePath(Context context, String bookId, String fileId) {
		StringBuilder sb = new StringBuilder();

		sb.append(getBookFolder(context, bookId));
		sb.append("/");
		sb.append(fileId);
		sb.append(".jpg");

		return sb.toString();
	}

	/**
	 * The local file name is "bf" plus fileId plus "." plus the extension: fileId "17" with "epub"
	 * gives ".../books/bf17.epub".
	 */
	public static String getBookLocalDestinationPath(Context context, String bookId, String fileId, String fileExtension) {
		StringBuilder sb = new StringBuilder();
		sb.append(getBookFolder(context, bookId));
		sb.append("/");
		sb.append("bf");
		sb.append(fileId);
		sb.append(".");
		sb.append(fileExtension);
		return sb.toString();
	}

	/**
	 * Unlike getDeviceID there is no null guard, so a null context throws; the setting value is
	 * copied into a new String.
	 */
	public static String getAndroidID(Context context) {
		String deviceID = new String(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		return deviceID;
	}
	
	/**
	 * HTTP client (4xx) and server (5xx) exceptions from the Spring REST client supply their
	 * status. HttpUtils turns the status's string form into a user message. Any other throwable,
	 * such as an I/O failure without a response, gets the fixed generic retry text.
	 */
	public static String extractRestExceptionInfo(String restMethodName, Throwable exception) {
		
		String userMessage = null;
		HttpStatus httpStatus = null;
		
		if(exception instanceof HttpClientErrorException) {
			HttpClientErrorException httpException = (HttpClientErrorException)exception;
			httpStatus = httpException.getStatusCode();	
		} else if(exception instanceof HttpServerErrorException) {
			HttpServerErrorException httpException = (HttpServerErrorException)exception;
			httpStatus = httpException.getStatusCode();
		}		
		
		if(httpStatus != null) {
			userMessage = HttpUtils.getHttpErrorMessage(httpStatus.toString());
		} else userMessage = "Error happened, try again please";
		
		String errorString = exception.getMessage();
		
		return userMessage;
	}
	
	/**
	 * Null becomes an empty string, so callers such as compareZuluTime can call length() without
	 * checks; a non-null value is copied into a new instance.
	 */
	public static String getStringClone(String initialString) {
		if(initialString == null) return new String();
		return new String(initialString);
	}
	
	/**
	 * Reads a boolean resource, so the answer follows whichever resource variant the device
	 * configuration selects rather than a measured screen size.
	 */
	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.large_screen);
	}
	
	public static boolean fileByFilepathExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * Walks the ContextWrapper chain recursively through getBaseContext until an Activity is
	 * found. It returns null for a null context or when the chain ends in a context that is not a
	 * wrapper, such as an application's base context.
	 */
	public static Activity getActivity(Context context) {
		if(context == null) {
			return null;
		}
		if(context instanceof ContextWrapper) {
			if(context instanceof Activity) {
				return (Activity)context;
			}
			return getActivity(((ContextWrapper) context).getBaseContext());
		}
		return null;
	}

	/**
	 * A failed package lookup leaves the empty string, which isFreshlyInstalled then compares
	 * against the stored first-installed version.
	 */
	public static String getBuildVersionNumber(Context context) {
		String versionNumber = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionNumber = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionNumber;
	}

	/**
	 * Determines if app should be treated as freshly installed.
	 *
	 * @return true if no first installed version is stored or it equals the current version
	 */
	public static boolean isFreshlyInstalled(Context context) {
		String appVersion = getBuildVersionNumber(context);
		String firstInstalledVersion = Preferences.getInstance(context).getFirstInstalledVersion();
		// A missing stored version or an unchanged version both count as fresh; after an update
		// the stored first version differs and the result is false.
		if (firstInstalledVersion == null || firstInstalledVersion.equals(appVersion)) {
			return true;
		}
		return false;
	}

	/**
	 * Packs up to three dotted numeric parts into base-1000 digits: "2.5.13" gives 2·1000000 +
	 * 5·1000 + 13 = 2005013. Each part must stay below 1000, or it spills into the part to its
	 * left. An empty string gives 0.
	 */
	public static int parseBuildVersionNumber(String buildVersionNumber) {
		int result = 0;
		int version = 0;

		int length = buildVersionNumber.length();
		int position = 0;
		// mult only counts how many parts have been folded: 1000000 → 1000 → 1 across the first
		// two dots.
		int mult = 1000000;
		while (position < length) {
			String character = buildVersionNumber.substring(position, position + 1);
			// A dot folds the current part into the result; "1.2." ends after folding 2 and yields
			// 1002.
			if (character.equals(".")) {
				result = result * 1000 + version;
				if (1 == mult) {
					break;
				}
				mult = mult / 1000;
				version = 0;
			} else {
				try {
					int iDigit = Integer.parseInt(character);
					version = version * 10 + iDigit;
				} catch (Exception e) {
					result = result * 1000 + version;
					break;
				}
				// The last part has no trailing dot, so it is folded here when its final digit is
				// read.
				if (position == length - 1) {
					result = result * 1000 + version;
				}
			}
			position++;
		}
		
		return result;
	}

	public static void initSettings(Context context) {
		// Engine storage always goes under the external storage root, even when getBookFolder
		// would fall back to internal storage.
		SkySetting.setStorageDirectory(Environment.getExternalStorageDirectory().getAbsolutePath(), "moeyi");

		SkyUtility skyUtility = new SkyUtility(context);
		skyUtility.makeSetup();
		skyUtility.registerFonts();
	}

	/**
	 * Device-local time in the same pattern that parseDateToZulu expects as input.
	 */
	public static String getDateString() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return sdf.format(calendar.getTime());
	}

	/**
	 * Date only, formatted in the device's default time zone because none is set.
	 */
	public static String dateToServerString(Calendar date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(date.getTime());
	}

	/**
	 * Reads line by line and appends '\n' after every line, so non-empty output always ends with a
	 * newline and CRLF endings become LF. An IOException mid-read returns what was read so far.
	 * The stream is closed in the finally block.
	 */
	public static String convertStreamToString(java.io.InputStream stream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}
	
    /**
     * An unparsable price stays 0.0 and counts as free, and only prices above 0.5 count as paid,
     * so "0.49" is treated as free. A paid book not purchased gives 302, purchased and in the
     * library 300, purchased but not in the library 301. A free book gives 303 if in the library,
     * else 301.
     */
    public static int getStoreBookAction(LibraryBookEntity storeBook) {
        boolean isPaid = false;
        if(storeBook.getPrice() != null) {
        	Number priceNumber = 0.0;
        	try {
        		priceNumber = Double.parseDouble(storeBook.getPrice());
        	} catch(Exception exx) {
        		
        	}
        	isPaid = priceNumber.doubleValue() > 0.5;
        }
        if(isPaid) {
            if (!storeBook.isPurchased()) {
                return 302;
            }
            if (storeBook.isInLibrary()) {
                return 300;
            }
            return 301;
        } else {
            if (storeBook.isInLibrary()) {
                return 303;
            }
            return 301;
        }
    }
    
	public static int compareZuluTime(String dateZuluLeft, String dateZuluRight) throws Exception {
		
		// Null inputs become empty strings here. Then both empty compare equal, only the left
		// empty gives −1, and only the right empty gives 1, so an empty date sorts before any real
		// one.
		dateZuluLeft   = getStringClone(dateZuluLeft);
		dateZuluRight  = getStringClone(dateZuluRight);
		
		if(dateZuluLeft.length() == 0) {
			if(dateZuluRight.length() == 0) return 0;
			else return -1;
		}
		if(dateZuluRight.length() == 0) return 1;
		
		// A fresh formatter on each call means no SimpleDateFormat instance is shared between
		// callers. A string not matching the millisecond UTC pattern throws ParseException out
		// through the declared throws clause.
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdfEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date dateLeft  = sdfEnd.parse(dateZuluLeft);
		Date dateRight = sdfEnd.parse(dateZuluRight);
		return dateLeft.compareTo(dateRight);
	}
	
	/**
	 * The input is read as device-local time and rendered in UTC with a literal Z. The source has
	 * no milliseconds, so the output always shows ".000": 10:30:00 local in a UTC+2 zone becomes
	 * 08:30:00.000Z. Text that fails to parse gives null.
	 */
	public static String parseDateToZulu(String dateString) {
		
		SimpleDateFormat sdfSource   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdfSource.setTimeZone(Calendar.getInstance().getTimeZone());
		sdfEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
		String result = null;
        try {
            result = sdfEnd.format(sdfSource.parse(dateString));
        } catch (ParseException e) {
        }
		return result;
		
	}
	
	
	/**
	 * Inverse of parseDateToZulu: UTC input is shown in local time and its milliseconds are
	 * dropped. Text that fails to parse gives null.
	 */
	public static String parseZuluToDateTime(String dateString) {
		
		SimpleDateFormat sdfSource   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sdfSource.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdfEnd.setTimeZone(Calendar.getInstance().getTimeZone());
		String result = null;
        try {
            result = sdfEnd.format(sdfSource.parse(dateString));
        } catch (ParseException e) {
        }
		return result;
		
	}


	
	/**
	 * Converting to the local zone can move the calendar day near midnight UTC; the output pattern
	 * has no space after the comma.
	 */
	public static String parseZuluToDate(String dateString) {
		
		SimpleDateFormat sdfSource   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		SimpleDateFormat sdfEnd = new SimpleDateFormat("MMM dd,yyyy", Locale.US);
		sdfSource.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdfEnd.setTimeZone(Calendar.getInstance().getTimeZone());
		String result = null;
        try {
            result = sdfEnd.format(sdfSource.parse(dateString));
        } catch (ParseException e) {
        }
		return result;
		
	}
	
	/**
	 * There is no parsing, so this never returns null; the output includes milliseconds and uses
	 * the local zone.
	 */
	public static String parseMillisToLogDateTime(long millis) {
		
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		sdfEnd.setTimeZone(Calendar.getInstance().getTimeZone());
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		String result = sdfEnd.format(calendar.getTime());
		return result;		
	}
	
    public static final Date parseDateStringToDate(final String date, final SimpleDateFormat format)
    {
        try
        {
            // Sets UTC on the caller's formatter, so the passed object keeps that zone after the
            // call.
            format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            return format.parse(date);
        }
        catch (final ParseException e)
        {
            return null;
        }
    }	
    
    /**
     * The string is parsed in UTC with the given pattern; a mismatch returns an empty string.
     */
    static public String getFullTimeAgo(String dateZuluString, String dateFormatString) {
   	 
    	SimpleDateFormat sdfSource  = new SimpleDateFormat(dateFormatString, Locale.US);
    	sdfSource.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date sourceDate;
		try {
			sourceDate = sdfSource.parse(dateZuluString);
		} catch (ParseException e) {
			return "";
		}
   	 	long date  = sourceDate.getTime();
        long now   = new Date().getTime();
        // The long millisecond difference is divided by 1000 in integer arithmetic before
        // widening, so partial seconds are dropped.
        final double dt = (now - date) / 1000;
      	 
        System.out.println("delta = " + dt);

        double min = dt / 60.0;
        int dtMinutes = ((int)min);
      	 
      	// A date in the future gives a negative delta and also lands in "now".
      	if (dt < 120) {
      	    return "now";
      	}
      	else if (dtMinutes >= 2 && dtMinutes < 60) {
      	    return String.format(Locale.US, "%dm", dtMinutes);
      	}
      	else if (dtMinutes >= 60 && dtMinutes < 120) {
      	    return "1h";
      	}
      	else if (dtMinutes >= 60 && dtMinutes < 1440) {
      		int dtHours = dtMinutes / 60;
      	    return String.format(Locale.US, "%dh", dtHours);
      	}
      	else if(dtMinutes >= 1440 && dtMinutes < 2880) {
      	    return "1d";
      	}
      	else if(dtMinutes >= 2880) {
      		SimpleDateFormat sdfEnd = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.US);
      		sdfEnd.setTimeZone(Calendar.getInstance().getTimeZone());
            return sdfEnd.format(sourceDate);
      	}
    	 
    	return "";
    }   
    
    
    /**
     * Defaults to the same millisecond UTC pattern the other Zulu helpers use.
     */
    static public String getFullTimeAgo(String dateZuluString) {
    	return getFullTimeAgo(dateZuluString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }
	
	public static void showToastMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Queries every column and reads DISPLAY_NAME from the first row. A missing column, a null
	 * cursor, or an empty result all leave the empty string, because each exception is caught. The
	 * cursor is closed in the finally block whenever it was obtained.
	 */
	public static String getContentName(ContentResolver resolver, Uri uri){
	    Cursor cursor = null;
	    String name = "";
	    try {
	    	cursor = resolver.query(uri, null, null, null, null);
	    	cursor.moveToFirst();
	    	int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
	    	if(nameIndex >= 0){
	            name = cursor.getString(nameIndex);
	        }
	    } catch (Exception ex) {
	    	String exString = ex.getMessage();
	    } finally {
	    	if(cursor != null) {
	    		cursor.close();
	    	}
	    }
	    return name;
	}
	
	public static void logAnswersMessage(String message) {
		// A null message becomes empty through getStringClone, so the event name is always the
		// fixed prefix plus the text.
		Answers.getInstance().logCustom(new CustomEvent("PreReaderActivity message: " + getStringClone(message)));
	}
	
	/**
	 * Pads a task to a minimum duration: if it started 1000 ms ago and maxDuration is 1500, this
	 * sleeps 500 ms; if the time has already passed it returns at once. An interrupt ends the
	 * sleep early and is swallowed.
	 */
	public static void threadDelay(long startTime, long maxDuration) {
		long currentTime = System.currentTimeMillis();
		if((currentTime - startTime) < maxDuration) {
			try {
				Thread.sleep(maxDuration - (currentTime - startTime));
			} catch (InterruptedException e) {}
		}		
	}
	
	/**
	 * The returned order is "..", when present, then entries in listFiles order, unsorted. A path
	 * that is not a readable directory makes listFiles return null, leaving only the ".." entry.
	 */
	public static ArrayList<BookFilesListAdapter.BookFileInfo> getFilesFromDirectory(String dirPath) {
			
		ArrayList<BookFilesListAdapter.BookFileInfo> fileList = new ArrayList<BookFilesListAdapter.BookFileInfo>();
		
		File dir = new File(dirPath);
		
		// Item types: 0 - file, 1 - folder, 2 - go back
		if(directoryHasParent(dirPath)) {
    		fileList.add(new BookFilesListAdapter.BookFileInfo("..", 2));
	    }	
		
		File[] files = dir.listFiles();
		if(files != null) {
		    for(File dirFile : files) {
		    	
		        if(dirFile.isDirectory()) {
		        	fileList.add(new BookFilesListAdapter.BookFileInfo(dirFile.getName(), 1));
		        } else {
		        	
		        	// A name without a dot gives lastIndexOf −1 + 1 = 0, so the whole lowercased
		        	// name is tested as the extension.
		        	String fileNameExtension = dirFile.getName().substring(dirFile.getName().lastIndexOf(".") + 1).toLowerCase();
		        	if(fileNameExtension.equals("epub") || fileNameExtension.equals("pdf") 
		        			|| Constants.supportedExtensions.contains(fileNameExtension)) {
		            	fileList.add(new BookFilesListAdapter.BookFileInfo(dirFile.getName(), 0));
		            }
		        	
		        }
		    }
		}
		
		return fileList;
	}
	
	/**
	 * The root "/" and a bare relative name such as "books" both have a null parent and report
	 * false.
	 */
	public static boolean directoryHasParent(String dirPath) {
		File dir = new File(dirPath);
		String parentDir = dir.getParent();
		return (parentDir != null && parentDir.length() > 0);
	}
	
	/**
	 * Intended for paths where directoryHasParent is true, since a null parent would be
	 * concatenated as text.
	 */
	public static String getParentDirectory(String dirPath) {
		String result;
		File dir = new File(dirPath);
		result = dir.getParent() + "/";
		return result;
	}
	
	public static boolean pathExists(String path) {
		File presentationFile = new File(path);
		return presentationFile.exists();
	}
	
	/**
	 * Immutable pixel dimensions. Portrait means height ≥ width and landscape means height ≤
	 * width, so a square display satisfies both and getBooksPerPageTrueNumber takes the portrait
	 * branch.
	 */
	public static class DisplaySize {
        public final int width;
        public final int height;

        public DisplaySize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public boolean isPortraitOrientation() {
            return height == Math.max(width, height);
        }

        public boolean isLandscapeOrientation() {
            return height == Math.min(width, height);
        }

        @Override
        public String toString() {
            return new String("Display size, width: " + width + ", height: " + height); 
        }
    }	
	
	/**
	 * Immutable grid sizing in pixels: the cell width per book, the cover width and height inside
	 * it, and the side padding that centres the cover.
	 */
	public static class BooksInRowDisplayInfo {
		
        public final int booksPerRow;
        public final int bookParentViewWidth;
        public final int bookViewWidth;
        public final int bookViewHeight;
        public final int bookParentPadding;        

        public BooksInRowDisplayInfo(int booksPerRow, int bookParentViewWidth, int bookViewWidth, int bookViewHeight, int bookParentPadding) {
        	this.bookParentViewWidth = bookParentViewWidth;
            this.booksPerRow = booksPerRow;
            this.bookViewWidth = bookViewWidth;
            this.bookViewHeight = bookViewHeight;
            this.bookParentPadding = bookParentPadding;
        }

        @Override
        public String toString() {
            return new String("Books display info. Books per row: " + booksPerRow + ", book parent width: " + bookParentViewWidth + ", book view width: " + bookViewWidth + ", book view height: " + bookViewHeight +
            		", book parent padding: " + bookParentPadding); 
        }
    }	
	
	/**
	 * Dimensions are read in the current orientation, so width and height swap when the device
	 * rotates.
	 */
	public static DisplaySize getDisplaySize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		return new DisplaySize(width, height);
	}
	
	/**
	 * The width is built into the format string: ("ab", 5) gives "ab   ". Longer input is not
	 * truncated, and null pads the text "null".
	 */
	public static String rightPadding(String initialString, int length) {
		return String.format(Locale.US, "%1$-" + length + "s", initialString);
	}
	
	/**
	 * A thread with no Looper gets null from myLooper and so reports false.
	 */
	public static boolean isMainThread() {
		return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
	}
	
	public static void threadDelay(long miliseconds) {
		try {
			Thread.sleep(miliseconds);
		} catch(Exception ex) {}
	}	
	
	/**
	 * Matching is case-sensitive: null and any unrecognised string map to 3000.
	 */
	public static int getBookEnhancementType(String storeBookEnhanceType) {
		int bookEnhancementType = 3000;
		if(storeBookEnhanceType == null) {
			bookEnhancementType = 3000;
		} else {
			if(storeBookEnhanceType.equals("interactive")) {
				bookEnhancementType = 3003;
			} else if(storeBookEnhanceType.equals("read_along")) {
				bookEnhancementType = 3001;
			} else if(storeBookEnhanceType.equals("video")) {
				bookEnhancementType = 3002;
			} else bookEnhancementType = 3000;
		}			
		return bookEnhancementType;
	}
	
	public static int getBooksPerPageTrueNumber(Activity activity) {
		int result = 0;
		try {
			DisplaySize displaySize = ValnotraUtils.getDisplaySize(activity);
			BooksInRowDisplayInfo displayInfo = null;
			// Portrait takes the shorter side and landscape the longer, which is the current width
			// in both cases.
			if(displaySize.isPortraitOrientation()) {
				displayInfo = ValnotraUtils.getBooksInRowDisplayPrimaryInfo(activity, Math.min(displaySize.width, displaySize.height));
			} else if(displaySize.isLandscapeOrientation()) {
				displayInfo = ValnotraUtils.getBooksInRowDisplayPrimaryInfo(activity, Math.max(displaySize.width, displaySize.height));
			}
			// Shelf height is the display height minus the nav button height; partial rows are
			// rounded up. With 1920 − 168 = 1752 and a cover height of 500, 1752 / 500 = 3
			// remainder 252 gives 4 rows, which at 2 per row is 8 books. Any exception, such as a
			// zero cover height, leaves 0.
			int bookShelfHeight = (int)(displaySize.height - activity.getResources().getDimension(R.dimen.nav_button_height));
			int howManyPerHeight = bookShelfHeight/displayInfo.bookViewHeight;
			int heightRemainder = bookShelfHeight%displayInfo.bookViewHeight;
			if(heightRemainder != 0) {
				howManyPerHeight += 1;
			}
			result = howManyPerHeight*displayInfo.booksPerRow;
		} catch (Exception ex) {
		}
		return result;
	}	
	
	public static int getBooksPerPageNumber(Activity activity) {
		int trueNumber = ValnotraUtils.getBooksPerPageTrueNumber(activity);
		// Anything under 20, including the 0 from a failed computation, is raised to 20, so the 8
		// above becomes 20.
		if(trueNumber < 20) {
			return 20;
		} else return trueNumber;
	}	
	
	/**
	 * Gives a printable size for logging, with "NULL" for a missing list.
	 */
	public static String listSize(List<?> list) {
		return (list == null)?"NULL":String.valueOf(list.size());
	}	
	
	/**
	 * −1 separates a null list from an empty one.
	 */
	public static int intListSize(List<?> list) {
		return (list == null)?-1:list.size();
	}	
	
	public static String arraySize(Object[] array) {
		return (array == null)?"NULL":String.valueOf(array.length);
	}	
	
	public static BooksInRowDisplayInfo getBooksInRowDisplaySecondaryInfo(Context context, int currentDisplayDimension, BooksInRowDisplayInfo primaryInfo) {

		// Keeps the primary cover size and refits it to another dimension, such as the other
		// orientation. Each cell is the cover width divided by 0.82, truncated per row. For an
		// effective width of 1800 and a cover of 400, cells are 487.8, giving 3 per row, a 600
		// cell width and padding (600 − 400) / 2 = 100.
		int bfLogPadding = dipToPixels(context, 40.0F);
		int effectiveDimension = (currentDisplayDimension - bfLogPadding);

		// A book takes 82% of its parent view width
		int booksPerRow = (int)((float)effectiveDimension/(float)(primaryInfo.bookViewWidth/0.82F));
		int effectiveViewWidth = (int)((float)effectiveDimension/(float)booksPerRow);
		int bookViewWidth = primaryInfo.bookViewWidth;
		int bookViewHeight = primaryInfo.bookViewHeight;
		int bookParentPadding = (int)((effectiveViewWidth - bookViewWidth)/2);

		return new BooksInRowDisplayInfo(booksPerRow, effectiveViewWidth, bookViewWidth, bookViewHeight, bookParentPadding);
	}	

	public static BooksInRowDisplayInfo getBooksInRowDisplayPrimaryInfo(Context context, int currentDisplayDimension) {
		
		// A 40dp margin is removed first. Phones always get 2 per row; tablets fit as many cells
		// as fit, each the item-width resource plus 20dp. The cover is 82% of the cell and keeps
		// the item height-to-width ratio. A 1080px phone at density 3 has 960 effective: cell 480,
		// cover 393, height 589 for a 1.5 ratio, padding 43.
		int bfLogPadding = dipToPixels(context, 40.0F);
		int effectiveDimension = (currentDisplayDimension - bfLogPadding);
		int booksPerRow = 2;
		if (ValnotraUtils.isTablet(context)) {
			float itemViewWidth = context.getResources().getDimension(R.dimen.library_listview_item_width);
			itemViewWidth += dipToPixels(context, 20.0F);
			booksPerRow = (int)(effectiveDimension/itemViewWidth);
		}
		int bookParentViewWidth = (int) ((float) effectiveDimension / (float) booksPerRow);
		int bookViewWidth = (int) ((float) effectiveDimension * 0.82F / (float) booksPerRow);
		int bookViewHeight = (int) ((float) bookViewWidth * context.getResources().getDimension(R.dimen.library_listview_item_height) / (float) context.getResources().getDimension(R.dimen.library_listview_item_width));
		int bookParentPadding = (int) ((bookParentViewWidth - bookViewWidth) / 2);
		return new BooksInRowDisplayInfo(booksPerRow, bookParentViewWidth, bookViewWidth, bookViewHeight, bookParentPadding);
	}
	
	/**
	 * Nothing happens without an activity or a focused view. HIDE_NOT_ALWAYS leaves the keyboard
	 * up if it was opened with a forced show.
	 */
	public static void hideSoftwareKeyboard(Activity activity) {
		if(activity != null) {
		    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			if (view != null) {
		        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}	
	
	public static BookInformation getEpubBookInformation(Context context, String bookId, 
			String absoluteFilePath, String baseDirectory, int encryptionResourceId, boolean makeCover) {
		try {
			
			BookInformation bookInformation = new BookInformation();
			bookInformation.setFileName(absoluteFilePath);
			bookInformation.setBaseDirectory(baseDirectory);
			
			// A positive resource id selects the encrypted provider, but the id is passed to it
			// only for ".enc" files (case-insensitive). Other files get the no-argument encrypted
			// provider. Zero or negative ids use a plain SkyProvider linked to the book object.
			if(encryptionResourceId > 0) {
				EncryptedContentProvider contentProvider = null;
				if (absoluteFilePath.contains(".") && absoluteFilePath.substring(absoluteFilePath.lastIndexOf(".") + 1).equalsIgnoreCase("enc")) {
					contentProvider = new EncryptedContentProvider(encryptionResourceId);
				}
				if(contentProvider == null) {
					bookInformation.setContentProvider(new EncryptedContentProvider());
				} else {
					bookInformation.setContentProvider(contentProvider);
				}				
			} else {				
				SkyProvider contentProvider = new SkyProvider();
			    bookInformation.setContentProvider(contentProvider);
			    contentProvider.setBook(bookInformation.getBook());
			}
			
			// A cover is made only on request and only for a logged-in session. The absolute file
			// path stands in for the file id in the cover path. Deleting first means no earlier
			// image remains there when makeInformation runs.
			if(makeCover && SessionManager.isLoggedIn(context)) {
				String bookCoverFilePath = ValnotraUtils.getBookCoverImageTempFilePath(context, bookId, absoluteFilePath);
				File tmpFile = new File(bookCoverFilePath);
				if(tmpFile.exists()) {
					tmpFile.delete();
				}
				bookInformation.setCoverPath(bookCoverFilePath);
			}
			
			bookInformation.makeInformation();
			
			return bookInformation;
		} catch(Exception ex) {
			String errorString = ex.getMessage();
		}
		
		return null;
	}	
	
	/**
	 * With a page-count array covering every chapter, chapters are weighted by pages; otherwise
	 * each chapter counts as one unit. For counts [10,20,30], chapter 1 and page 5 of 10 give (10
	 * + 5·20/10) / 60 = 33.3%. Without the array, 4 chapters and the same position give (1 + 0.5)
	 * / 4 = 37.5%. A negative chapter or page returns −1.
	 */
	public static double convertPagePositionInChapterToPercentage(int chaptersInBookCount, int chapterIndexInBook, int amountOfPagesInChapter, 
																int pageInChapter, final int[] amountOfPagesInAllChapters) {
		if(chapterIndexInBook >= 0 && pageInChapter >=0) { // Showing that data is valid
			boolean fillPageDataArray = (amountOfPagesInAllChapters != null && amountOfPagesInAllChapters.length >= chaptersInBookCount);
			
			// In case of array overflow. Shouldn't happen
			if(amountOfPagesInAllChapters != null && chapterIndexInBook >= amountOfPagesInAllChapters.length) {
				chapterIndexInBook = amountOfPagesInAllChapters.length - 1;
			}
			
			// How many pages chapter below which position is defined has
			double pagesFactorInPageChapter = 1; 
			if(fillPageDataArray) {
				pagesFactorInPageChapter = amountOfPagesInAllChapters[chapterIndexInBook];
			}
			
			// How many pages all chapters of the book has
			double chaptersCountFactorInBook = 0; 
			if(fillPageDataArray) {
				// The total sums the whole array, including entries beyond chaptersInBookCount.
				for (int chapterPages : amountOfPagesInAllChapters) {
					chaptersCountFactorInBook += chapterPages;
				}
			} else {
				chaptersCountFactorInBook = chaptersInBookCount;
			}
			
			// Total amount of chapter pages before current chapter. Can't be negative
			double pagesInAllChaptersBeforeCurrentOne = 0; 
			if(fillPageDataArray) {
				if(chapterIndexInBook > 0) {
					for (int i = 0; i < chapterIndexInBook; i++) {
						pagesInAllChaptersBeforeCurrentOne += amountOfPagesInAllChapters[i];
					}
				}
			} else {
				pagesInAllChaptersBeforeCurrentOne = chapterIndexInBook;
			}
			
			// Current chapter progress in percents (float between 0 and 1)
			double chapterProgressPercent = (double)pageInChapter*pagesFactorInPageChapter/(double)amountOfPagesInChapter;
			
			// Get book absolute progress float
			double bookAbsoluteProgress = pagesInAllChaptersBeforeCurrentOne + chapterProgressPercent;
			bookAbsoluteProgress = bookAbsoluteProgress/chaptersCountFactorInBook;
			
			return bookAbsoluteProgress*100;
		}
		return -1;
	}
	
	
	/**
	 * Walks chapters, subtracting each one's page share until the remainder falls inside a
	 * chapter. It returns (chapter index + fraction within it) / chapter count, an equal-weight
	 * fraction from 0 to 1. With [10,20,30], 33.3% gives chapter 1, fraction 0.1667·60/20 = 0.5,
	 * so 1.5 / 3 = 0.5. Without usable counts it returns percentage / 100.
	 */
	public static double convertPercentageToPagePositionInBook(int chaptersInBookCount, final int[] amountOfPagesInAllChapters, 
																double percentageInBook) {
		if(amountOfPagesInAllChapters != null && amountOfPagesInAllChapters.length >= chaptersInBookCount) {
			
			double totalPagesInBook = 0;
			for(int chapterPages : amountOfPagesInAllChapters) {
				totalPagesInBook += (double)chapterPages;
			}
			
			percentageInBook = percentageInBook/100;
			double mutablePagePercentageInBook = percentageInBook;
			
			// If the loop consumes every chapter, as at 100%, the index stays at the chapter count
			// and the last chapter's page count divides the leftover, giving about 1.0.
			int currentChapterIndex = chaptersInBookCount;
			double currentChapterPagesCountDouble = 0;
			double currenChapterPagesPercentage = 0;
			for(int chapterIndex = 0; chapterIndex < chaptersInBookCount; chapterIndex++) {
				currentChapterPagesCountDouble = (double)amountOfPagesInAllChapters[chapterIndex];
				currenChapterPagesPercentage = currentChapterPagesCountDouble/totalPagesInBook;
				if(mutablePagePercentageInBook < currenChapterPagesPercentage) {
					currentChapterIndex = chapterIndex;
					break;
				} else {
					mutablePagePercentageInBook -= currenChapterPagesPercentage;
				}
			}
			
			double resultPagePosition = (double)currentChapterIndex;
			resultPagePosition += mutablePagePercentageInBook*totalPagesInBook/currentChapterPagesCountDouble;
			
			
			resultPagePosition = resultPagePosition/(double)chaptersInBookCount;
			
			return resultPagePosition;
			
		} else return percentageInBook/100;
	}	
	
	
	/**
	 * Values are joined with "; ", so [3,5] gives "3; 5"; null or empty gives an empty string.
	 */
	public static String arrayOfIntToString(int[] arrayOfInt) {
		StringBuilder result = new StringBuilder();
		if(arrayOfInt != null) {
			for(int i = 0; i < arrayOfInt.length; i++) {
				
				if(i > 0) result.append("; ");
				result.append(String.valueOf(arrayOfInt[i]));
			}
		}
		return result.toString();		
	}
	
	
	/**
	 * Looks up the app's first signing certificate and takes its SHA-1 digest; a failed lookup or
	 * a missing algorithm is caught.
	 */
	public static void outputSignatureBytes() {
		
		try {
		    PackageInfo info;
		    info = ValnoTraApplication.getAppContext().getPackageManager().getPackageInfo(ValnoTraApplication.getAppContext().getPackageName(), PackageManager.GET_SIGNATURES);
		    byte[] signatureBytes = info.signatures[0].toByteArray();
		    MessageDigest md;
		    md = MessageDigest.getInstance("SHA-1");
		    byte[] sha1 = md.digest(signatureBytes);
		    for(byte b : sha1) {
		    	Object[] value = new Object[1];
		    	value[0] = Byte.valueOf(b);
		    }
		} catch (PackageManager.NameNotFoundException e) {
			String errorString = e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			String errorString = e.getMessage();
		}
	}
	
	/**
	 * The result is truncated, not rounded: 2499999 of 5000000 gives 49. −1 marks a negative
	 * downloaded count or a non-positive total, and overshoot is capped at 100.
	 */
	public static int getRoundedDownloadProgress(int downloadedBytesCount, int totalBytesCount) {		
		if(downloadedBytesCount < 0) return -1;
		if(totalBytesCount <= 0) return -1;
		
		int stateValue = (int)((float)downloadedBytesCount/(float)totalBytesCount*100);
		if(stateValue>100) {
			stateValue = 100;
		}
		return stateValue;
	}	

}
