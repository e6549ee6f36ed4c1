/*
 * Stand-in for the Alipay inside SDK: the request to route a scanned code (see
 * InsideOperationService).
 */
package com.alipay.android.phone.inside.api.model.request;

import com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum;

public class ScanCodeV2Model {
    private String code;
    private CodeTypeEnum codeType;
    private boolean routeDirectly;
    private boolean useInsideMode;
    private int timeout;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public CodeTypeEnum getCodeType() {
        return codeType;
    }

    public void setCodeType(CodeTypeEnum codeType) {
        this.codeType = codeType;
    }

    public boolean isRouteDirectly() {
        return routeDirectly;
    }

    public void setRouteDirectly(boolean routeDirectly) {
        this.routeDirectly = routeDirectly;
    }

    public boolean isUseInsideMode() {
        return useInsideMode;
    }

    public void setUseInsideMode(boolean useInsideMode) {
        this.useInsideMode = useInsideMode;
    }

    /** seconds */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
