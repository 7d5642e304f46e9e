/*
 * Tests the admin controller through ice.invoke: ping, thread status and restart, and flushing
 * queued records. Each call passes the admin password as a path parameter, and a wrong or missing
 * one must give the authentication failure text.
 */
package com.ibm.rita.tests.unit;

import com.ibm.rita.data.Database;
import com.ibm.rita.tests.RitaTest;

public class Admin extends RitaTest{

	public void testPing() throws Exception{
		assertTrue(ice.invoke("/admin/ping/pass/admin", null).getBody().contains("Pong"));
		assertTrue(ice.invoke("/admin/ping/pass/admin2", null).getBody().contains("Admin authentication failure"));
		assertTrue(ice.invoke("/admin/ping", null).getBody().contains("Admin authentication failure"));
	}

	public void testThread() throws Exception{
		assertEquals("Thread is alive.", ice.invoke("/admin/thread/pass/admin/status/alive", null).getBody());
		assertEquals("Thread appears to be healthy.", ice.invoke("/admin/thread/pass/admin/status/error", null).getBody());
		// Counts live threads named "Record" before the restart. The count afterwards must be
		// exactly one higher, so a restart adds a thread.
		long threads = recordThreads();
		assertTrue(ice.invoke("/admin/thread/pass/admin/restart/true", null).getBody().endsWith("Record thread restarted and ready."));
		assertEquals(threads + 1, recordThreads());
		assertTrue(ice.invoke("/admin/thread/pass/admin2/status/alive", null).getBody().contains("Admin authentication failure"));
	}

	public void testFlush() throws Exception{
		// Queues two statements. The flush response must then name both of them.
		Database.pushRecord("DELETE FROM mmms_dlog WHERE id < 0");
		Database.pushRecord("DELETE FROM mmms_dlog WHERE id < -1");
		String flushed = ice.invoke("/admin/thread/pass/admin/flush/true", null).getBody();
		assertTrue(flushed.contains("id < 0") && flushed.contains("id < -1"));
	}

	private static long recordThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> "Record".equals(t.getName())).count();
	}
}
