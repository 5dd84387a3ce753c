package helperClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The app's session, kept in SharedPreferences so it outlives the process: the signed-in user and
 * device, the inspection being worked on, the laptop's IP address and socket number, the current
 * SVI / INA report ids and whether the inspection came from the laptop.
 */
public class SessionManager {
	/**
	 * Changing this name or any key below loses what earlier runs stored.
	 */
	private static final String PREF_NAME = "InspectionReportSession";
	private static final String KEY_USER_ID = "UserID";
	private static final String KEY_USER_NAME = "UserName";
	private static final String KEY_DEVICE_ID = "DeviceID";
	private static final String KEY_INSPEC_ID = "InspecID";
	private static final String KEY_IP_ADDRESS = "IpAddress";
	private static final String KEY_SOCKET_NUM = "SocketNum";
	private static final String KEY_SVI_RPT_ID = "SviRptID";
	private static final String KEY_INA_RPT_ID = "InaRptID";
	private static final String KEY_FROM_LAPTOP = "IsFromLaptop";

	private final SharedPreferences pref;
	private final Context _context;

	public SessionManager(Context context) {
		_context = context;
		// With MODE_PRIVATE, only this app reads the file.
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public long getUserID() {
		return pref.getLong(KEY_USER_ID, 0L);
	}

	public void setUserID(long userID) {
		// apply writes to disk in the background, but later reads in this process already see the
		// new value.
		pref.edit().putLong(KEY_USER_ID, userID).apply();
	}

	public String getUserName() {
		return pref.getString(KEY_USER_NAME, "");
	}

	public void setUserName(String userName) {
		pref.edit().putString(KEY_USER_NAME, userName).apply();
	}

	/** The stored device id, or the device's ANDROID_ID while none is stored. */
	public String getDeviceID() {
		// The ANDROID_ID fallback is not stored, so it is looked up on each call until setDeviceID
		// runs.
		String deviceID = pref.getString(KEY_DEVICE_ID, null);
		if (deviceID == null) {
			deviceID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		pref.edit().putString(KEY_DEVICE_ID, deviceID).apply();
	}

	/** The inspection being worked on; 0 when none. */
	public long getInspecID() {
		return pref.getLong(KEY_INSPEC_ID, 0L);
	}

	public void setInspecID(long inspecID) {
		pref.edit().putLong(KEY_INSPEC_ID, inspecID).apply();
	}

	/** The laptop's IP address; "" while not set. */
	public String getIpAddress() {
		return pref.getString(KEY_IP_ADDRESS, "");
	}

	public void setIpAddress(String ipAddress) {
		pref.edit().putString(KEY_IP_ADDRESS, ipAddress).apply();
	}

	/** The laptop's socket (port) number; 0 while not set. */
	public int getSocketNum() {
		return pref.getInt(KEY_SOCKET_NUM, 0);
	}

	public void setSocketNum(int socketNum) {
		pref.edit().putInt(KEY_SOCKET_NUM, socketNum).apply();
	}

	public long getSviRptID() {
		// This is 0 when the imported ReportList has no current SVI report;
		// DefectListDAO.insertReportList sets it.
		return pref.getLong(KEY_SVI_RPT_ID, 0L);
	}

	public void setSviRptID(long sviRptID) {
		pref.edit().putLong(KEY_SVI_RPT_ID, sviRptID).apply();
	}

	public long getInaRptID() {
		return pref.getLong(KEY_INA_RPT_ID, 0L);
	}

	public void setInaRptID(long inaRptID) {
		pref.edit().putLong(KEY_INA_RPT_ID, inaRptID).apply();
	}

	public boolean getIsFromLaptop() {
		return pref.getBoolean(KEY_FROM_LAPTOP, false);
	}

	public void setIsFromLaptop(boolean isFromLaptop) {
		pref.edit().putBoolean(KEY_FROM_LAPTOP, isFromLaptop).apply();
	}
}
