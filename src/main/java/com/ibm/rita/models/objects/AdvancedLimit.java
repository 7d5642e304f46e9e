/*
 * Holds one limit rule: a type and a metric plus either a regex or a start/end range, depending on
 * which constructor built it; the other form's fields stay null or zero.
 */
package com.ibm.rita.models.objects;

public class AdvancedLimit {
	private String type;
	private String metric;
	private String regex;
	private long start;
	private long end;
	
	public AdvancedLimit(String type, String metric, String regex) {
		this.type = type;
		this.metric = metric;
		this.regex = regex;
	}
	
	public AdvancedLimit(String type, String metric, long start, long end) {
		this.type = type;
		this.metric = metric;
		this.start = start;
		this.end = end;
	}

	public String getType() {
		return type;
	}

	public String getMetric() {
		return metric;
	}

	public String getRegex() {
		return regex;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}
}
