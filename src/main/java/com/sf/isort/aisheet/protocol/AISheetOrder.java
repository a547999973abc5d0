/*
 * Maps the two-byte command code in a frame header to a command constant with a description.
 */
package com.sf.isort.aisheet.protocol;

public enum AISheetOrder {
    HEART(0x01, "心跳消息"),
    COMPLEMENT_CODE(0x03, "AI面单识别补码"),
    ;
    int order = 0;
    String desc = "";

    AISheetOrder(int order, String desc) {
        this.order = order;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Scans the constants linearly; an unknown code returns null, which the decoder turns into a
     * ParseException.
     */
    public static AISheetOrder createOrder(int type) {
        for (AISheetOrder o :
                values()) {
            if (o.getOrder() == type) {
                return o;
            }
        }
        return null;
    }
}
