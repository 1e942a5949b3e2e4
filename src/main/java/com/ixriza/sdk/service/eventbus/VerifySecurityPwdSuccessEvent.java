package com.ixriza.sdk.service.eventbus;

/**
 * The security password was verified (SecurityPwdManager).
 */
public class VerifySecurityPwdSuccessEvent {
}
