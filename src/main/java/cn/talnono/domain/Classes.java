/*
 * Holds one purchasable class offering: its price, coupon amount, type code and owning Course.
 * parse builds an instance from a JSON object. getChnName turns the numeric type code into a
 * display label and falls back to the stored name.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Classes implements Serializable {

	private static final long serialVersionUID = -5802483577209148411L;

	private String name;
	private boolean open;
	/**
	 * price and coupon start at zero, so an offering parsed without a price reads as 0.0.
	 */
	private double price = 0.00;
	private String xueshi;
	private String pinyin;
	private int coursetype;
	private Course parent;
	private double coupon = 0.00;
	
	
	public Course getParent() {
		return parent;
	}
	public void setParent(Course parent) {
		this.parent = parent;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean getOpen() {
		return open;
	}
	public void setOpen(boolean open) {
		this.open = open;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getXueshi() {
		return xueshi;
	}
	public void setXueshi(String xueshi) {
		this.xueshi = xueshi;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public int getCoursetype() {
		return coursetype;
	}
	public void setCoursetype(int coursetype) {
		this.coursetype = coursetype;
	}
	public double getCoupon() {
		return coupon;
	}
	public void setCoupon(double coupon) {
		this.coupon = coupon;
	}
	
	/**
	 * Sets only name, open, price, xueshi and coursetype; parent, pinyin and coupon keep their
	 * defaults. A missing key gives "", false or 0 from the opt readers.
	 */
	public static Classes parse(JSONObject jsonObj){
		Classes buypackage = new Classes();
		buypackage.setName(jsonObj.optString("name"));
		buypackage.setOpen(jsonObj.optBoolean("open"));
		// The price is read only when its string form is non-empty, so an absent key leaves 0.00
		// instead of optDouble's NaN fallback.
		if (!TextUtils.isEmpty(jsonObj.optString("price"))) {
			buypackage.setPrice(jsonObj.optDouble("price"));
		}
		buypackage.setXueshi(jsonObj.optString("xueshi"));
		buypackage.setCoursetype(jsonObj.optInt("coursetype"));
		
		return buypackage;
	}
	
	/**
	 * Codes 1, 6, 2 and 4 get fixed labels. Any other code, for example 3, returns the name field,
	 * which may be null.
	 */
	public String getChnName() {
		String name = "";
		switch (coursetype) {
		case 1:
			name = "零基础通关班";
			break;
		case 6:
			name = "无忧退费班";
			break;
		case 2:
			name = "VIP签约取证班 ";
			break;
		case 4:
			name = "基础特训班";
			break;
		default:
			name = this.name;
			break;
		}
		return name;
	}
	 
}
