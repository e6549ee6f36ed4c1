/*
 * Stand-in for the vendor security SDK's Configuration: the flags MobileAgentManager reads and sets.
 */
package com.vivo.security;

public class Configuration {
    public boolean isChangeImei;
    public boolean isSaveSDCard;
    public boolean securityInitSucess;
}
