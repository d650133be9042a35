package com.fenneto.instantx.model;

/**
 * One day of business: its date and the names and amounts of its lines.
 */
public class DayBusinessListItem {

	private String[] name;
	private String data1;
	private String[] money1;

	public DayBusinessListItem(String data1, String[] name, String[] money1) {
		this.data1 = data1;
		this.name = name;
		this.money1 = money1;
	}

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
