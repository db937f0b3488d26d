/*
 * Gathers usage data only while the "aur.accepted" setting is on. init opens the database and
 * starts an event collector and a stats collector; network callbacks log connect and disconnect
 * events, and battery callbacks trigger extra stats samples. When Wi-Fi is reported and more than
 * a day has passed since the last upload, a background job zips the database, posts it, and clears
 * the data on success. A null settings field marks the uninitialised state, so init and uninit are
 * meant to be paired.
 */
package com.eltaria.battery.aur;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.calretro.common.JobRunner;
import org.calretro.common.Settings;

public class Aur {

	private static final String SubmitAddress = "https://telemetry.example/services/battery/";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final Integer SubmitInterval = 24 * 60 * 60 * 1000;

	private Settings settings;

	private AurDatabase database = new AurDatabase();
	private AurEvents events = new AurEvents();
	private AurStats stats = new AurStats();

	public void init(Context context) {
		// A non-null settings field means init already ran, so repeated calls do nothing.
		if (settings == null) {
			settings = new Settings(context);

			if (settings.getBoolean("aur.accepted")) {
				database.init(context);

				events.init(context, database);
				stats.init(context, database);

				stats.collect();
			}
		}
	}

	public void uninit() {
		if (settings != null) {
			if (settings.getBoolean("aur.accepted")) {
				stats.uninit();
				events.uninit();

				database.uninit();
			}

			settings = null;
		}
	}

	public void onWiFi() {
		// Measured from the last successful upload, so a failed upload is tried again on the next
		// Wi-Fi event.
		if (now() - getLastSubmit() > SubmitInterval)
			JobRunner.run(new JobRunner.Job() {
				@Override
				public void doWork() {
					String path = database.pack();
					// The data is cleared and the time stamped only when both packing and the POST
					// succeed.
					if (null != path && submit(path)) {
						database.clear();
						setLastSubmit();
					}
				}
			});
	}

	public void onNet(boolean wifi) {
		// Stores "w" for Wi-Fi and "d" for any other connection.
		database.insert("connected", wifi ? "w" : "d");
	}

	public void onNoNet() {
		database.insert("disconnected", "");
	}

	private boolean submit(String path) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;

		try {
			// A system property with this name replaces the default address.
			URL url = new URL(System.getProperty("aur.address", SubmitAddress));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			conn.setRequestProperty("Content-Type", "binary/octet-stream");

			dos = new DataOutputStream(conn.getOutputStream());
			is = new FileInputStream(path);

			int i;
			byte[] byteArray = new byte[2014];
			while ((i = is.read(byteArray)) != -1)
				dos.write(byteArray, 0, i);

			is.close();
			dos.flush();
			dos.close();

			// Reading the response waits for the server's reply; any exception along the way,
			// including an HTTP error status, lands in the catch and returns false.
			InputStream responseStream = new BufferedInputStream(conn.getInputStream());

			BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
			String line = "";
			StringBuilder stringBuilder = new StringBuilder();
			while ((line = responseStreamReader.readLine()) != null)
				stringBuilder.append(line).append("\n");

			responseStreamReader.close();
			responseStream.close();
			conn.disconnect();

			return true;
		} catch (Exception e) {
			try {
				if (is != null)
					is.close();
			} catch (IOException ex) {
			}
			if (conn != null)
				conn.disconnect();
			return false;
		}
	}

	public void onBattery(boolean isCharging, int batteryLevel) {
		// Samples when charging at 100, or when discharging at a multiple of 30: 90, 60, 30 and 0
		// qualify, while 45 does not.
		if ((isCharging && batteryLevel == 100) || (!isCharging && (batteryLevel % 30) == 0))
			stats.collect();
	}

	private long getLastSubmit() {
		return settings.getLong("aur.lastsubmit");
	}

	private void setLastSubmit() {
		settings.setLong("aur.lastsubmit", now());
	}

	private long now() {
		return System.currentTimeMillis();
	}
}
