package com.babelstar.gviewer;

import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native client library of the video server and its camera devices. It opens no
 * connection. A device's recordings are read from the file <devIdno>.txt in the folder named by
 * the system property netclient.dir, one ';' search record a line. Its video is computed: a solid
 * frame whose colour tells the channel apart and whose shade moves with the seconds. A recording
 * plays from its begin to its end time as the Android clock (SystemClock) advances.
 */
public class NetClient {
	private static String sDirLanIp;
	private static String sDirWanIp;
	private static int sDirPort;
	private static int sDirFlag;
	private static long sNextHandle = 1;
	private static Map<Long, Search> sSearches = new HashMap<Long, Search>();
	private static Map<Long, Stream> sStreams = new HashMap<Long, Stream>();

	/**
	 * Nothing to set up: the stand-in has no connection.
	 */
	public static void Initialize() {
	}

	public static void SetDirSvr(String lanIp, String wanIp, int port, int flag) {
		sDirLanIp = lanIp;
		sDirWanIp = wanIp;
		sDirPort = port;
		sDirFlag = flag;
	}

	public static long SFOpenSrchFile(String devIdno, int location, int type) {
		Search search = new Search();
		search.devIdno = devIdno;
		search.location = location;
		sSearches.put(sNextHandle, search);
		return sNextHandle++;
	}

	/**
	 * Keeps the device's records of that day and location whose type (-1: any) and channel (99:
	 * any; a record with a channel mask: a channel whose bit is set) match and whose begin-end
	 * overlaps the searched seconds. A device with no recordings file fails the search.
	 */
	public static void SFStartSearchFile(long handle, int year, int month, int day, int fileType,
			int chn, int begin, int end) {
		Search search = sSearches.get(handle);
		if (search == null)
			return;
		File file = new File(System.getProperty("netclient.dir", "."), search.devIdno + ".txt");
		try {
			search.records = new LinkedList<String>();
			for (String line : Files.readAllLines(file.toPath())) {
				String[] f = line.split(";");
				int recChn = Integer.parseInt(f[7]);
				int recType = Integer.parseInt(f[9]);
				int recMask = Integer.parseInt(f[12]);
				if (Integer.parseInt(f[10]) == search.location && Integer.parseInt(f[1]) == year
						&& Integer.parseInt(f[2]) == month && Integer.parseInt(f[3]) == day
						&& (fileType == -1 || recType == fileType)
						&& (chn == 99 || (recMask > 0 ? (recMask >> chn & 1) != 0 : recChn == chn))
						&& Integer.parseInt(f[4]) <= end && Integer.parseInt(f[5]) >= begin)
					search.records.add(line);
			}
		} catch (IOException e) {
			search.records = null;
		}
	}

	/**
	 * 0: the next record was written into buf; 99: the search ended; 100: the search failed.
	 */
	public static int SFGetSearchFile(long handle, byte[] buf, int len) {
		Search search = sSearches.get(handle);
		if (search == null || search.records == null)
			return 100;
		if (search.records.isEmpty())
			return 99;
		byte[] record = search.records.remove(0).getBytes();
		System.arraycopy(record, 0, buf, 0, Math.min(record.length, len - 1));
		return 0;
	}

	public static void SFStopSearchFile(long handle) {
		Search search = sSearches.get(handle);
		if (search != null && search.records != null)
			search.records.clear();
	}

	public static void SFCloseSearchFile(long handle) {
		sSearches.remove(handle);
	}

	/**
	 * Opens the live stream of a device's channel; stream 0 is the main one, 1 the sub stream.
	 */
	public static long RPOpenRealPlay(String devIdno, int chn, int stream) {
		return openStream(devIdno, chn, 0, -1);
	}

	/**
	 * Writes the newest frame into argb; 0 when done, -1 for an unknown handle.
	 */
	public static int RPGetFrame(long handle, int[] argb) {
		Stream stream = sStreams.get(handle);
		if (stream == null)
			return -1;
		fillFrame(argb, stream.devIdno, stream.chn, SystemClock.uptimeMillis() / 1000);
		return 0;
	}

	public static int RPPtzControl(long handle, int command, int value) {
		return sStreams.containsKey(handle) ? 0 : -1;
	}

	public static void RPCloseRealPlay(long handle) {
		sStreams.remove(handle);
	}

	/**
	 * Opens the recording of a search record on channel chn.
	 */
	public static long PBOpenPlayback(byte[] file, int len, int chn) {
		String[] f = new String(file, 0, len).split(";");
		int begin = Integer.parseInt(f[4]);
		return openStream(f[6], chn, begin, Integer.parseInt(f[5]) - begin);
	}

	/**
	 * Writes the frame at the playing position into argb and returns that position in seconds from
	 * the file's begin; -1 past the end or for an unknown handle.
	 */
	public static int PBGetFrame(long handle, int[] argb) {
		Stream stream = sStreams.get(handle);
		if (stream == null)
			return -1;
		int second = (int) (stream.position() / 1000);
		if (second > stream.length)
			return -1;
		fillFrame(argb, stream.devIdno, stream.chn, stream.begin + second);
		return second;
	}

	public static void PBPause(long handle, boolean pause) {
		Stream stream = sStreams.get(handle);
		if (stream == null)
			return;
		long now = SystemClock.uptimeMillis();
		if (pause && stream.pausedAt < 0) {
			stream.pausedAt = now;
		} else if (!pause && stream.pausedAt >= 0) {
			stream.base += now - stream.pausedAt;
			stream.pausedAt = -1;
		}
	}

	public static void PBSetPlayTime(long handle, int second) {
		Stream stream = sStreams.get(handle);
		if (stream != null)
			stream.base += stream.position() - second * 1000L;
	}

	public static void PBClosePlayback(long handle) {
		sStreams.remove(handle);
	}

	private static long openStream(String devIdno, int chn, int begin, int length) {
		Stream stream = new Stream();
		stream.devIdno = devIdno;
		stream.chn = chn;
		stream.begin = begin;
		stream.length = length;
		stream.base = SystemClock.uptimeMillis();
		sStreams.put(sNextHandle, stream);
		return sNextHandle++;
	}

	/**
	 * A solid frame: channel 0 blue, 1 green, 2 cyan, 3 red..., its shade from the device and the
	 * second.
	 */
	private static void fillFrame(int[] argb, String devIdno, int chn, long second) {
		int level = 96 + (int) Math.floorMod(devIdno.hashCode() + second, 10L) * 16;
		int bits = chn % 7 + 1;
		int color = 0xFF000000;
		for (int i = 0; i < 3; i++) {
			if ((bits >> i & 1) != 0)
				color |= level << (8 * i);
		}
		Arrays.fill(argb, color);
	}

	private static class Search {
		String devIdno;
		int location;
		List<String> records;	// null: the search failed
	}

	private static class Stream {
		String devIdno;
		int chn;
		int begin;		// second of the day
		int length;		// seconds; -1: live
		long base;		// uptime at position 0
		long pausedAt = -1;

		long position() {
			return (pausedAt >= 0 ? pausedAt : SystemClock.uptimeMillis()) - base;
		}
	}
}
