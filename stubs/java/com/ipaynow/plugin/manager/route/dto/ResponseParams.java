// Stand-in for the iPaynow payment SDK's result holder (com.ipaynow.plugin.manager.route.dto.ResponseParams).
// Only the fields the SDK reads.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String errorCode;
    public String respCode;
    public String respMsg;
}
