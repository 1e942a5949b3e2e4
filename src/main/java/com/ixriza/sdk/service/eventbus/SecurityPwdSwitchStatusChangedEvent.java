package com.ixriza.sdk.service.eventbus;

/**
 * The security password was switched on or off (SecurityPwdManager).
 */
public class SecurityPwdSwitchStatusChangedEvent {
}
