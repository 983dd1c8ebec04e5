/*
 * Holds one order: its ids, total, amount due, price, coupon discount, bkgold count, state code
 * and the list of courses bought. Values arrive only through setters. getStatename is the only
 * derived value; it fills a label from the state code on first use and keeps it.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable {
	private static final long serialVersionUID = -3671914679620877211L;
	private String orderid;
	private String orderguid;
	private double totalprice;	
	private double amountdue;	
	private int state;
	private String statename;	
	private String createtime;	
	private String hint;
	private double price;
	private double couponprice;
	private int bkgold;
	/**
	 * Starts as an empty list, so getCourselist returns non-null until setCourselist is passed
	 * null.
	 */
	private List<Course> courselist= new ArrayList<Course>();	
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
	/**
	 * Computes a label only when statename is null or empty, then caches it in the field. States
	 * 0, 1 and 2 map to fixed labels; for example, state 2 yields the awaiting-payment label. Any
	 * other state leaves statename as it was. Because of the cache, a later setState does not
	 * change the label unless setStatename empties it first.
	 */
	public String getStatename() {
		if (TextUtils.isEmpty(statename)) {
			switch (state) {
			case 0:
				statename = "未完成";
				break;
			case 1:
				statename = "成功";
				break;
			case 2:
				statename = "未完成等待支付";
				break;
			default:
				break;
			}
		}
		return statename;
	}
	public void setStatename(String statename) {
		this.statename = statename;
	}	
	public String getOrderguid() {
		return orderguid;
	}
	public void setOrderguid(String orderguid) {
		this.orderguid = orderguid;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	
	
	public double getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(double totalprice) {
		this.totalprice = totalprice;
	}
	public double getAmountdue() {
		return amountdue;
	}
	public void setAmountdue(double amountdue) {
		this.amountdue = amountdue;
	}
	public double getCouponprice() {
		return couponprice;
	}
	public void setCouponprice(double couponprice) {
		this.couponprice = couponprice;
	}
	public int getBkgold() {
		return bkgold;
	}
	public void setBkgold(int bkgold) {
		this.bkgold = bkgold;
	}
	
	public List<Course> getCourselist() {
		return courselist;
	}
	public void setCourselist(List<Course> courselist) {
		this.courselist = courselist;
	}
	
	
}
