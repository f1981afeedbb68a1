/*
 * Checks that screens starting Volley network dispatcher threads stop them when destroyed: three
 * login screens run their whole lifecycle, and the number of live dispatchers must fall back to at
 * most its starting count.
 */
package com.ixdarel.etzuche.htturi;

import com.android.volley.NetworkDispatcher;
import com.ixdarel.JobTest;
import com.ixdarel.etzuche.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServerAccessTest extends JobTest {

	private static long dispatchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count();
	}

	@Test
	public void closedScreensLeaveNoRequestThreads() {
		long before = dispatchers();
		for (int i = 0; i < 3; i++)
			Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
		waitFor(() -> dispatchers() <= before);
	}
}
