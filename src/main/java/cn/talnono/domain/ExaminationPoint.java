/*
 * Holds one knowledge point with its text, study count and two marks. Every value is text, counts
 * included.
 */
package cn.talnono.domain;

import java.io.Serializable;

/** An examination point (knowledge point) of a node, read with Gson. */
public class ExaminationPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private String kpid;
    private String desc;
    private String intro;
    private String content;
    private String learningtimes;
    private String master;
    private String sign;

    public String getKpid() {
        return kpid;
    }

    public String getDesc() {
        return desc;
    }

    public String getIntro() {
        return intro;
    }

    public String getContent() {
        return content;
    }

    public String getLearningtimes() {
        return learningtimes;
    }

    public String getMaster() {
        return master;
    }

    /**
     * master and sign are the only fields with setters, so they are the only values that code
     * outside the class can change after the object is filled.
     */
    public void setMaster(String master) {
        this.master = master;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
