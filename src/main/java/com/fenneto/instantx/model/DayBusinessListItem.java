package com.fenneto.instantx.model;

/**
 * One day of business: its date and the names and amounts of its lines.
 */
public class DayBusinessListItem {

	private String[] name;
	private String data1;
	private String[] money1;

	public String[] getName() {
		return name;
	}

	public String getData1() {
		return data1;
	}

	public String[] getMoney1() {
		return money1;
	}
}
