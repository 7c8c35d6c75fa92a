/*
 * Checks that the updater's repeating alarm is set up and torn down: a boot broadcast limited to
 * this package must leave an HKWXUpdater alarm repeating every 60000 ms. Starting HKWXService must
 * set the forceReload flag and arm the same alarm, and destroying the service must remove it.
 */
package com.rallenex.hkwxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
	@Test
	public void bootSchedulesTheUpdaterEveryMinute() {
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Host.app().getPackageName()));
		Host.idle();
		assertEquals(60000, Host.alarmFor(HKWXUpdater.class).getIntervalMs());
	}

	@Test
	public void serviceSetsForceReloadSchedulesAndCancelsOnDestroy() {
		// The service is created before startCommand, with no flags and start id 1, so the
		// preference and alarm checks see the service's state after its first command.
		ServiceController<HKWXService> service = Robolectric.buildService(HKWXService.class).create().startCommand(0, 1);
		assertTrue(Host.prefs().getBoolean("forceReload", false));
		assertNotNull(Host.alarmFor(HKWXUpdater.class));
		service.destroy();
		assertNull(Host.alarmFor(HKWXUpdater.class));
	}
}
