package com.fenneto.instantx.model;

import java.io.Serializable;

/**
 * One plan's stock: its name, tickets and amount, as the stock query lists it.
 */
public class Lottery implements Serializable {

	private String name;
	private String quantity;
	private String money;

	public Lottery(String name, String quantity, String money) {
		this.name = name;
		this.quantity = quantity;
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getMoney() {
		return money;
	}
}
