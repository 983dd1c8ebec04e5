/*
 * Holds one unit's study statistics as strings: name, answer times, answer count, total, accuracy
 * and learning time. parse copies a JSON object's keys into these fields, and toString returns the
 * unit name.
 */
package cn.talnono.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class Report implements Serializable{

	private static final long serialVersionUID = -1058775813860395765L;

	private String name;
	private String answerTime;
	private String answerNumber;
	private String answerTotal;
	private String accuracy;
	private String learningTime;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAnswerTime() {
		return answerTime;
	}
	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}
	public String getAnswerNumber() {
		return answerNumber;
	}
	public void setAnswerNumber(String answerNumber) {
		this.answerNumber = answerNumber;
	}
	public String getAnswerTotal() {
		return answerTotal;
	}
	public void setAnswerTotal(String answerTotal) {
		this.answerTotal = answerTotal;
	}
	public String getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
	public String getLearningTime() {
		return learningTime;
	}
	public void setLearningTime(String learningTime) {
		this.learningTime = learningTime;
	}
	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * JSON keys differ from field names: unitname fills name, answertimes fills answerTime,
	 * answernumber fills answerNumber and total fills answerTotal. A missing key becomes ""
	 * through optString, so no field is left null after parsing. No value is converted to a number
	 * here; accuracy and learningtime are kept exactly as the JSON gives them.
	 */
	public static Report parse(JSONObject jsonObj){
		Report report = new Report();
		report.setName(jsonObj.optString("unitname"));
		report.setAnswerTime(jsonObj.optString("answertimes"));
		report.setAnswerNumber(jsonObj.optString("answernumber"));
		report.setAnswerTotal(jsonObj.optString("total"));
		report.setAccuracy(jsonObj.optString("accuracy"));
		report.setLearningTime(jsonObj.optString("learningtime"));	
		
		return report;
	}
}
