package com.brilalix.cjb.model.bd808;

/**
 * A vehicle of the account and the video device it carries. It holds no channel names, so
 * channels are named by number.
 */
public class VehicleInfo {
	private String vehiIDNO;		// 车牌号
	private String devIdno;			// 视频设备号
	private int chnCount;			// 通道数
	private boolean gpsValid;
	private boolean online;

	public String getChannelName(int chn) {
		return "CH" + (chn + 1);
	}

	public Integer getChnCount() {
		return chnCount;
	}

	public String getDevIdno() {
		return devIdno;
	}

	public void setDevIdno(String devIdno) {
		this.devIdno = devIdno;
	}

	public String getVehiIDNO() {
		return vehiIDNO;
	}

	public void setVehiIDNO(String vehiIDNO) {
		this.vehiIDNO = vehiIDNO;
	}

	public boolean isGpsValid() {
		return gpsValid;
	}

	public boolean isOnline() {
		return online;
	}
}
