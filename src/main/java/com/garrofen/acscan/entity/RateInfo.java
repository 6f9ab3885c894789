package com.garrofen.acscan.entity;

import java.util.ArrayList;

/**
 * A page of comments with the score total and the comment count of the product.
 */
public class RateInfo {
	private ArrayList<Rate> Data = new ArrayList<Rate>();
	private double totalscore1;
	private int totalcnt;

	public ArrayList<Rate> getData() {
		return Data;
	}

	public double getTotalscore1() {
		return totalscore1;
	}

	public int getTotalcnt() {
		return totalcnt;
	}
}
