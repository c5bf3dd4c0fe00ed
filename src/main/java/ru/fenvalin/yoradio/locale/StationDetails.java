/*
 * Mutable holder for one station's details: identity, location, presentation text, bitrate, tag
 * ids, three stream variants, a published flag and a sort key. Every field has a plain getter and
 * setter with no validation, so values are stored exactly as set, nulls included. Until they are
 * set, numeric fields read as 0, booleans as false and references as null.
 */
package ru.fenvalin.yoradio.locale;

public class StationDetails {
    private long id;
    private String country;
    private String name;
    private String website;
    private String city;
    private String logo;
    private int bitrate;
    private boolean featured;
    /**
     * This is a boxed Long array, so single entries may be null; the getter and setter share one
     * array reference with no copying.
     */
    private Long[] tagIds;
    private String description;
    /** The stream URLs as the catalog gives them, XOR-encoded: normal, low and high quality. */
    private String stream;
    private String streamLo;
    private String streamHi;
    private boolean published;
    private int sort;

    public void setId(long id) {
        this.id = id;
    }

    public Long[] getTagIds() {
        // Returns the stored array itself, so changes the caller makes to it show up in this
        // object.
        return tagIds;
    }

    public long getId() {
        return id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCountry() {
        return country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLogo() {
        return logo;
    }

    public String getWebsite() {
        return website;
    }

    public String getCity() {
        return city;
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setTagIds(Long[] tagIds) {
        this.tagIds = tagIds;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getStreamLo() {
        return streamLo;
    }

    public void setStreamLo(String streamLo) {
        this.streamLo = streamLo;
    }

    public String getStreamHi() {
        return streamHi;
    }

    public void setStreamHi(String streamHi) {
        this.streamHi = streamHi;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
