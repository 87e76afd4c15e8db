package com.albevel.app.constants;

/**
 * Webservice URL地址常量
 */
public class URLs {
    /**
     * 服务端域名地址
     */
    public static final String NAMESPACE = "http://service.webservices.medapp.example/";
    public static final String ENDPOINT = "http://www.medapp.example/webservices/ws";

    /**
     * 处方助手URL地址
     */
    public static final String RECIPE_SEARCH = "http://www.medapp.example/prescription";

    /**
     * 义诊URL地址
     */
    public static final String GIVE_MEDICAL_PARTAKE = "http://www.medapp.example/joinAct";
    public static final String GIVE_MEDICAL_BESPEAK = "http://www.medapp.example/actApply";

    /**
     * 会诊URL地址
     */
    public static final String SEND_CONSULTATION_MESSAGE = "http://www.medapp.example/consul";

    /**
     * 病历URL地址
     */
    public static final String MEDICAL_RECORD = "http://www.medapp.example/case";
}
