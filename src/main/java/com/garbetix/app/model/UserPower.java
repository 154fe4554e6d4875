package com.garbetix.app.model;

/**
 * Declaration order fixes ordinal(), so keep it if ordinals are compared or stored.
 */
public enum UserPower {
    /* 匿名用户 */
    anonymous_user,
    /* 普通用户 */
    ordinary_user,
    /* 高级用户 */
    member_user,
    /* 企业用户 */
    business_user,
    /* 管理员用户 */
    admin_user,
}
