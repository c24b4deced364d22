// Stand-in for the app's web service (SystemService, UserService and LocaleService under
// /Services/1.0/): the JDK's HTTP server, org.json, everything kept in memory.
package hotspotserver;

import com.cyletro.hotspot.HotspotMessage.Type;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotspotServer
{
    public JSONObject _Settings;
    public JSONArray _Places;
    public final Map<Integer, JSONObject> _Users = new TreeMap<>(), _Preferences = new TreeMap<>(), _UserLocales = new TreeMap<>(), _Reviews = new TreeMap<>();
    public final Set<String> _Likes = new HashSet<>();
    public final List<JSONObject> _Mail = Collections.synchronizedList(new ArrayList<>());

    protected final Map<Integer, String[]> _Chunks = new HashMap<>();
    protected final Map<Integer, byte[]> _Images = new HashMap<>();
    protected final String _StrDir = System.getProperty("hotspot.server.dir", "stubs/hotspotserver");
    protected final Random _Random = new Random();
    protected final PrivateKey _Key;
    protected final byte[] _LocaleImage;
    protected final HttpServer _Server;
    protected int _iId = 0;

    public static void main(String[] args) throws Exception
    {
        HotspotServer Server = new HotspotServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        Server.start();
        System.out.println("Hotspot stand-in service at " + Server.GetRoot());
    }

    // Port 0 takes a free port.
    public HotspotServer(int iPort) throws Exception
    {
        _Settings = new JSONObject(new String(Read("settings.json"), StandardCharsets.UTF_8));
        _Places = new JSONArray(new String(Read("places.json"), StandardCharsets.UTF_8));
        _Key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Read("hotspotprivate.der")));
        _LocaleImage = Read("locale.png");
        _Server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
        _Server.createContext("/", this::OnRequest);
    }

    public void start() { _Server.start(); }

    public void stop() { _Server.stop(0); }

    public String GetHost() { return "http://127.0.0.1:" + _Server.getAddress().getPort() + "/"; }

    // The value for the app's hotspot.service property.
    public String GetRoot() { return GetHost() + "Services/1.0/"; }

    protected byte[] Read(String StrName) throws IOException
    {
        return Files.readAllBytes(Path.of(_StrDir, StrName));
    }

    protected synchronized void OnRequest(HttpExchange Exchange) throws IOException
    {
        String StrPath = Exchange.getRequestURI().getPath();
        String StrName = StrPath.substring(StrPath.lastIndexOf('/') + 1);
        String StrType = "application/json; charset=utf-8";
        byte[] Bytes = null;

        try
        {
            if (StrPath.startsWith("/Images/"))
            {
                // Not an image/* type: the JDK's URLConnection.getContent would then give an
                // ImageProducer where the app expects an InputStream.
                StrType = "application/octet-stream";
                int iId = Integer.parseInt(StrName.replaceAll("\\..*", ""));
                Bytes = StrPath.startsWith("/Images/Reviews/") ? _Images.get(iId) : (FindLocale(iId) != null ? _LocaleImage : null);
            }
            else if (StrPath.matches("/Services/1\\.0/(System|User|Locale)Service\\.asmx/\\w+"))
            {
                String StrBody = new String(Exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Type Msg = Type.valueOf(StrName);
                JSONObject Reply;

                try
                {
                    Reply = OnData(Msg, new JSONObject(StrBody.isBlank() ? "{}" : StrBody));
                }
                catch (Exception e)
                {
                    System.out.println(StrName + ": " + e);
                    Reply = new JSONObject().put("Msg", Type.Error.ordinal()).put("Value", String.valueOf(e));
                }
                Bytes = new JSONObject().put("d", Reply).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        catch (Exception e)
        {
            System.out.println(StrPath + ": " + e);
        }

        Exchange.getResponseHeaders().set("Content-Type", StrType);
        Exchange.sendResponseHeaders(Bytes == null ? 404 : 200, Bytes == null ? -1 : Bytes.length);
        if (Bytes != null) Exchange.getResponseBody().write(Bytes);
        Exchange.close();
    }

    protected JSONObject OnData(Type Msg, JSONObject Data) throws Exception
    {
        int iUserId = Id(Data.optString("UserId")), iId = Data.optInt("Id");
        JSONObject User = _Users.get(iUserId), Reply = new JSONObject(), Item;
        JSONArray Items = new JSONArray();
        String StrEmail = Dec(Data.optString("Email")), StrValue = Data.isNull("Value") ? "" : Dec(Data.optString("Value"));

        switch (Msg)
        {
        // SystemService
        case GetSystem:
            Reply = Copy(_Settings);
            break;
        case SetMessage:
            int iMsg = Data.getInt("Msg");
            if (User != null) User.put("Msg" + iMsg, new JSONObject().put("Enable", Data.optBoolean("Enable")).put("Value", StrValue));
            Reply.put("Name", String.format(_Settings.optString("Msg" + iMsg + "Reply"), StrValue));
            break;

        // UserService: accounts
        case CreateGuest:
            Reply = Public(NewUser("", ""));
            break;
        case CreateUser:
            Reply = FindUser(StrEmail) == null ? Public(NewUser(StrEmail, Dec(Data.optString("Pwd")))) : Reply.put("Id", 0);
            break;
        case GetUser:
            if (User == null) Reply.put("Id", 0);
            else
            {
                Reply = Public(User);
                if (User.getBoolean("Guest")) Msg = Type.GetGuest;
            }
            break;
        case SetUser:
            // Sign-in by email and password, or a password reset by the mailed code.
            Item = FindUser(StrEmail);
            String StrPwd = Dec(Data.optString("Pwd")), StrCode = Dec(Data.optString("Code"));
            if (Item != null && (StrCode.isEmpty() ? Item.getString("Pwd").equals(StrPwd) : StrCode.equals(Item.optString("Code"))))
            {
                if (StrCode.isEmpty())
                {
                    Reply = Public(Item);
                    Msg = Type.GetUser;
                }
                else Reply.put("Id", Item.put("Pwd", StrPwd).put("Code", "").getInt("Id"));
            }
            else Reply.put("Id", 0);
            break;
        case SetUserCode:
            Item = FindUser(StrEmail);
            if (Item != null)
            {
                Item.put("Code", Code());
                Mail(StrEmail, "Password reset", "Your password reset code is " + Item.getString("Code") + ".");
            }
            Reply.put("Value", Item == null ? "" : StrEmail);
            break;
        case CreateUserInfo:
            if (User != null)
            {
                LocalDate Birth = LocalDate.parse(Data.getString("BirthDate"), DateTimeFormatter.ofPattern("M/d/yyyy"));
                // Whole days over 365, as the interview counts them.
                User.put("BirthDate", Data.getString("BirthDate")).put("Age", (int)(ChronoUnit.DAYS.between(Birth, LocalDate.now()) / 365))
                    .put("Gender", Data.getBoolean("Gender")).put("Flags", Data.getInt("Flags"));
            }
            Reply.put("Id", User == null ? 0 : iUserId);
            break;
        case SetUserEmail:
            // A guest registers.
            Item = FindUser(StrEmail);
            if (User == null || !IsEmail(StrEmail) || (Item != null && Item != User)) Reply.put("Id", 0).put("Email", StrEmail);
            else Reply.put("Id", User.put("Email", StrEmail).put("Pwd", Dec(Data.optString("Pwd"))).put("Guest", false).put("UserName", StrEmail.replaceAll("@.*", "")).getInt("Id"));
            break;
        case SetUserDevice:
            if (User != null) User.put("DeviceToken", Data.optString("DeviceToken"));
            Reply.put("Id", iUserId);
            break;
        case SetUserLocation:
            if (User != null) User.put("Lat", Data.getDouble("Lat")).put("Lng", Data.getDouble("Lng"));
            Reply.put("Id", iUserId);
            break;

        // UserService: preferences and the users they find
        case GetGuestsNearbyByPreference:
        case GetGuestsNearbyCountByPreference:
            Item = _Preferences.get(iId);
            for (JSONObject Guest : _Users.values())
                if (Item != null && Guest.getInt("Id") != iUserId && IsMatch(Item, Guest) && Distance(Guest, Data) <= _Settings.optDouble("NearbyRadius", 1000))
                    Items.put(new JSONObject().put("Msg", Msg.ordinal()).put("Id", Guest.getInt("Id")).put("Lat", Guest.getDouble("Lat")).put("Lng", Guest.getDouble("Lng"))
                                              .put("Gender", Guest.getBoolean("Gender")).put("Age", Guest.getInt("Age")).put("Flags", Guest.getInt("Flags")));
            if (Msg == Type.GetGuestsNearbyByPreference) Reply.put("Guests", Items);
            else Reply.put("Name", Item == null ? "" : Item.getString("Name")).put("Value", Items.length());
            break;
        case CreateUserPreference:
            if (User != null) _Preferences.put(iId = ++_iId, Copy(Data).put("Id", _iId));
            Reply.put("Id", User == null ? 0 : iId).put("UserId", iUserId).put("Name", Data.optString("Name"));
            break;
        case SetUserPreference:
            Merge(_Preferences.get(iId), Data);
            Reply.put("Id", iId);
            break;
        case DeleteUserPreference:
            _Preferences.remove(iId);
            Reply.put("Id", iId);
            break;
        case GetUserPreferences:
            for (JSONObject Pref : Select(_Preferences, "UserId", iUserId)) Items.put(Copy(Pref).put("Msg", Msg.ordinal()));
            // An empty list leaves the key out: the app then finishes the sign-in.
            if (Items.length() > 0) Reply.put("Preferences", Items);
            break;

        // UserService: user locales
        case CreateUserLocale:
            Item = null;
            for (JSONObject UserLocale : Select(_UserLocales, "UserId", iUserId))
                if (UserLocale.getInt("LocaleId") == Data.optInt("LocaleId")) Item = UserLocale;
            if (Item == null && User != null && FindLocale(Data.optInt("LocaleId")) != null) _UserLocales.put(++_iId, Item = Copy(Data).put("Id", _iId));
            Reply.put("Id", Item == null ? 0 : Item.getInt("Id")).put("UserId", iUserId).put("Locale", new JSONObject().put("Id", Data.optInt("LocaleId")));
            break;
        case SetUserLocale:
            Merge(_UserLocales.get(iId), Data);
            Reply.put("Id", iId);
            break;
        case DeleteUserLocale:
            _UserLocales.values().removeIf(UserLocale -> UserLocale.optInt("Id") == Data.optInt("Id") ||
                                           (Data.optInt("Id") == 0 && UserLocale.optInt("UserId") == iUserId && UserLocale.optInt("LocaleId") == Data.optInt("LocaleId")));
            Reply.put("Id", iId);
            break;
        case GetUserLocales:
            for (JSONObject UserLocale : Select(_UserLocales, "UserId", iUserId))
                Items.put(Copy(UserLocale).put("Msg", Msg.ordinal()).put("Locale", Locale(FindLocale(UserLocale.getInt("LocaleId")), Msg)));
            if (Items.length() > 0) Reply.put("UserLocales", Items);
            break;

        // LocaleService: places and locales
        case CreateLocale:
            Item = FindPlace(Data.optString("Ref"));
            if (Item != null && Item.optInt("Id") == 0) Item.put("Id", ++_iId);
            Reply = Item == null ? Reply.put("Id", 0) : Locale(Item, Msg);
            break;
        case GetLocaleByRef:
            Item = FindPlace(Data.optString("Ref"));
            Reply = Item == null ? Reply.put("Id", 0) : Locale(Item, Msg);
            break;
        case FindLocale:
        case FindLocales:
        case GetLocalesNearby:
            // Places matching the name within Radius meters of Lat/Lng, nearest first; FindLocale
            // gives the nearest only. Suggestions (FindLocales) of places that are no locale yet
            // have no coordinates (0): the app fetches the chosen one by Ref.
            String StrName = Data.optString("Name").toLowerCase(Locale.ROOT);
            double fRadius = Data.optDouble("Radius", 0) > 0 ? Data.getDouble("Radius") : _Settings.optDouble("NearbyRadius", 1000);
            List<JSONObject> Places = new ArrayList<>();
            for (int x = 0; x < _Places.length(); x++)
            {
                Item = _Places.getJSONObject(x);
                if (Item.getString("Name").toLowerCase(Locale.ROOT).contains(StrName) && (Item.getInt("Flags") & Data.optInt("Flags", -1)) != 0 && Distance(Item, Data) <= fRadius) Places.add(Item);
            }
            Places.sort(Comparator.comparingDouble(Place -> Distance(Place, Data)));
            for (JSONObject Place : Places)
                if (Msg != Type.FindLocale || Items.length() == 0) Items.put(Msg == Type.FindLocales && Place.optInt("Id") == 0 ? Locale(Place, Msg).put("Lat", 0).put("Lng", 0) : Locale(Place, Msg));
            Reply.put("Locales", Items);
            break;
        case GetLocaleImage:
            Item = FindLocale(Data.optInt("LocaleId"));
            Reply.put("Id", Item == null ? 0 : Item.getInt("Id")).put("Value", Item == null ? "" : Locale(Item, Msg).getString("Image"));
            break;

        // LocaleService: reviews
        case CreateLocaleReview:
            // The first request makes the review; later ones carry its Id in Flags. Each brings
            // chunk Index (from 1) of Total of the Base64 image; the reply's Flags counts the
            // chunks still missing.
            Item = _Reviews.get(Data.optInt("Flags"));
            if (Item == null)
            {
                SimpleDateFormat Format = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
                Format.setTimeZone(TimeZone.getTimeZone("UTC"));
                _Reviews.put(++_iId, Item = new JSONObject().put("Id", _iId).put("CreateDate", Format.format(new Date())).put("Time", System.currentTimeMillis())
                                                        .put("UserId", iUserId).put("LocaleId", Data.optInt("LocaleId")).put("Name", Data.optString("Name"))
                                                        .put("Description", Data.optString("Description")).put("Rating", Data.optDouble("Rating", 0)).put("Image", "").put("Flags", 0));
                _Chunks.put(_iId, new String[Math.max(1, Data.optInt("Total"))]);
            }
            String[] Chunks = _Chunks.get(iId = Item.getInt("Id"));
            StringBuilder StrImage = new StringBuilder();
            int iMissing = 0;
            Chunks[Math.max(1, Data.optInt("Index")) - 1] = Data.optString("Image");
            for (String Str : Chunks)
                if (Str == null) iMissing++;
                else StrImage.append(Str);
            if (iMissing == 0 && StrImage.length() > 0 && !_Images.containsKey(iId))
            {
                _Images.put(iId, Base64.getMimeDecoder().decode(StrImage.toString()));
                Item.put("Image", GetHost() + "Images/Reviews/" + iId + ".jpg");
            }
            Reply = Copy(Item).put("Flags", iMissing);
            break;
        case GetLocaleReviews:
            // Oldest first (the app shows them the other way round), within the last ReviewTimeout
            // minutes when that is set.
            for (JSONObject Review : Select(_Reviews, "LocaleId", Data.optInt("LocaleId")))
                if (_Settings.optInt("ReviewTimeout") <= 0 || System.currentTimeMillis() - Review.getLong("Time") <= _Settings.optInt("ReviewTimeout") * 60000L)
                    Items.put(Copy(Review).put("Msg", Msg.ordinal()));
            Reply.put("Reviews", Items);
            break;
        case SetLocaleReviewConfirm:
        case SetLocaleReviewConfirmExtra:
            // The step's flags say what Value holds: text (16), an email (16 without 32) or the
            // code mailed at an email confirmation (48). Id 0 accepts, otherwise Value says why.
            Item = _Reviews.get(iId);
            int iFlags = _Settings.optInt(Msg == Type.SetLocaleReviewConfirm ? "ReviewConfirmationFlags" : "ReviewConfirmationExtraFlags");
            String StrWhy = "";
            if (Item == null || User == null || Item.getInt("UserId") != iUserId) StrWhy = "Only its author can confirm this review.";
            else if ((iFlags & 16) != 0 && StrValue.isEmpty()) StrWhy = "An answer is needed to confirm this review.";
            else if ((iFlags & 48) == 16 && !IsEmail(StrValue)) StrWhy = "A valid email is needed to confirm this review.";
            else if ((iFlags & 48) == 48 && !StrValue.equals(User.optString("ReviewCode"))) StrWhy = "This code is not the one we mailed you.";
            else
            {
                Item.put("Flags", 1);
                if ((iFlags & 48) == 16)
                {
                    User.put("ReviewCode", Code());
                    Mail(StrValue, "Review confirmed", "Your review \"" + Item.getString("Name") + "\" is confirmed. Your code for the next ones is " + User.getString("ReviewCode") + ".");
                }
            }
            Reply.put("Id", StrWhy.isEmpty() ? 0 : Math.max(iId, 1)).put("Value", StrWhy).put("Name", StrWhy.isEmpty() ? _Settings.optString("ReviewConfirmed") : "");
            break;
        case SetLocaleReviewLiked:
            Reply.put("Value", _Reviews.containsKey(iId) && _Likes.add(iId + "/" + iUserId) ? 1 : 0);
            break;
        case GetLocaleReviewLikedCount:
            Reply.put("Value", _Likes.stream().filter(StrLike -> StrLike.startsWith(Data.optInt("Id") + "/")).count());
            break;
        case SetLocaleReviewShared:
            Item = _Reviews.get(iId);
            StrEmail = Data.optString("Email");
            if (Item != null && IsEmail(StrEmail)) Mail(StrEmail, "A Hotspot review: " + Item.getString("Name"), Item.getString("Description"));
            Reply.put("Value", Item != null && IsEmail(StrEmail) ? StrEmail : "");
            break;

        default:
            throw new UnsupportedOperationException(Msg.name());
        }

        return Reply.put("Msg", Msg.ordinal());
    }

    public JSONObject NewUser(String StrEmail, String StrPwd) throws Exception
    {
        JSONObject User = new JSONObject().put("Id", ++_iId).put("Email", StrEmail).put("Pwd", StrPwd).put("Guest", StrEmail.isEmpty()).put("FirstName", "").put("LastName", "")
                                          .put("UserName", StrEmail.replaceAll("@.*", "")).put("Age", 0).put("Gender", false).put("Flags", 0).put("Lat", 0.0).put("Lng", 0.0);
        _Users.put(_iId, User);
        return User;
    }

    protected JSONObject FindUser(String StrEmail)
    {
        for (JSONObject User : _Users.values())
            if (!StrEmail.isEmpty() && StrEmail.equalsIgnoreCase(User.optString("Email"))) return User;
        return null;
    }

    protected JSONObject Public(JSONObject User) throws Exception
    {
        JSONObject Reply = Copy(User);
        Reply.remove("Pwd");
        Reply.remove("Code");
        Reply.remove("ReviewCode");
        return Reply;
    }

    // Preferences: gender and age range; for each of married 1, divorced 2 and parent 4 the user's
    // bit must equal the preference's unless the preference's N/A bit (the bit << 4) is set.
    protected boolean IsMatch(JSONObject Pref, JSONObject User)
    {
        int iAge = User.optInt("Age"), iPref = Pref.optInt("Flags"), iFlags = User.optInt("Flags");
        if (User.optBoolean("Gender") != Pref.optBoolean("Gender") || iAge < Pref.optInt("AgeLow") || iAge > Pref.optInt("AgeHigh")) return false;
        for (int iBit = 1; iBit <= 4; iBit <<= 1)
            if ((iPref & (iBit << 4)) == 0 && (iPref & iBit) != (iFlags & iBit)) return false;
        return true;
    }

    protected JSONObject FindPlace(String StrRef) throws Exception
    {
        for (int x = 0; x < _Places.length(); x++)
            if (_Places.getJSONObject(x).getString("Ref").equals(StrRef)) return _Places.getJSONObject(x);
        return null;
    }

    // A place becomes a locale when it gets an Id.
    protected JSONObject FindLocale(int iId) throws Exception
    {
        for (int x = 0; x < _Places.length(); x++)
            if (iId > 0 && _Places.getJSONObject(x).optInt("Id") == iId) return _Places.getJSONObject(x);
        return null;
    }

    // A place's own "Image" ("" for none) overrides the served picture.
    protected JSONObject Locale(JSONObject Place, Type Msg) throws Exception
    {
        int iId = Place.optInt("Id");
        return Copy(Place).put("Msg", Msg.ordinal()).put("Id", iId).put("Image", iId > 0 ? Place.optString("Image", GetHost() + "Images/Locales/" + iId + ".png") : "");
    }

    protected List<JSONObject> Select(Map<Integer, JSONObject> Map, String StrKey, int iValue)
    {
        List<JSONObject> Items = new ArrayList<>();
        for (JSONObject Item : Map.values())
            if (Item.optInt(StrKey) == iValue) Items.add(Item);
        Items.sort(Comparator.comparingInt(Item -> Item.optInt("Priority")));
        return Items;
    }

    protected void Merge(JSONObject Item, JSONObject Data) throws Exception
    {
        for (Iterator<String> Keys = Data.keys(); Item != null && Keys.hasNext(); )
        {
            String StrKey = Keys.next();
            Item.put(StrKey, Data.get(StrKey));
        }
    }

    protected static JSONObject Copy(JSONObject Item) throws Exception
    {
        return new JSONObject(Item.toString());
    }

    // Meters between two objects' Lat/Lng.
    protected static double Distance(JSONObject A, JSONObject B)
    {
        double fLatA = Math.toRadians(A.optDouble("Lat")), fLatB = Math.toRadians(B.optDouble("Lat")), fLng = Math.toRadians(B.optDouble("Lng") - A.optDouble("Lng"));
        double f = Math.pow(Math.sin((fLatB - fLatA) / 2), 2) + Math.cos(fLatA) * Math.cos(fLatB) * Math.pow(Math.sin(fLng / 2), 2);
        return 12742000 * Math.asin(Math.sqrt(f));
    }

    protected static boolean IsEmail(String StrEmail)
    {
        return !StrEmail.isEmpty() && StrEmail.contains("@") && !StrEmail.contains(" ");
    }

    protected String Code()
    {
        return String.format("%06d", _Random.nextInt(1000000));
    }

    // Plain numbers pass; otherwise the app's RSA/ECB/PKCS1Padding under res/raw/hotspotpublic,
    // Base64 with line breaks.
    protected int Id(String Str)
    {
        try
        {
            return Integer.parseInt(Str.matches("-?\\d+") ? Str : Dec(Str));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    protected String Dec(String Str)
    {
        try
        {
            Cipher RSA = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            RSA.init(Cipher.DECRYPT_MODE, _Key);
            return new String(RSA.doFinal(Base64.getMimeDecoder().decode(Str)), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            return Str;
        }
    }

    protected void Mail(String StrTo, String StrSubject, String StrText) throws Exception
    {
        JSONObject Mail = new JSONObject().put("To", StrTo).put("Subject", StrSubject).put("Text", StrText);
        _Mail.add(Mail);
        System.out.println("Mail " + Mail);
    }
}
