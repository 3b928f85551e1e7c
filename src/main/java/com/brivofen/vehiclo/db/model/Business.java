/*
 * Maps one business record to the _BUSINESS DynamoDB table through AWS SDK mapper annotations, and
 * also carries per-request values that are never stored. Each row is keyed by a numeric hash key
 * plus a string objectID sort key. Two global secondary indexes allow lookups by objectID alone
 * and by city and then area. Stored attribute names differ from the Java field names, so renaming
 * a Java field leaves the stored name alone, while changing an attributeName points the field at a
 * different stored attribute. Fields marked DynamoDBIgnore, such as coordinates, distance, the
 * lock and new flags and the average rating, exist only in memory and keep their initializer
 * values after loading unless a caller sets them.
 */
package com.brivofen.vehiclo.db.model;

import com.amazonaws.geo.model.GeoPoint;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIgnore;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIndexHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIndexRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.brivofen.vehiclo.db.GUIDUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable without declaring a serialVersionUID, so the JVM computes one from the
 * class shape, and adding or removing members changes it.
 */
@DynamoDBTable(tableName = "_BUSINESS")
public class Business implements Serializable {
  /**
   * Numeric partition key that, together with objectID below, forms the primary key, so two rows
   * may share a businessHashkey as long as their objectIDs differ; nothing in this class assigns
   * it.
   */
  @DynamoDBHashKey(attributeName = "bk_businessHashkey")
  private Long businessHashkey;
  /**
   * objectID is both the table's sort key and the partition key of BusinessFCMIndex, so a query on
   * that index finds a business without knowing its businessHashkey; changing it after saving
   * addresses a different item rather than the old one.
   */
  @DynamoDBRangeKey(attributeName = "objectID")
  @DynamoDBIndexHashKey(attributeName = "objectID", globalSecondaryIndexName = "BusinessFCMIndex")
  private String objectID;
  @DynamoDBAttribute(attributeName = "bk_name")
  private String businessName;
  @DynamoDBAttribute(attributeName = "bk_owner_name")
  private String ownerName;
  @DynamoDBAttribute(attributeName = "bk_contact")
  private String contact;
  @DynamoDBAttribute(attributeName = "bk_email_id")
  private String emailId;
  /**
   * Primitive int starting at 0, so a business without a stored count reads as zero rather than
   * null.
   */
  @DynamoDBAttribute(attributeName = "bk_man_power_count")
  private int manPwrCnt = 0;
  @DynamoDBAttribute(attributeName = "createdBy")
  private String createdBy;

  @DynamoDBAttribute(attributeName = "bk_street_address")
  private String streetAddr;
  /**
   * City is the partition key and area the sort key of BKCityAreaIndex, so a query on that index
   * must give a city and may narrow by area; items lacking a city carry no index key and so do not
   * appear in that index.
   */
  @DynamoDBIndexRangeKey(attributeName = "bk_area", globalSecondaryIndexName = "BKCityAreaIndex")
  private String area;
  @DynamoDBIndexHashKey(attributeName = "bk_city", globalSecondaryIndexName = "BKCityAreaIndex")
  private String city;
  @DynamoDBAttribute(attributeName = "bk_state")
  private String state;
  @DynamoDBAttribute(attributeName = "bk_country")
  private String country;
  @DynamoDBAttribute(attributeName = "bk_pincode")
  private String pinCode;

  @DynamoDBAttribute(attributeName = "bk_holiday")
  private String holiday;
  @DynamoDBAttribute(attributeName = "bk_registered_since")
  private String registeredSince;
  @DynamoDBAttribute(attributeName = "bk_registration_expiry")
  private String regExpiry;
  @DynamoDBAttribute(attributeName = "createdAt")
  private String createdAt;
  @DynamoDBAttribute(attributeName = "updatedAt")
  private String updatedAt;

  @DynamoDBAttribute(attributeName = "bk_closing_hour")
  private String closingHr;
  @DynamoDBAttribute(attributeName = "bk_opening_hour")
  private String openingHr;
  /**
   * These list attributes start as empty ArrayLists, so a fresh object never returns null from
   * their getters; setters replace the reference and getters hand back the held list itself, so a
   * caller editing the returned list edits this object.
   */
  @DynamoDBAttribute(attributeName = "bk_types")
  private List<String> businessTypeList = new ArrayList<>();
  @DynamoDBAttribute(attributeName = "bk_vehicle_make")
  private List<String> vehicleMakeList = new ArrayList<>();
  @DynamoDBAttribute(attributeName = "bk_vehicle_type")
  private List<String> vehicleTypeList = new ArrayList<>();
  @DynamoDBAttribute(attributeName = "bk_photo")
  private List<String> photoList = new ArrayList<>();
  /**
   * Kept only in memory and defaulting to 0.0, so a business whose coordinates were never set
   * reads as the point at latitude 0, longitude 0.
   */
  @DynamoDBIgnore
  private Double latitude = 0.0d;
  @DynamoDBIgnore
  private Double longitude = 0.0d;

  @DynamoDBIgnore
  private boolean isLocked = false;
  /**
   * Excluded from JSON by Jackson but, unlike latitude and longitude above, carries no
   * DynamoDBIgnore.
   */
  @JsonIgnore
  private GeoPoint geoPoint;
  /**
   * Held only in memory; nothing in this class computes it, so it stays 0.0 until a caller sets it
   * for the current result.
   */
  @DynamoDBIgnore
  private double distance = 0.0d;
  @DynamoDBIgnore
  private boolean isNew = false;
  /**
   * Skipped by both Jackson and the mapper, so it lasts only as long as this object.
   */
  @JsonIgnore
  @DynamoDBIgnore
  private String profilePicFileName;

  //Review support
  @DynamoDBAttribute(attributeName = "bk_current_count")
  private Integer ratingCount = 0;
  /**
   * Stored under bk_last_total_rating alongside the count stored under bk_current_count just
   * above; both start at zero on a new object.
   */
  @DynamoDBAttribute(attributeName = "bk_last_total_rating")
  private Double lastRating = 0d;
  /**
   * Not stored, so after loading it is 0 until a caller sets it; nothing in this class derives it
   * from the count and total above.
   */
  @DynamoDBIgnore
  private Double averageRating = 0d;
  @DynamoDBIgnore
  private Double rewardsPoints = 0d;
  /**
   * Default of 3 applies to new objects and to loaded items that lack the freeOffersLimit
   * attribute.
   */
  @DynamoDBAttribute(attributeName = "freeOffersLimit")
  private int maxFreeOffers = 3;

  /**
   * This attribute and the gstNumber and garageRegNumber strings start as the literal text "Not
   * Available" rather than null, so an unset value is saved as that text and a null check will not
   * detect it.
   */
  @DynamoDBAttribute(attributeName = "avgSrvTime")
  private String avgServiceTime = "Not Available";
  @DynamoDBAttribute(attributeName = "avgSrvCost")
  private String avgServiceCost = "Not Available";
  @DynamoDBAttribute(attributeName = "gstNumber")
  private String gstNumber = "Not Available";
  @DynamoDBAttribute(attributeName = "serviceAdvNameList")
  private List<String> serviceAdvNames = new ArrayList<>();
  @DynamoDBAttribute(attributeName = "taxMaps")
  private List<String> taxMaps = new ArrayList<>();
  @DynamoDBAttribute(attributeName = "servicePackages")
  private List<String> servicePackages = new ArrayList<>();
  @DynamoDBAttribute(attributeName = "garageRegNumber")
  private String garageRegNumber = "Not Available";

  /**
   * Boxes the primitive flag, so this getter never returns null; the setter unboxes its argument,
   * so passing null throws NullPointerException, and the lock flag's accessors behave the same
   * way.
   */
  public Boolean getIsNew() {
    return isNew;
  }

  public void setIsNew(Boolean isNew) {
    this.isNew = isNew;
  }

  public Boolean getIsLocked() {
    return isLocked;
  }

  public void setIsLocked(Boolean isLocked) {
    this.isLocked = isLocked;
  }

  public String getProfilePicFileName() {
    return profilePicFileName;
  }

  public void setProfilePicFileName(String profilePicFileName) {
    this.profilePicFileName = profilePicFileName;
  }

  /**
   * Lazily assigns a fresh GUID when the key is null or empty, so the first read fixes the ID and
   * later reads return that value; any caller of this getter, such as a JSON serializer, triggers
   * it, so call setObjectID first to choose a specific ID.
   */
  public String getObjectID() {
    if (objectID == null || objectID.length() == 0)
      objectID = GUIDUtils.generateGUID();
    return objectID;
  }

  public void setObjectID(String objectID) {
    this.objectID = objectID;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  public String getBusinessName() {
    return businessName;
  }

  public void setBusinessName(String businessName) {
    this.businessName = businessName;
  }

  public String getOwnerName() {
    return ownerName;
  }

  public void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }

  public String getEmailId() {
    return emailId;
  }

  public void setEmailId(String emailId) {
    this.emailId = emailId;
  }

  public String getContact() {
    return contact;
  }

  public void setContact(String contact) {
    this.contact = contact;
  }

  public int getManPwrCnt() {
    return manPwrCnt;
  }

  public void setManPwrCnt(int manPwrCnt) {
    this.manPwrCnt = manPwrCnt;
  }

  public String getStreetAddr() {
    return streetAddr;
  }

  public void setStreetAddr(String streetAddr) {
    this.streetAddr = streetAddr;
  }

  public String getArea() {
    return area;
  }

  public void setArea(String area) {
    this.area = area;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getPinCode() {
    return pinCode;
  }

  public void setPinCode(String pinCode) {
    this.pinCode = pinCode;
  }

  public String getHoliday() {
    return holiday;
  }

  public void setHoliday(String holiday) {
    this.holiday = holiday;
  }

  public String getRegisteredSince() {
    return registeredSince;
  }

  public void setRegisteredSince(String registeredSince) {
    this.registeredSince = registeredSince;
  }

  public String getRegExpiry() {
    return regExpiry;
  }

  public void setRegExpiry(String regExpiry) {
    this.regExpiry = regExpiry;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public String getClosingHr() {
    return closingHr;
  }

  public void setClosingHr(String closingHr) {
    this.closingHr = closingHr;
  }

  public String getOpeningHr() {
    return openingHr;
  }

  public void setOpeningHr(String openingHr) {
    this.openingHr = openingHr;
  }

  public List<String> getBusinessTypeList() {
    return businessTypeList;
  }

  public void setBusinessTypeList(List<String> businessTypeList) {
    this.businessTypeList = businessTypeList;
  }

  public List<String> getVehicleMakeList() {
    return vehicleMakeList;
  }

  public void setVehicleMakeList(List<String> vehicleMakeList) {
    this.vehicleMakeList = vehicleMakeList;
  }

  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public GeoPoint getGeoPoint() {
    return geoPoint;
  }

  public void setGeoPoint(GeoPoint geoPoint) {
    this.geoPoint = geoPoint;
  }

  public List<String> getVehicleTypeList() {
    return vehicleTypeList;
  }

  public void setVehicleTypeList(List<String> vehicleTypeList) {
    this.vehicleTypeList = vehicleTypeList;
  }

  public Long getBusinessHashkey() {
    return businessHashkey;
  }

  public void setBusinessHashkey(Long businessHashkey) {
    this.businessHashkey = businessHashkey;
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  /**
   * Takes a primitive int while the field and getter use Integer, so no call through this setter
   * can store null.
   */
  public void setRatingCount(int ratingCount) {
    this.ratingCount = ratingCount;
  }

  public Integer getRatingCount() {
    return ratingCount;
  }

  public void setLastRating(Double lastRating) {
    this.lastRating = lastRating;
  }

  public Double getLastRating() {
    return lastRating;
  }

  public void setAverageRating(Double averageRating) {
    this.averageRating = averageRating;
  }

  public Double getAverageRating() {
    return averageRating;
  }

  public Double getRewardsPoints() {
    return rewardsPoints;
  }

  public void setRewardsPoints(Double rewardsPoints) {
    this.rewardsPoints = rewardsPoints;
  }

  public int getMaxFreeOffers() {
    return maxFreeOffers;
  }

  public void setMaxFreeOffers(int maxFreeOffers) {
    this.maxFreeOffers = maxFreeOffers;
  }



  public List<String> getPhotoList() {
    return photoList;
  }

  public void setPhotoList(List<String> photoList) {
    this.photoList = photoList;
  }

  public String getAvgServiceTime() {
    return avgServiceTime;
  }

  public void setAvgServiceTime(String avgServiceTime) {
    this.avgServiceTime = avgServiceTime;
  }

  public String getAvgServiceCost() {
    return avgServiceCost;
  }

  public void setAvgServiceCost(String avgServiceCost) {
    this.avgServiceCost = avgServiceCost;
  }

  public List<String> getServiceAdvNames() {
    return serviceAdvNames;
  }

  public void setServiceAdvNames(List<String> serviceAdvNames) {
    this.serviceAdvNames = serviceAdvNames;
  }

  public List<String> getServicePackages() {
    return servicePackages;
  }

  public void setServicePackages(List<String> servicePackages) {
    this.servicePackages = servicePackages;
  }

  public List<String> getTaxMaps() {
    return taxMaps;
  }

  public void setTaxMaps(List<String> taxMaps) {
    this.taxMaps = taxMaps;
  }

  public String getGstNumber() {
    return gstNumber;
  }

  public void setGstNumber(String gstNumber) {
    this.gstNumber = gstNumber;
  }

  public String getGarageRegNumber() {
    return garageRegNumber;
  }

  public void setGarageRegNumber(String garageRegNumber) {
    this.garageRegNumber = garageRegNumber;
  }
}
