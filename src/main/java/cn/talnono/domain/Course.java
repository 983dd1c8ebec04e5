/*
 * Describes one course with its identifiers, state, times, price and flags, plus the class
 * packages that belong to it. Almost every value is kept as text exactly as received; only
 * courseId and type are ints.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A course (subject) of an exam; type 0 is a subject row of the menu, other types its headers. */
public class Course implements Serializable {

    /**
     * Pinned so serialized courses, for example those inside an Account, stay readable after the
     * class gains fields.
     */
    private static final long serialVersionUID = 1L;

    private int courseId;
    private String courseName;
    private String courseType;
    private String categoryid;
    private int type;
    private String agreementId;
    /**
     * State, times, flags and price are strings, so comparing or doing arithmetic on them needs
     * parsing by the caller. An absent value is null, not empty.
     */
    private String curState;
    private String endTime;
    private String studyTime;
    private String remainderTime;
    private String isvideo;
    private String isyearsquestion;
    private String ctname;
    private String price;
    /**
     * Starts empty and has no setter, so callers fill the live list returned by getPackages.
     * Unlike Account's list getters, getPackages does not replace a null.
     */
    private List<Classes> packages = new ArrayList<Classes>();

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    /**
     * type is an int that defaults to 0, so a course built in code without setType counts as a
     * subject row.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(String agreementId) {
        this.agreementId = agreementId;
    }

    public String getCurState() {
        return curState;
    }

    public void setCurState(String curState) {
        this.curState = curState;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public String getRemainderTime() {
        return remainderTime;
    }

    public void setRemainderTime(String remainderTime) {
        this.remainderTime = remainderTime;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public String getIsyearsquestion() {
        return isyearsquestion;
    }

    public void setIsyearsquestion(String isyearsquestion) {
        this.isyearsquestion = isyearsquestion;
    }

    public String getCtname() {
        return ctname;
    }

    public void setCtname(String ctname) {
        this.ctname = ctname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<Classes> getPackages() {
        return packages;
    }
}
