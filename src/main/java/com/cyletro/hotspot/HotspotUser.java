/*
 * Keeps a user's session on the Java side, while the account, location, preference list and locale
 * list live in the native library loaded by the static block. Requests are built as string-keyed
 * parameter maps, optionally RSA-encrypted and Base64-encoded, and handed to _Operator. Server
 * replies reach the On* methods, which parse JSON into a HotspotAccount and pass it to native
 * SetAccount. A small file in the app's files directory keeps the id and four flags between runs:
 * Login reads it, OnLogin and Logout write it, and Clear deletes it. SetActivity must run before
 * any method that calls GetActivity, because file paths, the application object and the public key
 * file all come from that activity.
 */
package com.cyletro.hotspot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.cyletro.hotspot.locale.HotspotConcierge;
import com.cyletro.hotspot.locale.HotspotLocale;
import com.cyletro.hotspot.map.HotspotMapFragment;
import com.cyletro.hotspot.preference.HotspotHostess;
import com.cyletro.hotspot.preference.HotspotPreference;
import com.cyletro.hotspot.preference.PreferenceAdapter;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotspotUser
{
  static
  {
    // Runs once, when the class is first initialized. Every native method below depends on this
    // library, and a load failure throws UnsatisfiedLinkError at that point.
    System.loadLibrary( "HotspotUser" );
  }

  /**
   * Month and day carry no zero padding, so the seventh of March 1990 formats as 3/7/1990.
   */
  public static final String kStrDateFormat    = "M/d/yyyy";

  /**
   * Session record stored in the app's private files directory: one int id and then four one-byte
   * booleans, 8 bytes in all.
   */
  protected final String kStrHotspotData       = "Hotspot.data";

  protected      Activity _Activity;
  public         HotspotOperator       _Operator;
  public         HotspotHostess        _Hostess;
  public         HotspotConcierge      _Concierge;
  public         HotspotReceptionist   _Receptionist;

  /**
   * Handle returned by the native Create; the helper objects are built only when it is nonzero.
   */
  private int     _Hotspotter;

  /**
   * Sent as DeviceToken when OnLogin registers the device; it starts as an empty string until
   * SetDevice supplies one.
   */
  protected String         _StrDeviceToken;

  protected boolean        _bSignedOut;
  protected boolean        _bGuest;
  protected boolean        _bInterviewed;
  protected boolean        _bRegistered;
  protected boolean        _bRemembered;

  public native int GetId();

  public    native boolean SetAccount(      HotspotAccount Account );
  public    native void    ClearAccount();

  /**
   * The native getters fill and return an object the caller passes in; the public overloads
   * further down supply a freshly allocated one each time.
   */
  protected native HotspotCoordinates GetLocation( HotspotCoordinates coord );
  protected native void               SetLocation( HotspotCoordinates coord );

  protected native HotspotPreference GetPreference( HotspotPreference Preference, int iIndex );
  protected native HotspotPreference FindPreference( HotspotPreference Preference, String StrName );
  public    native HotspotPreference SetPreference( HotspotPreference Preference, int iIndex);
  public    native HotspotPreference AddPreference( HotspotPreference Preference );
  public    native void              RemovePreference( int iIndex );
  public    native int               GetPreferenceIndex(String StrName);
  public    native int               GetPreferenceCount();
  public    native void              SetPreferencesPriority(int[] aiPreferences, int iCount);

  protected native HotspotLocale   GetLocale( HotspotLocale Locale, int iIndex );
  protected native HotspotLocale   FindLocale( HotspotLocale Locale, String StrName );
  protected native HotspotLocale   FindLocaleById( HotspotLocale Locale, int iId );
  public    native HotspotLocale   SetLocale( HotspotLocale Locale, int iIndex );
  public    native HotspotLocale   AddLocale( HotspotLocale Locale );
  public    native void            RemoveLocale( int iIndex );
  public    native int             GetLocaleIndex(int iId);
  public    native int             GetLocaleCount();
  public    native void            SetLocalesPriority(int[] aiLocales, int iCount);

  protected native int Create();
  protected native void Destroy();

  /**
   * Reset runs before the native Create, so the flags hold their defaults even when native
   * creation fails. Exceptions are only printed, so a half-built instance is still returned.
   */
  HotspotUser()
  {
    try
    {
      _StrDeviceToken = "";

      Reset();

      // When this returns 0, _Operator, _Hostess, _Concierge and _Receptionist stay null and
      // _Activity is left unassigned.
      _Hotspotter = Create();
      if ( _Hotspotter != 0 )
      {
        _Activity = null;

        _Operator     = new HotspotOperator();
        _Hostess      = new HotspotHostess();
        _Concierge    = new HotspotConcierge();
        _Receptionist = new HotspotReceptionist();
      }
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }
  }

  /**
   * SetActivity accepts only a MainActivity, so this cast holds once it has been called; before
   * that the method returns null.
   */
  public MainActivity GetActivity()
  { return ( ( MainActivity ) _Activity ); }

  void SetActivity( MainActivity Activity )
  { _Activity = Activity; }

  public HotspotCoordinates GetLocation()
  { return ( GetLocation( new HotspotCoordinates() ) ); }

  public HotspotPreference GetPreference( int iIndex )
  { return ( GetPreference( new HotspotPreference(), iIndex ) ); }

  public HotspotPreference FindPreference( String StrName )
  { return ( FindPreference( new HotspotPreference(), StrName ) ); }

  public HotspotLocale GetLocale( int iIndex )
  { return ( GetLocale( new HotspotLocale(), iIndex ) ); }

  public HotspotLocale FindLocale( String StrName )
  { return ( FindLocale( new HotspotLocale(), StrName ) ); }

  /**
   * An id lookup needs its own native name, FindLocaleById, because the name lookup already takes
   * the shared helper object and a String.
   */
  public HotspotLocale FindLocale( int iId )
  { return ( FindLocaleById( new HotspotLocale(), iId ) ); }

  public boolean IsSignedOut()
  { return ( _bSignedOut ); }

  public boolean IsGuest()
  { return ( _bGuest ); }

  public boolean IsRemembered()
  { return ( _bRemembered ); }

  public void SetRemembered( boolean bRemembered )
  { _bRemembered = bRemembered; }

  public boolean IsInterviewed()
  { return ( _bInterviewed ); }

  public boolean IsRegistered()
  { return ( _bRegistered ); }

  public void SetDevice( String StrToken )
  { _StrDeviceToken = StrToken; }

  /**
   * GetId supplies the current native user id; the other four values pass through unchanged to
   * _Operator.SetMessage.
   */
  public void SetMessage( int iSystemId, int iMsg, boolean bResult, String StrResult )
  {
    Map< String, Object > MessageParams = new HashMap< String, Object >();

    MessageParams.put( "Id", iSystemId );
    MessageParams.put( "UserId", GetId() );
    MessageParams.put( "Msg", iMsg );
    MessageParams.put( "Enable", bResult );
    MessageParams.put( "Value", StrResult );

    _Operator.SetMessage( MessageParams );
  }

  public void OnMessage( JSONObject message )
  {
    try
    {
      String StrMessage = message.getString( "Name" );

      // A missing "Name" key throws JSONException and is printed; an empty name shows no dialog.
      if ( StrMessage.length() > 0 )
      {
        AlertMsg Alert = new AlertMsg( GetActivity() );
        Alert.Show( StrMessage );
      }
    }
    catch ( JSONException j )
    {
      String Str = j.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }
  }

  /**
   * Refuses a nonpositive id, and also refuses when the native side already holds a user (GetId is
   * nonzero). A true result only means the sign-in request was handed to _Operator, not that the
   * server accepted it.
   */
  protected boolean Create( int iId, boolean bSecure )
  {
    boolean bResult = true;

    if ( ( iId <= 0 ) || ( GetId() != 0 ) )
      bResult = false;
    else
    {
      RSAEncryption RSA = ( bSecure ) ? new RSAEncryption( GetActivity().GetPublicKeyFile(), "RSA" ) : null;
      Map< String, Object > UserParams = new HashMap< String, Object >();

      // With bSecure the id is RSA-encrypted with the activity's public key file and
      // Base64-encoded (DEFAULT flags add line breaks); otherwise it is sent as plain decimal, so
      // 42 becomes "42".
      UserParams.put( "UserId", ( bSecure ? Base64.encodeToString( RSA.EncryptInt( iId ), Base64.DEFAULT ) : String.format( "%d", iId ) ) );
      UserParams.put( "SignIn", ( "true" ) );

      _Operator.GetUser( UserParams );
    }

    return ( bResult );
  }

  /**
   * Returns the stored id, or 0 when the file is missing, unreadable or fails to open. Fields are
   * assigned as they are read, so a short file leaves the flags read before the EOFException
   * changed and the rest unchanged.
   */
  protected int CreateFromFile()
  {
    int iId = 0;

    try
    {
      File File = new File( GetActivity().getFilesDir(), kStrHotspotData );
      if ( File.exists() )
      {
        // Tries to grant read permission before testing canRead, so a file that has lost its
        // permission bits can still be read.
        File.setReadable( true );
        if ( File.canRead() )
        {
          RandomAccessFile RAFile = new RandomAccessFile( File, "rw" );

          // The read order must match the write order in WriteToFile exactly. _bGuest is not part
          // of the record.
          iId             = RAFile.readInt();
          _bSignedOut     = RAFile.readBoolean();
          _bInterviewed   = RAFile.readBoolean();
          _bRegistered    = RAFile.readBoolean();
          _bRemembered    = RAFile.readBoolean();

          RAFile.close();
        }
      }
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }

    return ( iId );
  }

  /**
   * Any exception while opening, truncating or writing is printed and turns the result to false.
   */
  protected boolean WriteToFile()
  {
    boolean bResult = true;

    try
    {
      File File = new File( GetActivity().getFilesDir(), kStrHotspotData );

      File.setWritable( true );

      RandomAccessFile RAFile = new RandomAccessFile( File, "rw" );

      // Without this truncation, a longer earlier file would leave stale trailing bytes after the
      // new 8-byte record.
      RAFile.setLength( 0 ); // Consider the size as zero
      {
        int iId = GetId();
        RAFile.writeInt( iId );
        RAFile.writeBoolean( _bSignedOut );
        RAFile.writeBoolean( _bInterviewed );
        RAFile.writeBoolean( _bRegistered );
        RAFile.writeBoolean( _bRemembered );
      }
      RAFile.close();
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );

      bResult = false;
    }

    return ( bResult );
  }

  protected boolean DeleteFromFile()
  {
    try
    {
      File File = new File( GetActivity().getFilesDir(), kStrHotspotData );

      // Returns true only when the file existed and the delete succeeded. A missing file gives
      // false.
      if ( File.exists() && File.delete() )
        return ( true );
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }

    return ( false );
  }

  protected void Reset()
  {
    // The defaults are signed out, guest and remembered, but not registered or interviewed.
    _bSignedOut   = _bGuest = true;
    _bRegistered  = false;
    _bRemembered  = true;
    _bInterviewed = false;
  }

  /**
   * Only the in-memory flags and the session file are reset; the native account is left as it is.
   */
  public void Clear()
  {
    Reset();
    DeleteFromFile();
  }

  /**
   * For example "a@b" passes, while "a b@c", "ab" and "" fail; null is rejected before length is
   * called.
   */
  public boolean IsEmail( String StrEmail )
  { return ( ( StrEmail != null ) && ( StrEmail.length() != 0 ) && StrEmail.contains( "@" ) && !StrEmail.contains( " " ) ); }

  public void OnUserSettings( String StrEmail, int iAge, boolean bGender, int iStatus )
  {
    HotspotApp MyApp = ( HotspotApp ) GetActivity().getApplication();
    MyApp.SetEmail( StrEmail );
    MyApp.SetAge( iAge );
    MyApp.SetGender( bGender );
    // The numeric status flags are turned into their display string by PreferenceAdapter before
    // the application stores them.
    MyApp.SetStatus( PreferenceAdapter.GetStatusString( iStatus ) );
  }

  public void CreateGuest()
  { _Operator.CreateGuest(); }

  /**
   * Returns false for null data, a nonpositive Id or any missing key. Otherwise it returns the
   * result of native SetAccount. A guest has no email, so an empty one is stored.
   */
  public boolean OnCreateGuest( JSONObject data )
  {
    if ( data != null )
    {
      try
      {
        HotspotAccount Account = new HotspotAccount();

        Account.iId = data.getInt( "Id" );
        if ( Account.iId > 0 )
        {
          Account.iAge = data.getInt( "Age" );
          Account.bGender = data.getBoolean( "Gender" );
          Account.iFlags = data.getInt( "Flags" );
          // Narrowing to float keeps about 7 significant digits; near 37 degrees the step between
          // floats is 2^-18, roughly 3.8e-6 degrees.
          Account.fLatitude = ( float ) data.getDouble( "Lat" );
          Account.fLongitude = ( float ) data.getDouble( "Lng" );

          OnUserSettings( "", Account.iAge, Account.bGender, Account.iFlags );
          return ( SetAccount( Account ) );
        }
      }
      catch ( JSONException j )
      {
        String Str = j.getMessage();
        System.out.println( ( Str != null ) ? Str : "" );
      }
      catch ( Exception e )
      {
        String Str = e.getMessage();
        System.out.println( ( Str != null ) ? Str : "" );
      }
    }

    return ( false );
  }

  /**
   * Any exception, including a failure while encrypting, is printed and stops the request before
   * it is sent.
   */
  public void CreateUser( String StrEmail, String StrPwd, boolean bSecure )
  {
    try
    {
      RSAEncryption RSA = ( bSecure ) ? new RSAEncryption( GetActivity().GetPublicKeyFile(), "RSA" ) : null;
      Map< String, Object > UserParams = new HashMap< String, Object >();

      {
        String StrEmailEx = bSecure ? Base64.encodeToString( RSA.EncryptString( StrEmail ), Base64.DEFAULT ) : StrEmail;
        String StrPwdEx   = bSecure ? Base64.encodeToString( RSA.EncryptString( StrPwd ), Base64.DEFAULT ) : StrPwd;

        UserParams.put( "Email", StrEmailEx );
        UserParams.put( "Pwd", StrPwdEx );

        _Operator.CreateUser( UserParams );
      }
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }
  }

  /**
   * The registered and non-guest flags are set as soon as a positive Id is seen. If a later key is
   * missing they stay set while the method returns false.
   */
  public boolean OnCreateUser( JSONObject data )
  {
    boolean bResult = false;

    if ( data != null )
    {
      try
      {
        HotspotAccount Account = new HotspotAccount();

        // Assigns the parsed Id and tests it in one step; Id 0 or a negative Id skips the whole
        // block.
        if ( ( Account.iId = data.getInt( "Id" ) ) > 0 )
        {
          _bRegistered = true;
          _bGuest = false;
          Account.iAge = data.getInt( "Age" );
          Account.bGender = data.getBoolean( "Gender" );
          Account.StrFirstName = data.getString( "FirstName" );
          Account.StrLastName = data.getString( "LastName" );
          Account.StrUserName = data.getString( "UserName" );
          Account.StrEmail = data.getString( "Email" );
          Account.iFlags = data.getInt( "Flags" );
          Account.fLatitude = ( float ) data.getDouble( "Lat" );
          Account.fLongitude = ( float ) data.getDouble( "Lng" );

          OnUserSettings( Account.StrEmail, Account.iAge, Account.bGender, Account.iFlags );
          bResult = SetAccount( Account );
        }
      }
      catch ( JSONException j )
      {
        String Str = j.getMessage();
        System.out.println( ( Str != null ) ? Str : "" );
      }
      catch ( Exception e )
      {
        String Str = e.getMessage();
        System.out.println( ( Str != null ) ? Str : "" );
      }
    }

    return ( bResult );
  }

  public void CreateUserInfo( String StrDate, boolean bGender, int iStatusCode )
  {
    Map< String, Object > UserParams = new HashMap< String, Object >();

    UserParams.put( "UserId", GetId() );
    UserParams.put( "BirthDate", StrDate );
    // Gender goes to the server as the text "true" or "false", while Flags is sent as an Integer.
    UserParams.put( "Gender", ( bGender ) ? "true" : "false" );
    UserParams.put( "Flags", iStatusCode );

    _Operator.CreateUserInfo( UserParams );
  }

  public void SetUser( String StrEmail, String StrPwd, String StrCode, boolean bSecure )
  {
    try
    {
      RSAEncryption RSA = ( bSecure ) ? new RSAEncryption( GetActivity().GetPublicKeyFile(), "RSA" ) : null;
      Map< String, Object > UserParams = new HashMap< String, Object >();

      {
        String StrEmailEx = bSecure ? Base64.encodeToString( RSA.EncryptString( StrEmail ), Base64.DEFAULT ) : StrEmail;
        String StrPwdEx   = bSecure ? Base64.encodeToString( RSA.EncryptString( StrPwd ), Base64.DEFAULT ) : StrPwd;
        // The code is optional: null or empty becomes "", and it is not encrypted even when
        // bSecure is set.
        String StrCodeEx  = ( ( StrCode != null )&& ( StrCode.length() > 0 ) ) ? ( bSecure ? Base64.encodeToString( RSA.EncryptString( StrCode ), Base64.DEFAULT ) : StrCode ) : "";

        UserParams.put( "Email", StrEmailEx );
        UserParams.put( "Pwd", StrPwdEx );
        UserParams.put( "Code", StrCodeEx );

        _Operator.SetUser( UserParams );
      }
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }
  }

  /**
   * _bGuest is set before either branch, so it changes even when a guest sign-in is refused. On
   * the non-guest path _bRegistered is set before OnCreateUser parses anything.
   */
  public boolean OnUser( JSONObject data, boolean bGuest )
  {
    MainActivity Activity  = GetActivity();
    HotspotApp   MyApp     = ( HotspotApp ) Activity.getApplication();
    boolean bResult = false;

    _bGuest = bGuest;

    if ( bGuest )
    {
      if ( !MyApp._System.bGuestSignIn )
      {
        AlertMsg alert = new AlertMsg( Activity );
        alert.Show( Activity.getString( R.string.StrErrorGuestSignIn ) );
      }
      else
        bResult = OnCreateGuest( data );
    }
    else
    {
      // Outside a reset, the user counts as interviewed from now on. When the application is in
      // reset state, only its reset flag is cleared and _bInterviewed stays as it was.
      if ( !MyApp.IsReset() )
      { if ( !_bInterviewed ) _bInterviewed = true; }
      else
        MyApp.ClearReset();

      _bRegistered = true;
      bResult = OnCreateUser( data );
    }

    return ( bResult );
  }

  /**
   * Returns true only when the reply's Id matches the current user, who is then no longer a guest.
   * A different Id hands that account's email to the receptionist with false.
   */
  public boolean OnUserEmail( JSONObject user )
  {
    try
    {
      if ( user.getInt( "Id" ) == GetId() )
      {
        _bGuest = false;
        _Receptionist.OnUpgraded( null, true );
        return ( true );
      }
      else
      {
        String StrEmail = user.getString( "Email" );

        _Receptionist.OnUpgraded( StrEmail, false );
      }
    }
    catch ( JSONException j )
    {
      String Str = j.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }

    return ( false );
  }

  /**
   * There is no exception handler here, unlike CreateUser and SetUser, so anything thrown while
   * encrypting reaches the caller.
   */
  public void SetUserEmail( String StrEmail, String StrPwd, boolean bSecure )
  {
    RSAEncryption RSA = ( bSecure ) ? new RSAEncryption( GetActivity().GetPublicKeyFile(), "RSA" ) : null;
    Map< String, Object > UserParams = new HashMap< String, Object >();

    {
      String StrId = ( bSecure ) ? Base64.encodeToString( RSA.EncryptInt( GetId() ), Base64.DEFAULT ) : String.format( "%d", GetId() );
      String StrEmailEx = ( bSecure ) ? Base64.encodeToString( RSA.EncryptString( StrEmail ), Base64.DEFAULT ) : StrEmail;
      String StrPwdEx   = ( bSecure ) ? Base64.encodeToString( RSA.EncryptString( StrPwd ), Base64.DEFAULT ) : StrPwd;

      UserParams.put( "UserId", StrId );
      UserParams.put( "Email", StrEmailEx );
      UserParams.put( "Pwd", StrPwdEx );

      _Operator.SetUserEmail( UserParams );
    }
  }

  public void OnSetUserCode( JSONObject data )
  {
    try
    {
      MainActivity Activity = GetActivity();
      // The "Value" field holds the email address that the reset code was sent to; a missing key
      // throws and is printed, so no dialog appears.
      String       StrEmail = data.getString( "Value" );

      // The dialog is attached to the login screen, while the message text is read from the main
      // activity's resources.
      AlertMsg alert = new AlertMsg( LoginActivity._Context );
      if ( ( StrEmail != null ) && ( StrEmail.length() > 0 ) )
        alert.Show( String.format( Activity.getString( R.string.StrStatusPwdForgotSet ), StrEmail ) );
      else
        alert.Show( Activity.getString( R.string.StrErrorPwdForgotSet ) );
    }
    catch ( JSONException j )
    {
      String Str = j.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }
    catch ( Exception e )
    {
      String Str = e.getMessage();
      System.out.println( ( Str != null ) ? Str : "" );
    }
  }

  public void SetUserCode( String StrEmail, boolean bSecure )
  {
    RSAEncryption RSA = ( bSecure ) ? new RSAEncryption( GetActivity().GetPublicKeyFile(), "RSA" ) : null;
    Map< String, Object > UserParams = new HashMap< String, Object >();

    {
      // The parameter is overwritten with its encrypted form when bSecure is set.
      StrEmail = bSecure ? Base64.encodeToString( RSA.EncryptString( StrEmail ), Base64.DEFAULT ) : StrEmail;

      UserParams.put( "Email", StrEmail );

      _Operator.SetUserCode( UserParams );
    }
  }

  public void SetUserLocation( HotspotCoordinates Coord )
  {
    // A null coordinate means no location is available. A dialog is shown on the login screen when
    // signed out and on the main activity otherwise.
    if ( Coord == null )
    {
      // Declared final so that both anonymous listeners can capture it.
      final Activity  Activity = IsSignedOut() ? ( Activity )LoginActivity._Context : GetActivity();
      AlertMsg Alert = new AlertMsg( Activity );

      Alert.setPositiveButton( "OK", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick( DialogInterface dialog, int which )
          {
            dialog.dismiss();

            Activity.startActivity( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
            // IsSignedOut is checked when the button is clicked, not when the dialog is built, so
            // a sign-in finished in between leads to a logout.
            if ( !IsSignedOut() ) Logout();
          }
        } );

      Alert.setNegativeButton( "Later", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
          dialog.dismiss();
          if ( !IsSignedOut() ) Logout();
        }
      } );

      Alert.Show( Activity.getString( R.string.StrErrorLocation ) );
    }
    else
    {
      Map< String, Object > UserParams = new HashMap< String, Object >();

      {
        UserParams.put( "UserId", GetId() );
        UserParams.put( "Lat", Coord.fLatitude );
        UserParams.put( "Lng", Coord.fLongitude );

        _Operator.SetUserLocation( UserParams );
        // The server is told first, then the native side stores the same coordinates.
        SetLocation( Coord );
      }
    }
  }

  /**
   * When bInterviewed is set, the open interview screen saves and closes first. A user who is
   * still not interviewed is sent to the interview and stays signed out, with a true result.
   * Otherwise sign-in completes only if the location service starts. If it does not, the location
   * dialog is shown and the result is false.
   */
  public boolean OnLogin( boolean bInterviewed )
  {
    boolean       bResult     = true;
    MainActivity  Activity    = GetActivity();
    HotspotApp    MyApp       = ( HotspotApp ) Activity.getApplication();

    if ( bInterviewed )
    {
      InterviewActivity Interview = ( InterviewActivity )InterviewActivity._Context;

      Interview.Save();
      Interview.finish();

      _bInterviewed = true;
    }
    if ( !_bInterviewed )
      StartInterview();
    else
    {
      if ( !( bResult = MyApp.StartLocationService() ) )
        SetUserLocation( null );
      else
      {
        // The flag is cleared before the login screen closes and the device token is sent, so the
        // WriteToFile call below stores the signed-in state.
        _bSignedOut = false;

        ( ( LoginActivity ) LoginActivity._Context ).finish();

        Map< String, Object > UserParams = new HashMap< String, Object >();

        {
          UserParams.put( "UserId", GetId() );
          UserParams.put( "DeviceToken", _StrDeviceToken );

          _Operator.SetUserDevice( UserParams );
        }

        MyApp.GetSystem( true );
      }
    }

    // Written on every path, so an interview finished just now is kept even when the location
    // service fails. A failed write also turns the result to false.
    if ( !WriteToFile() ) bResult = false;

    MyApp.StopMsg();

    return ( bResult );
  }

  /**
   * The session file is read first, so the flags match the last stored session. At startup nothing
   * happens unless _bRemembered is set. For example, at startup with stored id 17, signed in and
   * remembered, this calls Create(17, true) and returns true if the native side holds no user yet.
   */
  public boolean Login( boolean bStartup, boolean bGuest )
  {
    boolean bResult = false;
    MainActivity Activity  = GetActivity();
    HotspotApp   MyApp     = ( HotspotApp ) Activity.getApplication();
    int          iId = CreateFromFile();

    if ( !bStartup || _bRemembered )
    {
      if ( bGuest && !MyApp._System.bGuestSignIn )
      {
        AlertMsg alert = new AlertMsg( Activity );
        alert.Show( Activity.getString( R.string.StrErrorGuestSignIn ) );
      }
      else
        if ( iId > 0 )
        {
          _bGuest = bGuest;
          // A session stored as signed out is not resumed at startup; only the message is stopped
          // and false is returned.
          if ( bStartup && _bSignedOut )
            MyApp.StopMsg();
          else
          {
            // The user counts as signed out until OnLogin completes, and the stored id is always
            // sent encrypted.
            _bSignedOut = true;
            bResult = Create( iId, true );
          }
        }
    }

    return( bResult );
  }

  /**
   * The flags change and the native account is cleared before writing, so the file records the
   * signed-out state with whatever GetId then returns. The map, the login screen and the location
   * service are handled only when that write succeeds.
   */
  public void Logout()
  {
    _bSignedOut = true;
    _bInterviewed = false;

    ClearAccount();

    if ( WriteToFile() )
    {
      MainActivity Activity = GetActivity();
      HotspotApp MyApp = ( HotspotApp ) Activity.getApplication();
      HotspotMapFragment MapFragment = ( HotspotMapFragment ) Activity.GetTab( HotspotFragmentPager.Type.Map.ordinal() );

      MapFragment.Reset();
      Activity.Login();
      MyApp.StopLocationService();
    }
  }

  protected void StartInterview()
  {
    // Started from the login screen's context, which LoginActivity keeps in a static field.
    LoginActivity Login = ( LoginActivity )LoginActivity._Context;
    Login.startActivity( new Intent( Login, InterviewActivity.class ) );
  }

  public void CancelInterview()
  { return; }
}
