/*
 * Holds one response for a tuia ad request as plain getters and setters: a code and desc string
 * plus one nested AdInfo with the ad's image, report and activity URLs and text fields. Every
 * value, including success and size, is kept as a String with no parsing or checks, so callers
 * must convert and validate it themselves.
 */
package com.lordavia.ad.adtuia.entity;

public class TuiaAdResponse {

    private String code;
    private String desc;
    private AdInfo data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public AdInfo getData() {
        return data;
    }

    public void setData(AdInfo data) {
        this.data = data;
    }

    /**
     * Static nested so it can be created without an outer TuiaAdResponse instance; it describes a
     * single ad and does no checks of its own.
     */
    public static class AdInfo {

        /**
         * Kept as text, not a boolean, and nothing in this class interprets it.
         */
        private String success;
        private String sckId;
        /**
         * Also a plain string; nothing here splits it into width and height.
         */
        private String size;
        private String imageUrl;
        private String reportExposureUrl;
        private String reportClickUrl;
        private String activityUrl;
        private String extDesc;
        private String extTitle;

        public String getSuccess() {
            return success;
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public String getSckId() {
            return sckId;
        }

        public void setSckId(String sckId) {
            this.sckId = sckId;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getReportExposureUrl() {
            return reportExposureUrl;
        }

        public void setReportExposureUrl(String reportExposureUrl) {
            this.reportExposureUrl = reportExposureUrl;
        }

        public String getReportClickUrl() {
            return reportClickUrl;
        }

        public void setReportClickUrl(String reportClickUrl) {
            this.reportClickUrl = reportClickUrl;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public void setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
        }

        public String getExtDesc() {
            return extDesc;
        }

        public void setExtDesc(String extDesc) {
            this.extDesc = extDesc;
        }

        public String getExtTitle() {
            return extTitle;
        }

        public void setExtTitle(String extTitle) {
            this.extTitle = extTitle;
        }
    }
}
