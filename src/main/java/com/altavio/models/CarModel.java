/*
 * Holds the details of one car offered for carpooling: its identifiers, plate, colour, location,
 * audit state and three image records (car photo, driving licence and vehicle licence). The plain
 * string fields are set and read directly. Each image is set from a raw string that is wrapped in
 * a new CarImageModel, and its getter never returns null.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

import java.io.Serializable;

/**
 * 想要拼车的车辆信息
 *
 */
public class CarModel extends AbsModel implements Serializable{
    /**
     * Fixed so that serialized instances still match this class; changing it makes CarModel data
     * serialized earlier unreadable.
     */
    private static final long serialVersionUID = 2146374547459441635L;
    //车的id
    private String carId;
    //品牌
    private String carSeriesName;
    //品牌logo
    private String carBrandLogo;
    //车的归属地
    private String carLocation;
    //车牌号码
    private String carNumber;
    //车辆颜色
    private String  carColor;
    //车辆的审核信息
    private String auditStatus;
    //车架号
    private String carframeNumber;
    //发动机号
    private String engineNumber;
    //身份证号
    private String identityCard;
    //车辆照片
    private CarImageModel carPhoto;
    //驾驶证
    private CarImageModel driverLicense;
    //行驶证
    private CarImageModel vehicleLicense;

    public String getIdentityCard() {
        return identityCard;
    }
    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }
    public String getCarId() {
        return carId;
    }
    public void setCarId(String carId) {
        this.carId = carId;
    }
    
    public String getCarSeriesName() {
		return carSeriesName;
	}
	public void setCarSeriesName(String carSeriesName) {
		this.carSeriesName = carSeriesName;
	}
	public String getCarBrandLogo() {
		return carBrandLogo;
	}
	public void setCarBrandLogo(String carBrandLogo) {
		this.carBrandLogo = carBrandLogo;
	}
	public String getCarLocation() {
        return carLocation;
    }
    public void setCarLocation(String carLocation) {
        this.carLocation = carLocation;
    }
    public String getAuditStatus() {
        return auditStatus;
    }
    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }
    public String getCarNumber() {
        return carNumber;
    }
    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }
    public String getCarColor() {
        return carColor;
    }
    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }
    public String getCarframeNumber() {
        return carframeNumber;
    }
    public void setCarframeNumber(String carframeNumber) {
        this.carframeNumber = carframeNumber;
    }
    public String getEngineNumber() {
        return engineNumber;
    }
    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }
    /**
     * When no photo has been set, a fresh empty CarImageModel is returned but not stored. Edits
     * made to it are lost, and each call yields a different object.
     */
    public CarImageModel getCarPhoto() {
        return carPhoto==null?new CarImageModel():carPhoto;
    }
    /**
     * Takes a raw string rather than a CarImageModel: each call builds a new image model, passes
     * the string to its setDatas and replaces any earlier one.
     */
    public void setCarPhoto(String datas) {
        this.carPhoto = new CarImageModel();
        this.carPhoto.setDatas(datas);
    }
    /**
     * Same null handling as getCarPhoto: an unset driving licence reads as a new empty image that
     * is not kept.
     */
    public CarImageModel getDriverLicense() {
        return driverLicense==null?new CarImageModel():driverLicense;
    }
    public void setDriverLicense(String datas) {
        this.driverLicense = new CarImageModel();
        this.driverLicense.setDatas(datas);
    }
    /**
     * As above, an unset vehicle licence reads as a new, unstored empty CarImageModel.
     */
    public CarImageModel getVehicleLicense() {
        return vehicleLicense==null?new CarImageModel():vehicleLicense;
    }
    public void setVehicleLicense(String  datas) {
        this.vehicleLicense = new CarImageModel();
        this.vehicleLicense.setDatas(datas);
    }
    
    
}
