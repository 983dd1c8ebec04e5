/*
 * Describes one coupon: id, class type, course, title, discount price, validity text and a
 * temporary-use flag. Instances come from the full constructor or from parse. toString shows the
 * title, so a coupon displayed through toString appears as its title.
 */
package cn.talnono.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class Coupon implements Serializable{

	private static final long serialVersionUID = -1058775813860395762L;

	private String couponid;
	private String banxing;
	private String courseid;
	/**
	 * A coupon made with the no-arg constructor keeps this title until setTitle or parse replaces
	 * it.
	 */
	private String title = "不使用优惠券";	
	private String type;
	private double price = 0.00;
	private String validtime;
	/**
	 * TempUse is set only through setTempUse; neither constructor nor parse touches it, so it
	 * starts false.
	 */
	private boolean TempUse;	
	
	public Coupon(){}
	public Coupon(String couponid1,String banxing1,String courseid1,String title1,String type1,double price1,String validtime1){
		this.couponid = couponid1;
		this.banxing = banxing1;
		this.courseid = courseid1;
		this.title = title1;
		this.type = type1;
		this.price = price1;
		this.validtime = validtime1;
	}
	
	public String getCouponid() {
		return couponid;
	}
	public void setCouponid(String couponid) {
		this.couponid = couponid;
	}
	public String getBanxing() {
		return banxing;
	}
	public void setBanxing(String banxing) {
		this.banxing = banxing;
	}
	public String getCourseid() {
		return courseid;
	}
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getValidtime() {
		return validtime;
	}
	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}
	public boolean isTempUse() {
		return TempUse;
	}
	public void setTempUse(boolean tempUse) {
		TempUse = tempUse;
	}
	
	@Override
	public String toString() {
		return getTitle();
	}
	
	/**
	 * Both type and banxing are read from the "banxing" key. The title is always overwritten, so a
	 * missing "title" key yields "" rather than the default text. A missing price gives NaN from
	 * optDouble.
	 */
	public static Coupon parse(JSONObject jsonObj){
		Coupon coupon = new Coupon();
		coupon.setCouponid(jsonObj.optString("couponid"));
		coupon.setTitle(jsonObj.optString("title"));
		coupon.setType(jsonObj.optString("banxing"));
		coupon.setPrice(jsonObj.optDouble("price"));
		coupon.setValidtime(jsonObj.optString("validtime"));
		coupon.setBanxing(jsonObj.optString("banxing"));
		coupon.setCourseid(jsonObj.optString("courseid"));
		
		return coupon;
	}
}
