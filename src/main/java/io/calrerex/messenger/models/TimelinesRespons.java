/*
 * Gson-mapped page of a paginated timeline response: the data list of GetTimeLineData items plus
 * paging metadata, such as the current page, per-page size, item positions and page URLs. Each
 * field is tied to its snake_case JSON key by @SerializedName and marked @Expose. The getters and
 * setters only read and write the fields.
 */
package io.calrerex.messenger.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.calrerex.messenger.models.GetTimeLineRequest.GetTimeLineData;

import java.util.ArrayList;

public class TimelinesRespons {

    /**
     * Boxed Integer, so an absent current_page key leaves null rather than 0, and unboxing it then
     * throws NullPointerException.
     */
    @SerializedName("current_page")
    @Expose
    private Integer currentPage;
    /**
     * Starts as null. If the JSON has no data key, getData returns null rather than an empty list,
     * so callers must check for null before iterating.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<GetTimeLineData> data = null;
    @SerializedName("first_page_url")
    @Expose
    private String firstPageUrl;
    @SerializedName("from")
    @Expose
    private Integer from;
    @SerializedName("next_page_url")
    @Expose
    private String nextPageUrl;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("per_page")
    @Expose
    private Integer perPage;
    /**
     * Typed Object, not String, so Gson keeps whatever JSON value arrives: a string stays a String
     * and a JSON null stays null. Callers must check the type before using it as text.
     */
    @SerializedName("prev_page_url")
    @Expose
    private Object prevPageUrl;
    @SerializedName("to")
    @Expose
    private Integer to;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public ArrayList<GetTimeLineData> getData() {
        return data;
    }

    public void setData(ArrayList<GetTimeLineData> data) {
        this.data = data;
    }

    public String getFirstPageUrl() {
        return firstPageUrl;
    }

    public void setFirstPageUrl(String firstPageUrl) {
        this.firstPageUrl = firstPageUrl;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public void setPerPage(Integer perPage) {
        this.perPage = perPage;
    }

    public Object getPrevPageUrl() {
        return prevPageUrl;
    }

    public void setPrevPageUrl(Object prevPageUrl) {
        this.prevPageUrl = prevPageUrl;
    }

    public Integer getTo() {
        return to;
    }

    public void setTo(Integer to) {
        this.to = to;
    }

}
