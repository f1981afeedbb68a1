package com.ixdarel.app;

import com.ixdarel.etzuche.appdata.AppDataDirHelper;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of ETApplication (its Test-prefixed name). Each test is a new process with a new
 * data folder, but statics live on: the data folder helper is made again, so the region database is copied for it.
 */
public class TestETApplication extends ETApplication {

	@Override
	public void onCreate() {
		try {
			Field data = AppDataDirHelper.class.getDeclaredField("app_data");
			data.setAccessible(true);
			data.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
