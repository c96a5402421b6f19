/*
 * Log entry shaped for JSON with the keys event, meta, payload, ts and e-traces, built from three
 * nested static classes. LogMeta carries device and app details, Payload carries channel and game
 * id, and ETraces carries a trace event with its time. Each nested class is static, so it can be
 * created and filled on its own before being attached through the setters. Every field has an
 * explicit @SerializedName, so renaming a Java field does not change the JSON.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class LogEvent {

    @SerializedName("event")
    private String event;
    @SerializedName("meta")
    private LogMeta meta;
    @SerializedName("payload")
    private Payload payload;
    /**
     * The top-level timestamp is a String, while ETraces keeps its ts as a long; values move
     * between them only by explicit conversion.
     */
    @SerializedName("ts")
    private String ts;

    /**
     * The hyphenated key cannot be a Java identifier, which is why the annotation is needed; the
     * accessors geteTraces and seteTraces keep the field's casing.
     */
    @SerializedName("e-traces")
    private ETraces eTraces;

    public String getEvent() {
        return event;
    }

    public LogMeta getMeta() {
        return meta;
    }

    public Payload getPayload() {
        return payload;
    }

    public String getTs() {
        return ts;
    }

    public ETraces geteTraces() {
        return eTraces;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMeta(LogMeta meta) {
        this.meta = meta;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void seteTraces(ETraces eTraces) {
        this.eTraces = eTraces;
    }

    /**
     * Nested under "payload"; carries only a channel and a game id, both as strings.
     */
    public static class Payload {

        /**
         * channel also appears in LogMeta; the two are set independently and nothing keeps them
         * equal.
         */
        @SerializedName("channel")
        private String channel;
        @SerializedName("game_id")
        private String gameId;

        public String getChannel() {
            return channel;
        }

        public String getGameId() {
            return gameId;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }
    }

    /**
     * Nested under "meta"; every field is a plain value set one by one, with nothing derived or
     * checked here.
     */
    public static class LogMeta {

        /**
         * Most keys are snake_case, but appVersion and userId keep camelCase to match their field
         * names.
         */
        @SerializedName("android_id")
        private String androidId;
        /**
         * The SDK level is an int, while androidVersion holds the release as a string.
         */
        @SerializedName("android_sdk")
        private int androidSdk;
        @SerializedName("android_version")
        private String androidVersion;
        @SerializedName("appVersion")
        private String appVersion;
        @SerializedName("channel")
        private String channel;
        @SerializedName("imei")
        private String imei;
        @SerializedName("ip")
        private String ip;
        @SerializedName("mac")
        private String mac;
        @SerializedName("manufacturer")
        private String manufacturer;
        @SerializedName("model")
        private String model;
        @SerializedName("network")
        private String network;
        @SerializedName("os")
        private String os;
        @SerializedName("userId")
        private String userId;

        public String getAndroidId() {
            return androidId;
        }

        public int getAndroidSdk() {
            return androidSdk;
        }

        public String getAndroidVersion() {
            return androidVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getChannel() {
            return channel;
        }

        public String getImei() {
            return imei;
        }

        public String getIp() {
            return ip;
        }

        public String getMac() {
            return mac;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getModel() {
            return model;
        }

        public String getNetwork() {
            return network;
        }

        public String getOs() {
            return os;
        }

        public String getUserId() {
            return userId;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public void setAndroidSdk(int androidSdk) {
            this.androidSdk = androidSdk;
        }

        public void setAndroidVersion(String androidVersion) {
            this.androidVersion = androidVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * One trace record, an event name plus a long timestamp, serialized as a nested object under
     * the parent's e-traces key.
     */
    public static class ETraces {

        @SerializedName("event")
        private String event;
        @SerializedName("ts")
        private long ts;


        public String getEvent() {
            return event;
        }

        public long getTs() {
            return ts;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }
    }
}
