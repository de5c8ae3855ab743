/*
 * Models the common header of a raw data record as an immutable object assembled through
 * ParamDataBuilder, and supplies the cleaning step for this record type. Its cleansingSpecific,
 * reached from AbstractParam.cleansing after custom keys are flattened and empty strings removed,
 * fills defaults, replaces a timestamp lying far in the future and adds derived date fields to the
 * same JSON object. dataName reports a fixed category name for this type.
 */
package com.quanelin.skuld.sdk.model.param;

import com.alibaba.fastjson.JSONObject;
import com.quanelin.skuld.sdk.annotation.FieldState;
import com.quanelin.skuld.sdk.em.Platform;
import com.quanelin.skuld.sdk.em.Required;
import com.quanelin.skuld.sdk.em.Source;
import com.quanelin.skuld.sdk.tools.CollectionTools;
import com.quanelin.skuld.sdk.tools.DateTimeTools;
import com.quanelin.skuld.sdk.tools.Preconditions;

import java.beans.ConstructorProperties;
import java.util.Date;

/**
 * Raw Data Definition
 *
 */
public class ParamData extends AbstractParam {

    /**
     * Returned by dataName; separate from the per-record category_s value.
     */
    private static final String CATEGORY = "param_data";

    /**
     * 数据类别
     */
    @FieldState(explain = "数据类别", required = Required.YES, source = Source.GAME)
    private String category_s;
    /**
     * 标识 APP ID
     */
    @FieldState(explain = "标识 APP ID", required = Required.YES, source = Source.GAME)
    private String app_id_s;
    /**
     * 应用 VersionName
     */
    @FieldState(explain = "应用 VersionName", required = Required.YES, source = Source.GAME)
    private String app_version_name_s;
    /**
     * 应用 VersionCode
     */
    @FieldState(explain = "应用 VersionCode", required = Required.YES, source = Source.GAME)
    private String app_version_code_s;
    /**
     * 平台
     */
    @FieldState(explain = "平台", required = Required.YES, source = Source.GAME)
    private Platform platform_s;
    /**
     * 大区 ID
     */
    @FieldState(explain = "大区 ID", required = Required.NO, source = Source.GAME)
    private String region_s;
    /**
     * 服 ID
     */
    @FieldState(explain = "服 ID", required = Required.NO, source = Source.GAME)
    private String server_s;
    /**
     * 渠道标识
     */
    @FieldState(explain = "渠道标识", required = Required.YES, source = Source.GAME)
    private String channel_s;
    /**
     * 数据时间
     */
    @FieldState(explain = "数据时间", required = Required.YES, source = Source.GAME)
    private long data_unix;
    /**
     * 唯一主键 ID
     */
    @FieldState(explain = "唯一主键 ID", required = Required.NO, source = Source.SDK_RECEIVER)
    private String id_s;

    /**
     * ConstructorProperties names the parameters in order so bean tools can map properties onto
     * this private constructor; within the class only the builder calls it.
     */
    @ConstructorProperties({"category_s", "app_id_s", "app_version_name_s", "app_version_code_s", "platform_s", "region_s", "server_s", "channel_s", "data_unix", "id_s"})
    private ParamData(String category_s, String app_id_s, String app_version_name_s, String app_version_code_s, Platform platform_s, String region_s, String server_s, String channel_s, long data_unix, String id_s) {
        this.category_s = category_s;
        this.app_id_s = app_id_s;
        this.app_version_name_s = app_version_name_s;
        this.app_version_code_s = app_version_code_s;
        this.platform_s = platform_s;
        this.region_s = region_s;
        this.server_s = server_s;
        this.channel_s = channel_s;
        this.data_unix = data_unix;
        this.id_s = id_s;
    }

    /**
     * Each call returns a fresh builder whose strings and platform start null and data_unix starts
     * at 0.
     */
    public static ParamDataBuilder builder() {
        return new ParamDataBuilder();
    }

    @Override
    JSONObject cleansingSpecific(JSONObject object) {

        // Six keys are given "unknown" through putIfAbsent; the two version keys and id_s get no
        // fallback, and because blank values were removed earlier, a key sent as "" is treated
        // like a missing one.
        CollectionTools.putIfAbsent(object, "category_s", "unknown");
        CollectionTools.putIfAbsent(object, "app_id_s", "unknown");
        CollectionTools.putIfAbsent(object, "platform_s", "unknown");
        CollectionTools.putIfAbsent(object, "region_s", "unknown");
        CollectionTools.putIfAbsent(object, "server_s", "unknown");
        CollectionTools.putIfAbsent(object, "channel_s", "unknown");

        // data_unix is the one value this step insists on; missing or empty fails here, before any
        // time arithmetic.
        Preconditions.checkNotNullOrEmpty(object.getString("data_unix"), "data_unix must NotNullOrEmpty");
        // The value is handled as seconds since the epoch, as the later scaling by 1000 shows.
        long data_unix = object.getLongValue("data_unix");
        long nowUnixSec = DateTimeTools.nowUnixSec();
        long secDiff = nowUnixSec - data_unix;
        // Only a time more than 86400 seconds ahead of now is replaced: with now 1000000 and data
        // 1090000, secDiff is -90000 and 90000 > 86400, so the record gets now and keeps the
        // original in data_abnormal_unix; past times of any age pass unchanged.
        if (-secDiff > 24 * 60 * 60) {
            object.put("data_unix", nowUnixSec);
            object.put("data_abnormal_unix", data_unix);
            data_unix = nowUnixSec;
        }
        // The delay uses the corrected time, never the rejected future value.
        object.put("delay_cleaning_begin_sec_l", DateTimeTools.delaySecCalculate(data_unix));

        // Seconds are scaled to milliseconds for Date, and the three formatted fields below
        // describe this same instant.
        Date date = new Date(data_unix * 1000);
        object.put("data_iso_yyyyMMdd_s", DateTimeTools.formatDate(date, "yyyyMMdd"));
        // The "H" pattern is unpadded, such as "7" or "23", so parseLong gives 0 to 23.
        object.put("data_iso_h_l", Long.parseLong(DateTimeTools.formatDate(date, "H")));
        // The X pattern appends an ISO offset such as Z or +08.
        object.put("data_iso_local_date", DateTimeTools.formatDate(date, "yyyy-MM-dd'T'HH:mm:ssX"));
        // The input object is changed in place and returned, so the caller's JSONObject holds
        // every added key.
        return object;
    }

    @Override
    public String dataName() {
        return CATEGORY;
    }

    /**
     * Getters return construction values; cleansing works on JSON and leaves these fields
     * untouched.
     */
    public String getApp_id_s() {
        return app_id_s;
    }

    public String getApp_version_code_s() {
        return app_version_code_s;
    }

    public String getApp_version_name_s() {
        return app_version_name_s;
    }

    public String getCategory_s() {
        return category_s;
    }

    public String getChannel_s() {
        return channel_s;
    }

    public long getData_unix() {
        return data_unix;
    }

    public String getId_s() {
        return id_s;
    }

    public Platform getPlatform_s() {
        return platform_s;
    }

    public String getRegion_s() {
        return region_s;
    }

    public String getServer_s() {
        return server_s;
    }

    /**
     * Mutable builder with one chained setter per field; build passes current values straight to
     * the constructor without checks, so unset required fields arrive as null or 0.
     */
    public static class ParamDataBuilder {
        private String category_s;
        private String app_id_s;
        private String app_version_name_s;
        private String app_version_code_s;
        private Platform platform_s;
        private String region_s;
        private String server_s;
        private String channel_s;
        private long data_unix;
        private String id_s;

        ParamDataBuilder() {
        }

        public ParamDataBuilder app_id_s(String app_id_s) {
            this.app_id_s = app_id_s;
            return this;
        }

        public ParamDataBuilder app_version_code_s(String app_version_code_s) {
            this.app_version_code_s = app_version_code_s;
            return this;
        }

        public ParamDataBuilder app_version_name_s(String app_version_name_s) {
            this.app_version_name_s = app_version_name_s;
            return this;
        }

        public ParamData build() {
            return new ParamData(category_s, app_id_s, app_version_name_s, app_version_code_s, platform_s, region_s, server_s, channel_s, data_unix, id_s);
        }

        public ParamDataBuilder category_s(String category_s) {
            this.category_s = category_s;
            return this;
        }

        public ParamDataBuilder channel_s(String channel_s) {
            this.channel_s = channel_s;
            return this;
        }

        public ParamDataBuilder data_unix(long data_unix) {
            this.data_unix = data_unix;
            return this;
        }

        public ParamDataBuilder id_s(String id_s) {
            this.id_s = id_s;
            return this;
        }

        public ParamDataBuilder platform_s(Platform platform_s) {
            this.platform_s = platform_s;
            return this;
        }

        public ParamDataBuilder region_s(String region_s) {
            this.region_s = region_s;
            return this;
        }

        public ParamDataBuilder server_s(String server_s) {
            this.server_s = server_s;
            return this;
        }

        /**
         * Lists all ten builder values, printing unset ones as null or 0.
         */
        @Override
        public String toString() {
            return "ParamData.ParamDataBuilder(category_s=" + category_s + ", app_id_s=" + app_id_s +
                    ", app_version_name_s=" + app_version_name_s + ", app_version_code_s=" + app_version_code_s +
                    ", platform_s=" + platform_s + ", region_s=" + region_s + ", server_s=" + server_s + ", channel_s=" + channel_s +
                    ", data_unix=" + data_unix + ", id_s=" + id_s + ")";
        }
    }
}
