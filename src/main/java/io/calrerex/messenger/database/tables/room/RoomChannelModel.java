/*
 * Holds one row of the RoomChanelTableModel table as 25 string fields, each tied to a column by
 * @ColumnInfo, with id as the primary key. The DAO builds instances with the no-argument
 * constructor and fills them through the setters when reading. When writing, it reads them through
 * the getters, so every field needs a getter and a setter under the names the DAO calls. No field
 * is converted or validated; numbers, keys and flags are all kept as the strings stored in the
 * table.
 */
package io.calrerex.messenger.database.tables.room;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The DAO's queries spell out this same table name. Renaming it here alone would leave those
 * queries pointing at the old name.
 */
@Entity(tableName = "RoomChanelTableModel")
public class RoomChannelModel {
  /**
   * Primary key. Insert-or-replace overwrites the row on a duplicate id, and both delete and
   * getById match on this column.
   */
  @PrimaryKey()
  @ColumnInfo(name = "id")
  @NonNull
  private String id;

  @ColumnInfo(name = "name")
  @Nullable
  private String name;

  @ColumnInfo(name = "creator_public")
  @Nullable
  private String creatorPublic;


  @ColumnInfo(name = "joiner_public")
  @Nullable
  private String joinerPublic;

  @ColumnInfo(name = "payment_duration")
  @Nullable
  private String paymentDuration;

  @ColumnInfo(name = "total_duration")
  @Nullable
  private String totalDuration;

  @ColumnInfo(name = "capacity")
  @Nullable
  private String capacity;

  @ColumnInfo(name = "asset_short_code")
  @Nullable
  private String assetShortCode;

  @ColumnInfo(name = "asset_issuer")
  @Nullable
  private String assetIssuer;

  @ColumnInfo(name = "created_at")
  @Nullable
  private String createdAt;

  @ColumnInfo(name = "creator_share_volume")
  @Nullable
  private String creatorShareVolume;

  @ColumnInfo(name = "joiner_share_volume")
  @Nullable
  private String joinerShareVolume;

  @ColumnInfo(name = "gm_pub")
  @Nullable
  private String gmPub;

  @ColumnInfo(name = "gma_pub")
  @Nullable
  private String gmaPub;

  @ColumnInfo(name = "gmb_pub")
  @Nullable
  private String gmbPub;

  /**
   * Stored as free text. This class enforces no set of allowed values.
   */
  @ColumnInfo(name = "state")
  @Nullable
  private String state;

  @ColumnInfo(name = "agreement")
  @Nullable
  private String agreement;

  @ColumnInfo(name = "creator_next_bump_sn")
  @Nullable
  private String creatorNextBumpSn;

  @ColumnInfo(name = "creator_next_merge_sn")
  @Nullable
  private String creatorNextMergeSn;

  @ColumnInfo(name = "joiner_next_bump_sn")
  @Nullable
  private String joinerNextBumpSn;

  @ColumnInfo(name = "joiner_next_merge_sn")
  @Nullable
  private String joinerNextMergeSn;

  /**
   * It carries no nullability annotation, unlike the columns around it. The DAO still binds and
   * reads it with the same null checks as the others.
   */
  @ColumnInfo(name = "is_owner")
  private String isOwner;

  @ColumnInfo(name = "current_seq_gm")
  @Nullable
  private String currentSeqGm;

  @ColumnInfo(name = "current_seq_gma")
  @Nullable
  private String currentSeqGma;

  @ColumnInfo(name = "current_seq_gmb")
  @Nullable
  private String currentSeqGmb;

  /**
   * The insert adapter calls each getter once per write and sends the value to the column of the
   * same name. A getter that returns a different field would store that value under the wrong
   * column.
   */
  @Nullable
  public String getAgreement() {
    return agreement;
  }

  @Nullable
  public String getAssetIssuer() {
    return assetIssuer;
  }

  @Nullable
  public String getAssetShortCode() {
    return assetShortCode;
  }

  @Nullable
  public String getCapacity() {
    return capacity;
  }

  @Nullable
  public String getCreatedAt() {
    return createdAt;
  }

  @Nullable
  public String getCreatorNextBumpSn() {
    return creatorNextBumpSn;
  }

  @Nullable
  public String getCreatorNextMergeSn() {
    return creatorNextMergeSn;
  }

  @Nullable
  public String getCreatorPublic() {
    return creatorPublic;
  }

  @Nullable
  public String getCreatorShareVolume() {
    return creatorShareVolume;
  }

  @Nullable
  public String getCurrentSeqGm() {
    return currentSeqGm;
  }

  @Nullable
  public String getCurrentSeqGma() {
    return currentSeqGma;
  }

  @Nullable
  public String getCurrentSeqGmb() {
    return currentSeqGmb;
  }

  @Nullable
  public String getGmaPub() {
    return gmaPub;
  }

  @Nullable
  public String getGmbPub() {
    return gmbPub;
  }

  public String getId() {
    return id;
  }

  public String getIsOwner() {
    return this.isOwner;
  }

  @Nullable
  public String getJoinerNextBumpSn() {
    return joinerNextBumpSn;
  }

  @Nullable
  public String getJoinerPublic() {
    return joinerPublic;
  }

  @Nullable
  public String getJoinerNextMergeSn() {
    return joinerNextMergeSn;
  }

  @Nullable
  public String getJoinerShareVolume() {
    return joinerShareVolume;
  }

  @Nullable
  public String getGmPub() {
    return gmPub;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @Nullable
  public String getPaymentDuration() {
    return paymentDuration;
  }

  @Nullable
  public String getState() {
    return state;
  }

  @Nullable
  public String getTotalDuration() {
    return totalDuration;
  }


  /**
   * Setters store the value as given, null included, with no checks. When reading a row, the DAO
   * calls each one once per column.
   */
  public void setAgreement(String agreement) {
    this.agreement = agreement;
  }

  public void setAssetIssuer(String assetIssuer) {
    this.assetIssuer = assetIssuer;
  }

  public void setAssetShortCode(String assetShortCode) {
    this.assetShortCode = assetShortCode;
  }

  public void setCapacity(String capacity) {
    this.capacity = capacity;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public void setCreatorNextBumpSn(String creatorNextBumpSn) {
    this.creatorNextBumpSn = creatorNextBumpSn;
  }

  public void setCreatorNextMergeSn(String creatorNextMergeSn) {
    this.creatorNextMergeSn = creatorNextMergeSn;
  }

  public void setCreatorPublic(String creatorPublic) {
    this.creatorPublic = creatorPublic;
  }

  public void setCreatorShareVolume(String creatorShareVolume) {
    this.creatorShareVolume = creatorShareVolume;
  }

  public void setCurrentSeqGm(String currentSeqGm) {
    this.currentSeqGm = currentSeqGm;
  }

  public void setCurrentSeqGma(String currentSeqGma) {
    this.currentSeqGma = currentSeqGma;
  }

  public void setCurrentSeqGmb(String currentSeqGmb) {
    this.currentSeqGmb = currentSeqGmb;
  }

  public void setGmPub(String gmPub) {
    this.gmPub = gmPub;
  }

  public void setGmaPub(String gmaPub) {
    this.gmaPub = gmaPub;
  }

  public void setGmbPub(String gmbPub) {
    this.gmbPub = gmbPub;
  }

  /**
   * Changing the id of a model that is already stored means a later insert adds a new row and
   * leaves the old row in place.
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Accepts any string. The DAO copies it to is_owner unchanged.
   */
  public void setIsOwner(String isOwner) {
    this.isOwner = isOwner;
  }

  public void setJoinerNextBumpSn(String joinerNextBumpSn) {
    this.joinerNextBumpSn = joinerNextBumpSn;
  }

  public void setJoinerNextMergeSn(String joinerNextMergeSn) {
    this.joinerNextMergeSn = joinerNextMergeSn;
  }

  public void setJoinerPublic(String joinerPublic) {
    this.joinerPublic = joinerPublic;
  }

  public void setJoinerShareVolume(String joinerShareVolume) {
    this.joinerShareVolume = joinerShareVolume;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPaymentDuration(String paymentDuration) {
    this.paymentDuration = paymentDuration;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setTotalDuration(String totalDuration) {
    this.totalDuration = totalDuration;
  }
}
