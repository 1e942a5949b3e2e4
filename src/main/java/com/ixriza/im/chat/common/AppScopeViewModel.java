package com.ixriza.im.chat.common;

/**
 * Marks a ViewModel that lives as long as the application (UIKit.getAppScopeViewModel).
 */
public interface AppScopeViewModel {
}
