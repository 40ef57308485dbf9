/*
 * Extends Application to keep one shared instance of session state for the process: login details,
 * server addresses, user preferences, privileges, the vehicle list, and playback or track
 * settings. onCreate records the package name that the static version lookups use. setServer and
 * setWebPort build the HTTP base addresses from the host the user entered. setVehiList indexes
 * vehicles for the two find methods, and setUserAlarmShield fills the set that checkAlarmShield
 * reads. Activities register through addActivity so that exitActivity can finish all of them in
 * one call.
 */
package com.brilalix.cjb.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.brilalix.cjb.model.bd808.VehicleInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GViewerApp extends Application {

	/**
	 * Empty until onCreate fills it from getPackageName. getVerCode and getVerName look up
	 * whatever value it holds at the time of the call.
	 */
	public static String APP_PACKAGE_NAME = "";
	public static final int RET_SUCCESS = 0;		//调用成功
	public static final int RET_EXCEPTION_ERROR = 1;	//异常错误
	public static final int RET_SESSION_UNVALID = 2;	//session不合法
	public static final int MODE_WORLD_PRIVATE = MODE_PRIVATE;
	
	public static final int MAP_TYPE_GOOGLE = 1;
	public static final int MAP_TYPE_BAIDU = 2;
	
	public static final int SPEED_UNIT_KM = 0;
	public static final int SPEED_UNIT_MILE = 1;
	
	public static final String PREFERENCES_DEFAULT_ACCOUNT = "";
	public static final String PREFERENCES_DEFAULT_PASSWORD = "";
	public static final String PREFERENCES_DEFAULT_SERVER = "";
	public static final String PREFERENCES_AUTO_LOGIN = "auto_login";
	public static final String PREFERENCES_SAVE_PWD = "save_pwd";
	public static final String PREFERENCES_MAP_TYPE = "map_type";
	public static final String PREFERENCES_ACCOUNT = "account";
	public static final String PREFERENCES_PWD = "password";
	public static final String PREFERENCES_SERVER = "server";
	public static final String PREFERENCES_GEOADDRESS = "geo_address";	//是否地理编码
	public static final String PREFERENCES_GPSFIX = "gps_fix";			//是否矫正经纬度
	public static final String PREFERENCES_MAP_DEV_COUNT = "map_dev_count";
	public static final String PREFERENCES_SPEED_UNIT = "speed_unit";
	public static final String PREFERENCES_SAVE_ACCOUNT = "save_account";
	public static final String PREFERENCES_SAVE_SERVER = "save_server";

	public static final String HTTP_URL_HEAD = "http://";
	public static final String HTTP_URL_TAIL = "/";

	public static final String PRIVI_VIDEO = "621";				//视频功能权限码
	public static final String PRIVI_VIDEO_DEV_CAPTURE = "625";	//截图功能权限码
	public static final String PRIVI_VIDEO_PTZ = "626";	//云台功能权限码
	public static final String PRIVI_VIDEO_RECORD = "627";	//录像功能权限码
	public static final String PRIVI_VIDEO_SOUND = "622";	//声音功能权限码
	public static final String PRIVI_VIDEO_MONITOR = "624";	//监控功能权限码
	public static final String PRIVI_VIDEO_TALK = "623";	//对讲功能权限码

	public static boolean HAS_MANAGE_PAGE = false;
	public static boolean VER_LAN_YAN = false;
	
	/**
	 * Activities join through addActivity and leave only through delActivity. exitActivity walks
	 * this list but does not empty it.
	 */
	private List<Activity> mActivityList = new LinkedList<Activity>();
	
	private boolean b808Server;
	private boolean isCn;
	private boolean directMode;	//是否使用单独链接模式
	private boolean gpsFix;		//是否矫正经纬度
	private boolean geoAddress;	//是否解析地理位置
	private boolean hasVehicle;	//该账户是否拥有关联设备
	private int mAccountId;		//当前账户的账户ID
	private int isAdmin;		//是否为管理员
	private int mapDevCount;	//地图一次最多显示设备数量
	private int mapType;
	private int mCompanyId = 0;	//当前账户的公司ID
	/**
	 * These playback fields are per-instance copies with the same defaults as the static ones in
	 * Data, and neither set changes the other.
	 */
	private int mPlaybackChannel = 99; // 回放通道
	private int mPlaybackFileType = -1;
	private int mPlaybackLocation = 1; // 录像位置
	private int priviUsrType = 0;
	private int speedUnit;
	private int videoPort;		//视频服务端口
	/**
	 * Both maps stay null until setVehiList runs, so calling findVehicleWithDevIdno or
	 * findVehicleWithVehiIdno before then throws NullPointerException.
	 */
	private Map<String, VehicleInfo> mMapVehiWithDevIdno;
	private Map<String, VehicleInfo> mMapVehiWithVehiIdno;
	/**
	 * Used as a set: each shielded alarm type is stored as both key and value. Nothing in this
	 * class removes entries.
	 */
	private Map<Integer, Integer> userAlarmShield = new HashMap<Integer, Integer>();
	private List<VehicleInfo> mLstVehiList;	
	private Calendar mPlaybackBegTime;
	private Calendar mPlaybackDate;
	private Calendar mPlaybackEndTime;		//回放结束时间
	private Calendar mTrackBegTime;
	private Calendar mTrackDate;				//轨迹日期
	private Calendar mTrackEndTime;
	private String account;			//当前用户名
	private String country;
	private String directDevIdno;	//视频模式下登录用的的device id
	private String directUrl;       //视频模式下登录用的服务器地址
	private String language;
	private String loginSvrAddr;    //用于单独登录视频模块的地址
	private String password;		//当前密码
	private String[] devIdnos;
	private String priviUserVal;
	private String selectDevIdno = "";	//选中的设备号
	private String server;          //服务器
	private String serverAddr;  //服务器地址
	private String mPlaybackDevice;
	private String mTrackDevice;
	private String userUrl;
	private String videoLanIp;	//视频局域网ip
	private String videoWanIp;  //视频外网ip
	
	public void addActivity(Activity activity) {
	    mActivityList.add(activity);
	}
	
	/**
	 * Returns true only when the type appeared in an earlier setUserAlarmShield call, since every
	 * stored value is non-null.
	 */
	public boolean checkAlarmShield(Integer type)
	{
		return userAlarmShield.get(type)!=null;
	}
	
	public void delActivity(Activity activity) {
	    mActivityList.remove(activity);
	}
	
	/**
	 * Calls finish on each registered activity in the order they were added.
	 */
	public void exitActivity(){
		Iterator<Activity> iterator = mActivityList.iterator();
		while (iterator.hasNext()) {
			iterator.next().finish();
		}
	}
	
	/**
	 * Returns -1 when the package manager cannot find APP_PACKAGE_NAME.
	 */
	public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    APP_PACKAGE_NAME, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }
	
	/**
	 * Returns an empty string when the package manager cannot find APP_PACKAGE_NAME.
	 */
	public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
            		APP_PACKAGE_NAME, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }
	
	public VehicleInfo findVehicleWithDevIdno(String devIdno)
	{
		return mMapVehiWithDevIdno.get(devIdno);
	}
	
	public VehicleInfo findVehicleWithVehiIdno(String vehiIdno)
	{
		return mMapVehiWithVehiIdno.get(vehiIdno);
	}
	
	/**
	 * Does anything only when geo-address lookup is on and a vehicle list has been set. Each
	 * vehicle with valid GPS is passed by its vehicle number to geoVehiAddress, and its online
	 * state becomes the forceGeo flag.
	 */
	public void geoAllVehiAddress()
	{
		if (geoAddress && mLstVehiList != null) {
			int vehiSize = mLstVehiList.size();
			for (int i = 0; i < vehiSize; i++) {
				VehicleInfo vehiInfo = mLstVehiList.get(i);
				if (vehiInfo.isGpsValid()) {
					geoVehiAddress(vehiInfo.getVehiIDNO(), 
							vehiInfo.isOnline());
				}
			}
		}
	}
	
	public void geoVehiAddress(String vehiIdno, boolean forceGeo)
	{
	}
	
	public String getAccount() {
		return account;
	}

	public int getAccountId() {
		return mAccountId;
	}

	public int getCompanyId() {
		return mCompanyId;
	}	

	public String getCountry() {
		return country;
	}

	public String[] getDevIdnos() {
		return devIdnos;
	}

	public String getDirectDevIdno() {
		return directDevIdno;
	}

	public boolean getDirectMode() {
		return directMode;
	}

	public String getDirectUrl()
	{
		return directUrl;
	}

	public boolean getGpsFix() {
		return gpsFix;
	}

	public int getIsAdmin() {
		return isAdmin;
	}

	public String getLanguage() {
		return this.language;
	}

	public String getLoginSvrAddress() {
		return loginSvrAddr;
	}

	/**
	 * Needs setServer to have run, because the name comes from server. For example, "host:8080"
	 * gives the external storage directory + "/cmsv6/host-8080.png".
	 */
	public String getLogoFile()
	{
		return getLogoPath() + getLogoName();
	}
	
	public String getLogoName() {

		// The colon is swapped for a dash so a host with a port still makes a single plain file
		// name.
		return server.replace(':', '-') + ".png";
	}

	public String getLogoPath() {
		return Environment.getExternalStorageDirectory()
						+ "/cmsv6/";
	}
	
	/**
	 * A path relative to a server base, with no host in it; callers must prefix it themselves.
	 */
	public String getLogoUrl() {
		return "product/mobile/" + "logo" + ".png";
	}
	
	public int getMapDevCount() {
		return mapDevCount;
	}

	public int getMapType()
	{
		return mapType;
	}

	public String getPassword() {
		return password;
	}

	public Calendar getPlaybackBegTime()
	{
		return mPlaybackBegTime;
	}

	public int getPlaybackChannel()
	{
		return mPlaybackChannel;
	}

	public Calendar getPlaybackDate()
	{
		return mPlaybackDate;
	}
	
	public String getPlaybackDevice() {
		return mPlaybackDevice;
	}


	public Calendar getPlaybackEndTime()
	{
		return mPlaybackEndTime;
	}

	public int getPlaybackFileType()
	{
		return mPlaybackFileType;
	}

	public int getPlaybackLocation()
	{
		return mPlaybackLocation;
	}
	
	public String getPriviUserVal() {
		return priviUserVal;
	}

	public int getPriviUsrType() {
		return priviUsrType;
	}
	
	public String getSelectDevIdno() {
		return selectDevIdno;
	}

	public String getServer() {
		return server;
	}

	public String getServerAddress() {
		return serverAddr;
	}

	public int getSpeedUnit()
	{
		return speedUnit;
	}

	public Calendar getTrackBegTime()
	{
		return mTrackBegTime;
	}

	public Calendar getTrackDate()
	{
		return mTrackDate;
	}

	public String getTrackDevice() {
		return mTrackDevice;
	}

	public Calendar getTrackEndTime()
	{
		return mTrackEndTime;
	}
	
	public String getUserUrl(){
		return userUrl;
	}
	
	public String getVideoLanIp() {
		return videoLanIp;
	}
	
	public int getVideoPort() {
		return videoPort;
	}
	
	public String getVideoWanIp() {
		return videoWanIp;
	}

    public boolean is808Server() {
        return b808Server;
    }

	public boolean isCn() {
		return isCn;
	}

	public boolean isGeoAddress()
	{
		return geoAddress;
	}
	
	public boolean isHasVehicle() {
		return hasVehicle;
	}

	public boolean isMapBaidu() {
		return mapType == MAP_TYPE_BAIDU;
	}

	/**
	 * True when a colon appears anywhere in server. For example, "host:8080" gives true and "host"
	 * gives false. Throws NullPointerException if setServer has not run.
	 */
	public boolean isServerHasPort(){
		boolean hasPort = false;
		if(server.indexOf(":",0)!=-1){
			hasPort = true;
		}
		return hasPort;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Has to run before getVerCode or getVerName can find the package, because the field
		// starts out empty.
		APP_PACKAGE_NAME = getPackageName();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
	
	public void set808Server(boolean is808Server) {
	    this.b808Server = is808Server;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public void setAccountId(int accountId) {
		mAccountId = accountId;
	}

	public void setCompanyId(int companyId) {
		this.mCompanyId = companyId;
	}

	public void setCn(boolean isCn) {
		this.isCn = isCn;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDevIdnos(String[] devIdnos) {
		this.devIdnos = devIdnos;
	}

	public void setDirectDevIdno(String directDevIdno) {
		this.directDevIdno = directDevIdno;
	}

	public void setDirectMode(boolean isDirect) {
		this.directMode = isDirect;
	}

	public void setDirectUrl(String url)
	{
		this.directUrl = url;
	}
	
	public void setGeoAddress(boolean isGeo)
	{
		this.geoAddress = isGeo;
	}
	
	public void setGpsFix(boolean isFix) {
		this.gpsFix = isFix;
	}
	
	public void setHasVehicle(boolean hasVehicle) {
		this.hasVehicle = hasVehicle;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMapDevCount(int mapDevCount)
	{
		this.mapDevCount = mapDevCount;
	}

	public void setMapType(int mapType)
	{
		this.mapType = mapType;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPlaybackBegTime(Calendar begTime)
	{
		this.mPlaybackBegTime = begTime;
	}

	public void setPlaybackChannel(int playbackChannel)
	{
		this.mPlaybackChannel = playbackChannel;
	}

	public void setPlaybackDate(Calendar playbackDate)
	{
		this.mPlaybackDate = playbackDate;
	}
	
	public void setPlaybackDevice(String playbackDevice) {
		this.mPlaybackDevice = playbackDevice;
	}

	public void setPlaybackEndTime(Calendar endTime)
	{
		this.mPlaybackEndTime = endTime;
	}

	public void setPlaybackFileType(int fileType)
	{
		this.mPlaybackFileType = fileType;
	}

	public void setPlaybackLocation(int location)
	{
		this.mPlaybackLocation = location;
	}

	public void setPriviUserVal(String priviUserVal){
		this.priviUserVal = priviUserVal;
	}
	
	public void setPriviUsrType(int priviUsrType) {
		this.priviUsrType = priviUsrType;
	}

	public void setSelectDevIdno(String devId) {
		this.selectDevIdno = devId;
	}

	/**
	 * Derives both base addresses from the host that was entered.
	 */
	public void setServer(String server) {
		this.server = server;
		if (server.indexOf(HTTP_URL_HEAD) != 0) {
			serverAddr = HTTP_URL_HEAD;
			serverAddr += server;
			
			// Searching from the last index finds '/' only when it is the final character, so a
			// slash is added only if one is missing there.
			if (server.indexOf('/', server.length() - 1) == -1) {
				serverAddr += HTTP_URL_TAIL;
			}
			this.loginSvrAddr = HTTP_URL_HEAD;
			this.loginSvrAddr += server;
			this.loginSvrAddr += ":6605";
			this.loginSvrAddr += HTTP_URL_TAIL;
		} else {
			serverAddr = server;		
		}
	}

	public void setSpeedUnit(int speedUnit)
	{
		this.speedUnit = speedUnit;
	}

	public void setTrackBegTime(Calendar begTime)
	{
		this.mTrackBegTime = begTime;
	}
	
	public void setTrackDate(Calendar trackDate)
	{
		this.mTrackDate = trackDate;
	}

	public void setTrackDevice(String trackDevice) {
		this.mTrackDevice = trackDevice;
	}
	
	public void setTrackEndTime(Calendar endTime)
	{
		this.mTrackEndTime = endTime;
	}
	
	/**
	 * Adds to the existing set without clearing it. Null input throws NullPointerException.
	 */
	public void setUserAlarmShield(String userAlarm)
	{
		String[] strs = userAlarm.split(",");
		for(int i = 0;i < strs.length; i++)
		{
			// Skips empty pieces, so "3,,7" and "3,7," both add 3 and 7.
			if(!strs[i].isEmpty())
			{
				// A piece that is not a plain integer, such as " 7" with a space, throws
				// NumberFormatException. The types parsed before it stay in the set.
				int types = Integer.parseInt(strs[i]);
				userAlarmShield.put(types, types);
			}
		}
	}
	
	/**
	 * Keeps the vehicle list and indexes it by device number and by vehicle number.
	 */
	public void setVehiList(List<VehicleInfo> vehiList) {
		mLstVehiList = vehiList;
		// New maps replace the old ones, so vehicles from an earlier list can no longer be found.
		// When two vehicles share a number, the later one in the list wins.
		mMapVehiWithDevIdno = new HashMap<String, VehicleInfo>();
		mMapVehiWithVehiIdno = new HashMap<String, VehicleInfo>();
		for (VehicleInfo vehiInfo : vehiList) {
			mMapVehiWithDevIdno.put(vehiInfo.getDevIdno(), vehiInfo);
			mMapVehiWithVehiIdno.put(vehiInfo.getVehiIDNO(), vehiInfo);
		}
	}
	
	public void setUserUrl(String userUrl){
		this.userUrl = userUrl;
	}
	
	public void setVideoLanIp(String videoLanIp) {
		this.videoLanIp = videoLanIp;
	}
	
	public void setVideoPort(int videoPort) {
		this.videoPort = videoPort;
	}
	
	public void setVideoWanIp(String videoWanIp) {
		this.videoWanIp = videoWanIp;
	}
	
	public void setWebPort(int webPort) {
		serverAddr = HTTP_URL_HEAD;
		serverAddr += server;
		serverAddr += ":";
		serverAddr += webPort;
		serverAddr += HTTP_URL_TAIL;
	}
}
