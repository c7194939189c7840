/*
 * Holds the backend base URL and the audit-type labels. getAuditTypeLabel maps 1 to 4 to a label
 * and any other value, such as 6, to "".
 */
package com.dorsaza.eproject.utils;

public class Constant {

    // the backend stand-in listens here
    public static final String BASE_URL = "http://127.0.0.1:18089/";

    private static final String[] AUDIT_TYPE_LABELS = {"", "普通卡", "学生卡", "优军卡", "老年卡"};

    public static String getAuditTypeLabel(int auditTypeVal) {
        return auditTypeVal >= 1 && auditTypeVal <= 4 ? AUDIT_TYPE_LABELS[auditTypeVal] : "";
    }
}
