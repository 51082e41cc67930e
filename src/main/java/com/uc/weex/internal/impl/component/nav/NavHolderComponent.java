package com.uc.weex.internal.impl.component.nav;

/**
 * The module registered as "uc-nav".
 */
public class NavHolderComponent {
}
