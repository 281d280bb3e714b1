/*
 * Holds the band paired with a person: the parts of its barcode (client code, create time, product
 * type, serial number and cvt code) plus its software and hardware versions. getBeanFromBarcode
 * splits a scanned code into a new bean. savaToDataBase updates the current person's existing band
 * row or else inserts this one, and DatabaseHelper joins the stored parts back into the bound
 * band's name. The firmware checks turn the software version string into an integer by removing
 * its dots.
 */
package com.elrirel.tracker.pedometer.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.elrirel.tracker.pedometer.common.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Table(name = "t_bandBean")
public class BandBean extends Model{

    @Column(name = "clientCode")
    private String clientCode;

    @Column(name = "createTime")
    private String createTime;

    @Column(name = "hwVersion")
    private String hwVersion;

    @Column(name = "elrirelCode")
    private String elrirelCode;

    @Column(name = "personId")
    private String personId;

    @Column(name = "productMode")
    private String productMode;

    @Column(name = "productType")
    private String productType;

    @Column(name = "serialNumber")
    private String serialNumber;

    @Column(name = "swVersion")
    private String swVersion;

    public BandBean() {
    }

    public static BandBean getBeanFromBarcode(String barcode) {
        return getBeanFromBarcode_elrirel(barcode);
    }

    /**
     * Dots are removed and the digits read as one number, so "1.12" and "1.1.2" both give 112. A
     * null string, or any character other than a digit or a dot, makes this throw.
     */
    public static int getVersion(String version) {
        String temp = version.replace(".", "");
        return Integer.valueOf(temp);
    }

    /**
     * Requires swVersion to be set. Returns true from 112 upward, so "1.12" qualifies and "1.11"
     * does not.
     */
    public boolean isA3AppSwitchEnable() {
        return (getVersion(swVersion) >= 112);
    }

    /**
     * True only for 112 and 113, e.g. "1.13"; false from "1.14" on.
     */
    public boolean isA3AppAlarmWorkacound() {
        return getVersion(swVersion) >= 112 && getVersion(swVersion) <= 113;
    }

    /**
     * Collects every run of digits joined by dots, in order. The first match becomes the software
     * version and the second the hardware version, so "SW 1.12 HW 2.0" gives 1.12 and 2.0. Fewer
     * than two matches makes the get calls throw IndexOutOfBoundsException. Each match is also
     * printed to standard output.
     */
    public List<String> setDeviceVersions(String info) {
        Pattern p = Pattern.compile("\\d+(\\.\\d+)*");
        Matcher m = p.matcher(info);
        List<String> versions = new ArrayList<String>();
        while (m.find()) {
            System.out.println(m.group());
            versions.add(m.group());
        }
        this.swVersion = versions.get(0);
        this.hwVersion = versions.get(1);
        return versions;
    }

    public static BandBean getBeanFromBarcode_elrirel(String barcode) {
        String av = barcode.trim();
        BandBean bean = new BandBean();
        String device = "";
        // Records the first registered prefix, in array order, that the trimmed code starts with.
        // When none matches, device stays empty and len is 0.
        String[] all = Constant.getMatchBrands();

        for (int i = 0; i < all.length; i++) {
            boolean elrirel = av.startsWith(all[i]);
            if (elrirel == true) {
                device = all[i];
                break;
            }
        }

        int len = device.length();
        // Every part starts as an empty string, so no barcode field is left null.
        bean.setClientCode("");
        bean.setCreateTime("");
        bean.setProductType("");
        bean.setSerialNumber("");
        bean.setCvtCode("");

        if (av.length() >= len) {
            // Fixed positions: two characters each for client code, create time and product type,
            // then the rest as serial number. So "AB1203XYZ" splits into AB, 12, 03 and XYZ. A
            // code shorter than six characters makes substring throw.
            bean.setClientCode(av.substring(0, 2));
            bean.setCreateTime(av.substring(2, 4));

            bean.setProductType(av.substring(4, 6));
            bean.setSerialNumber(av.substring(6, av.length()));

            if (av.length() == 19) {
                bean.setCvtCode(av.substring(av.length(), 19));
            }

        }
        else {
            bean.setClientCode(av.substring(0, 6));
            bean.setCreateTime(av.substring(7, 8));
            bean.setProductType(av.substring(8, 9));
            bean.setSerialNumber(av.substring(9, 10));
            bean.setCvtCode(av.substring(10, len));
        }
        return bean;
    }

    /**
     * A null barcode gives false; otherwise Constant.isRegisteredBrand decides, using the
     * untrimmed code.
     */
    public static boolean isDeviceCorrect(String barcode) {
        return isElriRelDeviceCorrect(barcode);

    }

    public static boolean isElriRelDeviceCorrect(String barcode) {
        if (barcode == null)
            return false;
        else
            return Constant.isRegisteredBrand(barcode);
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * The cvt code is kept in the elrirelCode column.
     */
    public String getCvtCode() {
        return elrirelCode;
    }

    public String getPersonId() {
        return personId;
    }

    public String getProductMode() {
        return productMode;
    }

    public String getProductType() {
        return productType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getHardwareVersion() {
        return hwVersion;
    }

    public String getSoftwareVersion() {
        return swVersion;
    }

    /**
     * Needs a current person; without one nothing is saved. The lookup matches on the person's
     * serverId. An existing row receives this bean's codes, product mode and product type and is
     * saved in place, so it keeps its id.
     */
    public void savaToDataBase() {
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        if( person==null){
            return;
        }

        String personId = person.getServerId();
        BandBean bandRecord = new Select()
                .from(BandBean.class)
                .where("personId = ? ", personId)
                .executeSingle();
        if (bandRecord != null) {
            bandRecord.setClientCode(this.getClientCode());
            bandRecord.setCvtCode(this.getCvtCode());
            bandRecord.setSerialNumber(this.getSerialNumber());
            bandRecord.setCreateTime(this.getCreateTime());
            bandRecord.setProductMode(this.getProductMode());
            bandRecord.setProductType(this.getProductType());
            bandRecord.save();
        } else {
            this.setPersonId(personId);
            this.save();
        }
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCvtCode(String code) {
        this.elrirelCode = code;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setProductMode(String productMode) {
        this.productMode = productMode;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setHardwareVersion(String versionNumber) {
        this.hwVersion = versionNumber;
    }

    public void setSoftwareVersion(String versionNumber) {
        this.swVersion = versionNumber;
    }

}
