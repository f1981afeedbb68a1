/*
 * Tests the comma-separated day:state policy string: adding appends in call order, even from null,
 * while lookups, updates and deletes go by day, and a malformed entry ends a scan.
 */
package com.ixdarel.etzuche.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RentCarPolicyUtilTest {

	@Test
	public void policiesAreAddedReadUpdatedAndDeletedByDay() {
		String policy = RentCarPolicyUtil.addRentPolicy(null, 1, 0);
		policy = RentCarPolicyUtil.addRentPolicy(policy, 3, 1);
		assertEquals("1:0,3:1", policy);
		assertEquals(1, RentCarPolicyUtil.getRentPolicyState(policy, 3));
		assertEquals(-1, RentCarPolicyUtil.getRentPolicyState(policy, 2));
		assertEquals("1:0,3:0", RentCarPolicyUtil.updateRentPolicy(policy, 3, 0));
		assertEquals("3:1", RentCarPolicyUtil.deleteRentPolicy(policy, 1));
		// Updating a null policy yields an empty string, not a new entry.
		assertEquals("", RentCarPolicyUtil.updateRentPolicy(null, 3, 0));
	}

	@Test
	public void policyValueTellsIncludedExcludedAndMissing() {
		// The value maps state 0 to 0, state 1 to -1 and a missing day to 1.
		assertEquals(0, RentCarPolicyUtil.getRentPolicyValue("1:0,3:1", 1));
		assertEquals(-1, RentCarPolicyUtil.getRentPolicyValue("1:0,3:1", 3));
		assertEquals(1, RentCarPolicyUtil.getRentPolicyValue("1:0,3:1", 5));
	}

	@Test
	public void malformedEntriesEndTheSearch() {
		assertEquals(-1, RentCarPolicyUtil.getRentPolicyState("x:1,2:1", 2));
		assertEquals("", RentCarPolicyUtil.deleteRentPolicy("1:0,bad", 1));
	}
}
