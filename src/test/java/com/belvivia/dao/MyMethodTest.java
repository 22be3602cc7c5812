/*
 * Checks MyMethod against a real SQLite database under Robolectric: each add inserts a row with
 * only the named column set, selectAll returns the rows in insertion order with an Integer _id,
 * and update changes one column of one row.
 */
package com.belvivia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyMethodTest {
	@Test
	public void addSelectAllAndUpdateKeepTheRows() {
		MyMethod method = new MyMethod(RuntimeEnvironment.getApplication());
		method.add("xiaoming", "uname");
		method.add("小明", "nickname");
		List<Map<String, Object>> rows = method.selectAll();
		assertEquals(2, rows.size());
		assertEquals("xiaoming", rows.get(0).get("uname"));
		assertNull(rows.get(0).get("nickname"));
		assertEquals("小明", rows.get(1).get("nickname"));
		// 只改该行的那一列
		method.update("男生", "sex", (Integer) rows.get(1).get("_id"));
		// A new MyMethod reads the same database file, which shows the update was written to it.
		rows = new MyMethod(RuntimeEnvironment.getApplication()).selectAll();
		assertEquals(2, rows.size());
		assertEquals("小明", rows.get(1).get("nickname"));
		assertEquals("男生", rows.get(1).get("sex"));
		assertNull(rows.get(0).get("sex"));
	}
}
