/*
 * Holds one recording found by a playback search: its day, begin and end seconds, device and
 * channel, type, location and the raw record bytes. PlaybackListAdapter reads the channel, channel
 * mask, type and time text to draw a row. getOrginalFile and getOrginalLen supply the bytes and
 * length that Playback.StartVod passes to NetClient.PBOpenPlayback. The static sGetFileTypeRsID
 * maps a type number to its string resource for display.
 */
package com.brilalix.cjb.model;

import com.brilalix.cjb.R;
import com.brilalix.common.util.DateUtil;

/**
 * One recording found by a playback search, parsed from the ';' record that NetClient returns.
 * The original record bytes are kept, because playback hands them back to NetClient.
 */
public class SearchFile {
	private String name;
	private int year;
	/**
	 * Stored as given; getFileTime prints it unchanged, so 1-12 is expected.
	 */
	private int month;			// 1-12
	private int day;
	/**
	 * Seconds since midnight; getFileTime turns 3723 into "01:02:03".
	 */
	private int beginTime;		// 当天秒数
	private int endTime;
	private String devIdno;
	private int chn;
	private int fileLength;
	private int fileType;		// 0: normal 1: alarm
	private int location;		// 1: device 2: server
	private int svrId;
	/**
	 * A zero mask marks a single-channel file, whose channel is then in chn.
	 */
	private int chnMask;		// 多通道录像的通道掩码
	private int alarmInfo;
	private int fileOffset;
	private boolean recording;
	private boolean stream;
	/**
	 * Set and read by callers to mark the row now playing; this class does not change it itself.
	 */
	private boolean isPlaying;
	private String fileInfo;
	/**
	 * The array reference is stored as given, together with orginalLen, so the two must describe
	 * the same record.
	 */
	private byte[] orginalFile;
	private int orginalLen;

	/**
	 * String id of a file type: -1 all, 0 normal, 1 alarm.
	 */
	public static Integer sGetFileTypeRsID(int fileType) {
		// Anything other than 0 or 1, such as -1, gets the "all" string.
		if (fileType == 0)
			return R.string.playback_file_normal;
		else if (fileType == 1)
			return R.string.playback_file_alarm;
		return R.string.playback_file_all;
	}

	/**
	 * Number of channels set in the channel mask.
	 */
	public int getChnCountByMask() {
		// Counts set bits: mask 5 (channels 1 and 3) gives 2, and mask 0 gives 0.
		return Integer.bitCount(chnMask);
	}

	/**
	 * The file's day and times, for example "2026-12-16 08:00:00-08:10:00".
	 */
	public String getFileTime() {
		// The date is zero-padded to four, two and two digits. beginTime 3723 and endTime 7200 add
		// "01:02:03-02:00:00" after it.
		return String.format("%04d-%02d-%02d %s-%s", year, month, day,
				DateUtil.secondSwitchHourString(beginTime), DateUtil.secondSwitchHourString(endTime));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public String getDevIdno() {
		return devIdno;
	}

	public void setDevIdno(String devIdno) {
		this.devIdno = devIdno;
	}

	public int getChn() {
		return chn;
	}

	public void setChn(int chn) {
		this.chn = chn;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setSvrId(int svrId) {
		this.svrId = svrId;
	}

	public int getChnMask() {
		return chnMask;
	}

	public void setChnMask(int chnMask) {
		this.chnMask = chnMask;
	}

	public void setAlarmInfo(int alarmInfo) {
		this.alarmInfo = alarmInfo;
	}

	public void setFileOffset(int fileOffset) {
		this.fileOffset = fileOffset;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public void setStream(boolean stream) {
		this.stream = stream;
	}

	public boolean getIsPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}

	public byte[] getOrginalFile() {
		return orginalFile;
	}

	public int getOrginalLen() {
		return orginalLen;
	}

	/**
	 * Stores the array and length together. The array is not copied, so later changes to it show
	 * through.
	 */
	public void setOrginalFileInfo(byte[] file, int len) {
		this.orginalFile = file;
		this.orginalLen = len;
	}
}
