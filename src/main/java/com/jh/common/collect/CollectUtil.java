/*
 * Gives the current time as a new Date.
 */
package com.jh.common.collect;

import java.util.Date;

public class CollectUtil {

	public static Date getCurDate() {
		return new Date();
	}
}
