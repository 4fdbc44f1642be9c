/*
 * Endpoint addresses built by joining BASE_URL with fixed paths. They are compile-time constants,
 * so changing BASE_URL moves every endpoint together.
 */
package com.lanravan.xzh.utils;

public class Url
{
    public static final String  BASE_URL      = "http://app-server.example:7788";
    
    /**
     * The registration endpoints share the /xzhweb/registerInterface/interface prefix. SUBMIT_CO
     * is the AUDIT path with /submit added.
     */
    public static final String  REGISTER      = BASE_URL
                                                      + "/xzhweb/registerInterface/interface/register";
    public static final String  AUDIT         = BASE_URL
                                                      + "/xzhweb/registerInterface/interface/examineAndVerify";
    public static final String  SUBMIT_CO     = BASE_URL
                                                      + "/xzhweb/registerInterface/interface/examineAndVerify/submit";
    public static final String  SELECT_CO     = BASE_URL
                                                      + "/xzhweb/registerInterface/interface/getOrg";
    public static final String  SENDSMSCODE         = BASE_URL
                                                      + "/xzhweb/registerInterface/interface/sendSMSCode";
    /**
     * GET and POST variants of the same controller's API information endpoint.
     */
    public static final String  BASE_TEST_URL = BASE_URL + "/xzhweb/XZH2Controller/getApiInformation";       // 测试用
    public static final String  BASE_TEST_POST = BASE_URL + "/xzhweb/XZH2Controller/postApiInformation";      // 测试用
}
