/*
 * Gives typed, named access to one SharedPreferences file that holds account identity, access
 * tokens, sharing and notification flags, store filter values, time values and reader display
 * settings. Reads go through the outer class: each method builds a field bound to a fixed key and
 * a default, and get() on that field reads the stored value. Writes go through edit(), whose
 * editor methods return field editors keyed by the same strings; their put calls chain back to the
 * editor, and the changes take effect once apply() is called on it. Reader and editor methods are
 * paired only by key string, so the two methods for one setting must keep identical keys and the
 * same value type.
 */
package com.valnotra.android.reader;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class ValnotraPrefs_
  extends SharedPreferencesHelper
{
  /**
   * Opens the preferences file named "ValnotraPrefs" with mode 0, which is Context.MODE_PRIVATE,
   * so only this app can read it. Every instance built from any of the app's Contexts works on the
   * same underlying file.
   */
  public ValnotraPrefs_(Context context)
  {
    super(context.getSharedPreferences("ValnotraPrefs", 0));
  }
  
  /**
   * Batches writes. Each method returns a typed field editor for one key, and put on that editor
   * returns this editor so several settings can be chained. Nothing is persisted until apply() is
   * called on the editor.
   */
  public static final class ValnotraPrefsEditor_
    extends EditorHelper<ValnotraPrefsEditor_>
  {
    /**
     * Package-private, so code outside this package gets an editor only through edit(), which
     * passes in the same SharedPreferences the readers use.
     */
    ValnotraPrefsEditor_(SharedPreferences sharedPreferences)
    {
      super(sharedPreferences);
    }
    
    /**
     * Each key string here must match its reader method exactly. A different spelling would write
     * a key that no reader looks up, and the reader would keep returning its default.
     */
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> areBooksPublic()
    {
      return booleanField("areBooksPublic");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> areBooksShareable()
    {
      return booleanField("areBooksShareable");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> areBookmarksSentToBranch()
    {
      return booleanField("areBookmarksSentToBranch");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> areHighlightsSentToBranch()
    {
      return booleanField("areHighlightsSentToBranch");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> areNotificationsSentToSocial()
    {
      return booleanField("areNotificationsSentToSocial");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> areStatisticsSentToBranch()
    {
      return booleanField("areStatisticsSentToBranch");
    }
    
    /**
     * No increment operation exists here. Counting means reading appUpdateChecksCounter().get(),
     * adding one and writing the result back through this field before apply().
     */
    public final IntPrefEditorField<ValnotraPrefsEditor_> appUpdateChecksCounter()
    {
      return intField("appUpdateChecksCounter");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> bookKeysOptimized()
    {
      return booleanField("bookKeysOptimized");
    }
    
    /**
     * String editors store the value as given. Storing an empty string leaves get() returning the
     * same thing as the reader's "" default.
     */
    public final StringPrefEditorField<ValnotraPrefsEditor_> valnotraAccessToken()
    {
      return stringField("valnotraAccessToken");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> currentUserData()
    {
      return stringField("currentUserData");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> currentUserEmail()
    {
      return stringField("currentUserEmail");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> currentUserFullName()
    {
      return stringField("currentUserFullName");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> currentUserId()
    {
      return stringField("currentUserId");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> currentUserName()
    {
      return stringField("currentUserName");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> generalGuideIsShown()
    {
      return booleanField("generalGuideIsShown");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> firstInstalledVersion()
    {
      return stringField("firstInstalledVersion");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> facebookAccessToken()
    {
      return stringField("facebookAccessToken");
    }
    
    public final IntPrefEditorField<ValnotraPrefsEditor_> storePaidFilterValue()
    {
      return intField("storePaidFilterValue");
    }
    
    public final IntPrefEditorField<ValnotraPrefsEditor_> storeLanguageFilterValue()
    {
      return intField("storeLanguageFilterValue");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> kindleEmailAddress()
    {
      return stringField("kindleEmailAddress");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> keyAES()
    {
      return stringField("keyAES");
    }
    
    /**
     * The three long fields are only stored and read in this file; how their values relate to each
     * other is set by the code that writes them.
     */
    public final LongPrefEditorField<ValnotraPrefsEditor_> elapsedAfterReboot()
    {
      return longField("elapsedAfterReboot");
    }
    
    public final LongPrefEditorField<ValnotraPrefsEditor_> systemTimeStamp()
    {
      return longField("systemTimeStamp");
    }
    
    public final LongPrefEditorField<ValnotraPrefsEditor_> systemTimeShift()
    {
      return longField("systemTimeShift");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> readerTextStyle()
    {
      return stringField("readerTextStyle");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> readerScheme()
    {
      return stringField("readerScheme");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> readerGuideIsShown()
    {
      return booleanField("readerGuideIsShown");
    }
    
    /**
     * Must be written with an int value, because the reader uses intField for the same key and
     * reading a different stored type would fail.
     */
    public final IntPrefEditorField<ValnotraPrefsEditor_> readerTextSize()
    {
      return intField("readerTextSize");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> readerTextJustification()
    {
      return stringField("readerTextJustification");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> sendToKindleSenderEmail()
    {
      return stringField("sendToKindleSenderEmail");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> isBorrowNotificationSentToBranch()
    {
      return booleanField("isBorrowNotificationSentToBranch");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> isConnectedToTwitter()
    {
      return booleanField("isConnectedToTwitter");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> isConnectedToFacebook()
    {
      return booleanField("isConnectedToFacebook");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> isLendNotificationSentToBranch()
    {
      return booleanField("isLendNotificationSentToBranch");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> isMyTakeSentToBranch()
    {
      return booleanField("isMyTakeSentToBranch");
    }
    
    public final BooleanPrefEditorField<ValnotraPrefsEditor_> isSharedAccount()
    {
      return booleanField("isSharedAccount");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> twitterAccessToken()
    {
      return stringField("twitterAccessToken");
    }
    
    public final StringPrefEditorField<ValnotraPrefsEditor_> twitterAccessTokenSecret()
    {
      return stringField("twitterAccessTokenSecret");
    }
  }
  
  /**
   * Each reader call builds a new field object bound to a key and a default. On a fresh install,
   * areBooksPublic().get() returns false because the key is absent.
   */
  public final BooleanPrefField areBooksPublic()
  {
    return booleanField("areBooksPublic", false);
  }
  
  public final BooleanPrefField areBooksShareable()
  {
    return booleanField("areBooksShareable", false);
  }
  
  public final BooleanPrefField areBookmarksSentToBranch()
  {
    return booleanField("areBookmarksSentToBranch", false);
  }
  
  public final BooleanPrefField areHighlightsSentToBranch()
  {
    return booleanField("areHighlightsSentToBranch", false);
  }
  
  public final BooleanPrefField areNotificationsSentToSocial()
  {
    return booleanField("areNotificationsSentToSocial", false);
  }
  
  public final BooleanPrefField areStatisticsSentToBranch()
  {
    return booleanField("areStatisticsSentToBranch", false);
  }
  
  /**
   * Returns 0 until a value is written, so a stored 0 and a missing key read the same. exists() on
   * the field tells them apart.
   */
  public final IntPrefField appUpdateChecksCounter()
  {
    return intField("appUpdateChecksCounter", 0);
  }
  
  public final BooleanPrefField bookKeysOptimized()
  {
    return booleanField("bookKeysOptimized", false);
  }
  
  /**
   * Defaults to "", so get() gives the same result for a missing key and a stored empty string.
   * Code that must know whether a token was ever saved should call exists().
   */
  public final StringPrefField valnotraAccessToken()
  {
    return stringField("valnotraAccessToken", "");
  }
  
  public final StringPrefField currentUserData()
  {
    return stringField("currentUserData", "");
  }
  
  public final StringPrefField currentUserEmail()
  {
    return stringField("currentUserEmail", "");
  }
  
  public final StringPrefField currentUserFullName()
  {
    return stringField("currentUserFullName", "");
  }
  
  public final StringPrefField currentUserId()
  {
    return stringField("currentUserId", "");
  }
  
  public final StringPrefField currentUserName()
  {
    return stringField("currentUserName", "");
  }
  
  /**
   * Returns a new editor on every call. Two editors from separate calls are separate batches, and
   * each needs its own apply().
   */
  public final ValnotraPrefsEditor_ edit()
  {
    return new ValnotraPrefsEditor_(getSharedPreferences());
  }
  
  public final BooleanPrefField generalGuideIsShown()
  {
    return booleanField("generalGuideIsShown", false);
  }
  
  public final StringPrefField firstInstalledVersion()
  {
    return stringField("firstInstalledVersion", "");
  }
  
  public final StringPrefField facebookAccessToken()
  {
    return stringField("facebookAccessToken", "");
  }
  
  public final IntPrefField storePaidFilterValue()
  {
    return intField("storePaidFilterValue", 0);
  }
  
  public final IntPrefField storeLanguageFilterValue()
  {
    return intField("storeLanguageFilterValue", 0);
  }
  
  public final StringPrefField kindleEmailAddress()
  {
    return stringField("kindleEmailAddress", "");
  }
  
  public final StringPrefField keyAES()
  {
    return stringField("keyAES", "");
  }
  
  /**
   * Like the other long fields, defaults to 0L when nothing has been stored.
   */
  public final LongPrefField elapsedAfterReboot()
  {
    return longField("elapsedAfterReboot", 0L);
  }
  
  public final LongPrefField systemTimeStamp()
  {
    return longField("systemTimeStamp", 0L);
  }
  
  public final LongPrefField systemTimeShift()
  {
    return longField("systemTimeShift", 0L);
  }
  
  /**
   * Unlike most string fields here, the default is not empty: "COMMON" is returned until a value
   * is written.
   */
  public final StringPrefField readerTextStyle()
  {
    return stringField("readerTextStyle", "COMMON");
  }
  
  public final StringPrefField readerScheme()
  {
    // Defaults to "WHITE" when the key is absent.
    return stringField("readerScheme", "WHITE");
  }
  
  public final BooleanPrefField readerGuideIsShown()
  {
    return booleanField("readerGuideIsShown", false);
  }
  
  /**
   * Defaults to 0, so get() cannot tell a saved size of 0 from an unset size without calling
   * exists().
   */
  public final IntPrefField readerTextSize()
  {
    return intField("readerTextSize", 0);
  }
  
  /**
   * Defaults to "BOTH" until a value is stored.
   */
  public final StringPrefField readerTextJustification()
  {
    return stringField("readerTextJustification", "BOTH");
  }
  
  public final StringPrefField sendToKindleSenderEmail()
  {
    return stringField("sendToKindleSenderEmail", "");
  }
  
  public final BooleanPrefField isBorrowNotificationSentToBranch()
  {
    return booleanField("isBorrowNotificationSentToBranch", false);
  }
  
  public final BooleanPrefField isConnectedToTwitter()
  {
    return booleanField("isConnectedToTwitter", false);
  }
  
  public final BooleanPrefField isConnectedToFacebook()
  {
    return booleanField("isConnectedToFacebook", false);
  }
  
  public final BooleanPrefField isLendNotificationSentToBranch()
  {
    return booleanField("isLendNotificationSentToBranch", false);
  }
  
  public final BooleanPrefField isMyTakeSentToBranch()
  {
    return booleanField("isMyTakeSentToBranch", false);
  }
  
  /**
   * Defaults to false. Like every boolean here, it needs an explicit put(true) followed by apply()
   * to change.
   */
  public final BooleanPrefField isSharedAccount()
  {
    return booleanField("isSharedAccount", false);
  }
  
  public final StringPrefField twitterAccessToken()
  {
    return stringField("twitterAccessToken", "");
  }
  
  /**
   * Pairs with twitterAccessToken. The two are separate keys, so writing one does not clear or
   * update the other.
   */
  public final StringPrefField twitterAccessTokenSecret()
  {
    return stringField("twitterAccessTokenSecret", "");
  }
}
