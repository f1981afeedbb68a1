package com.ixdarel.etzuche.utils;

import android.annotation.SuppressLint;

/**
 * 租车政策字符串的工具类,格式为 "day:value,day:value"
 */
public class RentCarPolicyUtil {
	/**
	 * get car policy state include: not include or compire
	 * @param policy policy list
	 * @param day number of policy
	 * @return the value stored for the day, or -1 if absent or malformed
	 */
	@SuppressLint("NewApi")
	public static int getRentPolicyState(String policy, int day) {
		if (policy != null && !policy.isEmpty()) {
			String[] policys = policy.split(",");
			for (int i = 0; i < policys.length; i++) {
				String[] policy_item = policys[i].split(":");
				try {
					// The first entry for the day wins; a non-number or an entry without ':'
					// reached before it ends the search with -1. E.g. "1:0,3:1" and day 3 give 1.
					if (Integer.parseInt(policy_item[0]) == day) {
						return Integer.parseInt(policy_item[1]);
					}
				} catch (Exception e) {
					return -1;
				}
			}
		}
		return -1;
	}

	@SuppressLint("NewApi")
	public static String addRentPolicy(String policy, int day, int policy_value) {
		if (policy == null)
			policy = "";
		if (policy.isEmpty()) {
			// Appends without looking for the day, so a day can appear twice; lookups then see the
			// first entry.
			policy = policy + day+":"+policy_value;
		} else {
			policy = policy + "," + day+":"+policy_value;
		}
		return policy;

	}

	/**
	 * delete policy day
	 * @param policy policy list
	 * @param day day whose entries are removed
	 * @return the remaining policy list, or "" if malformed
	 */
	@SuppressLint("NewApi")
	public static String deleteRentPolicy(String policy, int day) {
		if (policy != null && !policy.isEmpty()) {
			String str = "";
			String[] policys = policy.split(",");
			StringBuffer strbuf = new StringBuffer();
			for (int i = 0; i < policys.length; i++) {
				String[] ss = policys[i].split(":");
				try {
					// Drops every entry for the day and keeps the order of the rest; any malformed
					// entry gives "".
					if (Integer.parseInt(ss[0]) != day) {

						if (strbuf.length() == 0) {
							strbuf.append(policys[i]);
						} else {
							strbuf.append("," + policys[i]);
						}

					}
				} catch (Exception e) {
					return str;
				}
			}

			return strbuf.toString();
		} else
			return "";
	}
/*update Policy*/
public static String updateRentPolicy(String policy,int day,int policy_value){
	if (policy == null)
		policy = "";
	String str="";
	String[] policys = policy.split(",");
	StringBuffer strbuf = new StringBuffer();
	for (int i = 0; i < policys.length; i++) {
		String[] policy_item = policys[i].split(":");
		try {
			// Rewrites every entry for the day in place; a day not present is not added.
			if (Integer.parseInt(policy_item[0]) == day) {
				policy_item[1]=policy_value+"";
				policys[i]=day+":"+policy_value;
			}
	
			if (strbuf.length() == 0) {
				strbuf.append(policys[i]);
			} else {
				strbuf.append("," + policys[i]);
			}
		} catch (Exception e) {
			return str;
		}
	}

	return strbuf.toString();
}
	
	/**
	 * 0-包含； 1-不包含不包含政策有多个时不判断便宜
	 */
	@SuppressLint("NewApi")
	public static int getRentPolicyValue(String policy,int day) {

		if (policy != null && !policy.isEmpty()) {
			String[] policys = policy.split(",");
			for (int i = 0; i < policys.length; i++) {
				String[] policy_item = policys[i].split(":");
				try {
					// Stored 1 gives -1 and stored 0 gives 0; another value keeps searching, and
					// no match or a malformed entry gives 1.
					if (Integer.parseInt(policy_item[0]) == day) {
						if (Integer.parseInt(policy_item[1]) == 1)
							return -1;
						else if (Integer.parseInt(policy_item[1]) == 0)
							return 0;
					}
				} catch (Exception e) {
					return 1;
				}
			}
		}
		return 1;
	}
	
}
