/*
 * Row type for the TransactionRoomXDRTableModel table: Room maps each private field to the column
 * named in its ColumnInfo, and the DAO reads and writes those fields only through the getters and
 * setters. Every value, including sequence numbers and timestamps, is held as a String.
 */
package io.calrerex.messenger.database.tables.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * hashTx is the primary key, so two records with the same hashTx cannot both be stored.
 */
@Entity(
        tableName = "TransactionRoomXDRTableModel",
        primaryKeys = "hashTx"
)
public class TransactionRecord {
    @NonNull
    public String getHashTx(){
        return hashTx;
    }
    public void setHashTx(@NonNull String hashTx){
        this.hashTx = hashTx;
    }
    /**
     * Annotated NonNull on the field, the getter and the setter because it is the primary key
     * column.
     */
    @ColumnInfo(name="hashTx")
    @NonNull
    private String hashTx;

    public String getSourceAccount() {
        return sourceAccount;
    }
    public void setSourceAccount(String sourceAccount) {
        this.sourceAccount = sourceAccount;
    }
    @ColumnInfo(name="source_account")
    private String sourceAccount;


    public String getChannelId() {
        return channelId;
    }
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    @ColumnInfo(name="channel_id")
    private String channelId;

    public String getSequenceNumber() {
        return sequenceNumber;
    }
    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    /**
     * Stored as text, so SQL comparisons on this column are string comparisons.
     */
    @ColumnInfo(name="sequence_number")
    private String sequenceNumber;

    public String getXdr() {
        return xdr;
    }
    public void setXdr(String xdr) {
        this.xdr = xdr;
    }
    @ColumnInfo(name="xdr")
    private String xdr;

    public String getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    /**
     * Also text; queries that sort on it order values by string comparison.
     */
    @ColumnInfo(name="created_at")
    private String createdAt;

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    @ColumnInfo(name="type")
    private String type;

}
