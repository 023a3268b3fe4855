/*
 * Hands out ids FetchId-1, FetchId-2 and so on from one static counter shared by every instance.
 */
package com.zenratec.connectplace.provider.model;

import java.util.concurrent.atomic.AtomicInteger;

public class FetcherIdGenerator {

	private static final AtomicInteger NEXT_FECTH_ID = new AtomicInteger(1);

	public synchronized String generateId() {
		return "FetchId-" + NEXT_FECTH_ID.getAndIncrement();
	}
}
