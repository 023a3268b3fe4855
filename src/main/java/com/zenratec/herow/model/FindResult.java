package com.zenratec.herow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a search answer: the total number of matches and the items of this page.
 */
public class FindResult<T> {

	private long total;

	private List<T> results;

	public FindResult() {
		this.results = new ArrayList<>();
	}

	public long getTotal() {
		return this.total;
	}

	public List<T> getResults() {
		return this.results;
	}

	@Override
	public String toString() {
		return "FindResult [ total=" + this.total + ", results=" + this.results + " ]";
	}
}
