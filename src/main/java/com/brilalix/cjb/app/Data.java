/*
 * Holds shared state in static fields, so any code in the process can read what other code stored.
 * This covers the chosen video device and vehicle name, the channel count, the playback and track
 * search settings, and the file list from the last search. Every member is static with a plain
 * get/set pair and no checks, so a read returns the last value set or the starting default. The
 * values last only as long as the process does.
 */
package com.brilalix.cjb.app;

import com.brilalix.cjb.model.SearchFile;

import java.util.Calendar;
import java.util.List;

public class Data {

	private static String videodevIDNO;						// 视频设备IDNO

	private static String vehiName;							// 车辆名称
	
	private static Calendar mPlaybackDate;					// 回放日期
	/**
	 * The defaults here (location 1, file type -1, channel 99) hold until the matching setter
	 * runs. GViewerApp keeps its own instance fields with the same starting values, and setting
	 * one never changes the other.
	 */
	private static int mPlaybackLocation = 1; 				// 录像位置
	private static int mPlaybackFileType = -1;				// 录像文件类型
	private static Calendar mTrackDate;						// 轨迹查询日期
	private static Calendar mPlaybackBegTime;				// 搜索开始时间
	private static Calendar mPlaybackEndTime;				// 搜索结束时间
	/**
	 * Stays null until setPlaybackFileList is called, so readers must handle null as well as an
	 * empty list.
	 */
	private static List<SearchFile> mPlaybackFileList = null;	// 搜索结果(搜索文件列表)
	private static int mPlaybackChannel = 99; 					// 回放通道
	private static String mPlaybackDevice;							// 设置设备号，准备回放
	
	public static String getVideoDevIDNO() {
		return videodevIDNO;
	}

	public static void setVideoDevIDNO(String videodevIDNO) {
		Data.videodevIDNO = videodevIDNO;
	}

	public static String getVehiName() {
		return vehiName;
	}

	public static void setVehiName(String vehiName) {
		Data.vehiName = vehiName;
	}

	
	/**
	 * A boxed Integer, so getChnCount returns null until setChnCount has run, and unboxing it to
	 * an int before then throws NullPointerException.
	 */
	private static Integer chnCount;		// 多路视频 通道数

	public static void setChnCount(Integer chnCount) {
		Data.chnCount = chnCount;
	}

	public static Integer getChnCount() {
		return chnCount;
	}
	
	public static void setPlaybackDate(Calendar date) 
	{
		Data.mPlaybackDate = date;
	}
	
	public static Calendar getPlaybackDate() 
	{
		return Data.mPlaybackDate;
	}

	public static void setPlaybackLocation(int location) {
		Data.mPlaybackLocation = location;
	}
	
	public static int getPlaybackLocation() {
		return Data.mPlaybackLocation;
	}

	public static void setPlaybackFileType(int fileType) {
		Data.mPlaybackFileType = fileType;
	}
	
	public static int getPlaybackFileType() {
		return Data.mPlaybackFileType;
	}
	
	public static void setTrackDate(Calendar date) {
		Data.mTrackDate = date;
	}
	
	
	public static Calendar getTrackDate() {
		return Data.mTrackDate;
	}
	
	public static void setPlaybackBegTime(Calendar time){
		Data.mPlaybackBegTime=time;
	}
	
	public static Calendar getPlaybackBegTime(){
		return Data.mPlaybackBegTime;
	}
	
	public static void setPlaybackEndTime(Calendar time){
		Data.mPlaybackEndTime=time;
	}
	
	public static Calendar getPlaybackEndTime(){
		return Data.mPlaybackEndTime;
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes to that list also show through
	 * getPlaybackFileList.
	 */
	public static void setPlaybackFileList(List<SearchFile> list){
		Data.mPlaybackFileList=list;
	}
	
	public static List<SearchFile> getPlaybackFileList(){
		return Data.mPlaybackFileList;
	}
	
	public static void setPlaybackDevice(String device){
		Data.mPlaybackDevice=device;
	}
	
	public static String getPlaybackDevice(){
		return Data.mPlaybackDevice;
	}
	
	public static void setPlaybackChannel(int channel){
		Data.mPlaybackChannel=channel;
	}
	
	public static int getPlaybackChannel(){
		return Data.mPlaybackChannel;
	}
}
