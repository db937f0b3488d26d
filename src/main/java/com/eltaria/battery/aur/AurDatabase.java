/*
 * Keeps two SQLite tables behind one writable connection that init opens and uninit closes: one
 * table of timestamped action/data events, one of per-package battery usage rows. Inserts do
 * nothing before init or after uninit, and writes synchronise on the connection object. pack
 * writes a zip holding the database file and a JSON file of device details. clear empties both
 * tables, either after an upload or when the file grows too large.
 */
package com.eltaria.battery.aur;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.calretro.util.Log;

public class AurDatabase {
	public static final String DATABASE_NAME = "battery";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_EVENTS = "events";
	private static final String TABLE_BATTERY = "battery";

	private DBHelper helper;
	private SQLiteDatabase db;

	private String path;
	private Context context;

	private Log log = new Log("AurDB");

	/**
	 * Any version change drops both tables and recreates them, discarding stored rows.
	 */
	private class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_EVENTS + "(id INTEGER PRIMARY KEY AUTOINCREMENT, action VARCHAR(256), data VARCHAR(256), time INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_BATTERY + "(id INTEGER PRIMARY KEY AUTOINCREMENT, package VARCHAR(256), time INTEGER, power REAL, tcpsent INTEGER, tcprecv INTEGER, cputime INTEGER, cpufgtime INTEGER, gpstime INTEGER, wifitime INTEGER, locktime INTEGER, usagetime INTEGER, nocv REAL, drain INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BATTERY);
			onCreate(db);
		}
	}

	public void init(Context context) {
		try {
			this.context = context;

			helper = new DBHelper(context);
			db = helper.getWritableDatabase();

			// File path of the database, used for the size check and as the first zip entry.
			path = db.getPath();
		} catch (Exception e) {
			if (db != null)
				db.close();

			helper.close();
		}
	}

	public void uninit() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public void insert(String action, String data) {
		if (db != null) {
			try {
				File file = new File(path);
				// 2097152 bytes is 2 MiB; at or above it both tables are emptied before the new
				// event is stored.
				if (file.length() >= 2097152)
					clear();
			} catch (Exception e) {
			}

			synchronized (db) {
				log.log("insert(%s, %s)", action, data);
				String sql = String.format(
					Locale.US,
					"INSERT INTO %s (action, data, time) VALUES (?, ?, ?)",
					TABLE_EVENTS);
				// Values are bound as parameters, and time is the current epoch milliseconds.
				db.execSQL(sql, new Object[] { action, data, now() });
			}
		}
	}

	private long now() {
		return System.currentTimeMillis();
	}

	public void insert(Consumer sipper) {
		if (db != null) {
			synchronized (db) {
				// SQL errors are caught and logged here, whereas the event insert lets them
				// propagate.
				log.log("insert(%s, %f)", sipper.name, sipper.power);
				String sql = String.format(
					Locale.US,
					"INSERT INTO %s (package, time, power, tcpsent, tcprecv, cputime, cpufgtime, gpstime, wifitime, locktime, usagetime, nocv, drain) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					TABLE_BATTERY);
				Object[] args = new Object[] {
					sipper.name, now(), sipper.power,
					sipper.tcpBytesSent, sipper.tcpBytesReceived,
					sipper.cpuTime, sipper.cpuFgTime,
					sipper.gpsTime, sipper.wifiRunningTimeMs, sipper.wakelockTime,
					sipper.usageTime, sipper.noCoveragePercent, sipper.type };

				try {
					db.execSQL(sql, args);
				} catch (Exception e) {
					log.log("insert error: %s", e);
				}
			}
		}
	}

	public String pack() {
		String path;

		try {
			// Replaces any earlier data.pak in the app's files directory.
			path = context.getFilesDir().getAbsolutePath() + "/data.pak";
			FileOutputStream dest = new FileOutputStream(path);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

			write(out, this.path);

			// The device JSON is optional; if it cannot be written, the zip holds only the
			// database.
			String static_path = dumpInfo();
			if (null != static_path)
				write(out, static_path);

			out.close();
		} catch (Exception ex) {
			log.log("pack error: %s", ex);
			path = null;
		}

		return path;
	}

	private String dumpInfo() {
		String path;
		// Runs outside the try, so a failure here propagates to pack, whose catch returns null.
		AurStatic staticInfo = AurStatic.create(context);

		try {
			JSONObject jsonResult = new JSONObject();

			jsonResult.put("id", staticInfo.getId());
			jsonResult.put("name", staticInfo.getName());
			jsonResult.put("os", staticInfo.getOS());
			jsonResult.put("rooted", staticInfo.isRooted());
			jsonResult.put("totalRAM", staticInfo.getTotalRAM());

			jsonResult.put("cpuVersion", staticInfo.getCPUVersion());
			jsonResult.put("cpuSpeed", staticInfo.getCPUSpeed());

			jsonResult.put("batteryMinTemp", staticInfo.getBatteryMinimumTemperature());
			jsonResult.put("batteryMaxTemp", staticInfo.getBatteryMaximumTemperature());
			// The batteryCapacity key is filled from getBatteryTotalVoltage, which returns the
			// stored total capacity value.
			jsonResult.put("batteryCapacity", staticInfo.getBatteryTotalVoltage());
			jsonResult.put("batteryMaxTime", staticInfo.getBatteryMaxTime());

			path = context.getFilesDir().getAbsolutePath() + "/static";

			PrintWriter writer = new PrintWriter(path);
			writer.println(jsonResult.toString());
			writer.close();
		} catch (Exception ex) {
			log.log("dumpInfo error: %s", ex);
			path = null;
		}

		return path;
	}

	/**
	 * One static buffer reused by every write call.
	 */
	private static byte[] data = new byte[2048];

	private static void write(ZipOutputStream out, String filename) {
		int count;
		BufferedInputStream origin;

		FileInputStream fi;

		try {
			// A file that cannot be opened is left out of the zip without any error.
			fi = new FileInputStream(filename);
			origin = new BufferedInputStream(fi, 2048);
		} catch (Exception e) {
			return;
		}

		try {
			ZipEntry entry = new ZipEntry(
				filename.substring(filename.lastIndexOf("/") + 1));
			out.putNextEntry(entry);
			while ((count = origin.read(data, 0, 2048)) != -1)
				out.write(data, 0, count);
			origin.close();
		} catch (Exception e) {
		}
	}

	public void clear() {
		// Both tables are emptied under the same lock that the inserts take.
		synchronized (db) {
			db.execSQL("delete from " + TABLE_BATTERY);
			db.execSQL("delete from " + TABLE_EVENTS);
		}
	}
}
