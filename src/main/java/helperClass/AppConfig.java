/*
 * Holds the app's shared settings as static fields. Each endpoint URL is built once, when the
 * class initializes, by appending a path to URL_SERVER, so reassigning URL_SERVER later does not
 * change them. TIME_TO_REFRESH is 300000 ms, which is five minutes.
 */
package helperClass;

public class AppConfig {
    public static String URL_SERVER = "https://irt-server.example/IRTMobileservice/api/";
    public static String URL_LOGIN = URL_SERVER + "Home/LoginRequest";
    public static String URL_LOGOUT = URL_SERVER + "Home/LogoutRequest";
    public static String URL_FETCH_USER_IMAGE = URL_SERVER + "Home/FetchImage";
    public static String URL_GENERATE_SAS_TOKEN = URL_SERVER + "Inspection/GenerateSASToken";
    public static String URL_IRZIP_DETAILS = URL_SERVER + "Inspection/IRZipDetails";
    public static String URL_HISTORY_IMAGES = URL_SERVER + "Inspection/DownloadHistoryImages";
    public static String SENDER_ID = "YOUR_SENDER_ID";
    public static String NO_INTERNET = "You are currently offline.";
    public static long TIME_TO_REFRESH = 300000L;
}
