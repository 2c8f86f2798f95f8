/*
 * Prefixes a role name with "ROLE_", so ADMIN becomes ROLE_ADMIN.
 */
package com.weltevio.commons.utils;

/**
 * 处理角色变换接口
 *
 */
public class RoleUtil {

    private static final String ROLE_NAME_PREFIX = "ROLE_";

    public static String spliceRoleName(String role) {
        return ROLE_NAME_PREFIX + role;
    }

}
