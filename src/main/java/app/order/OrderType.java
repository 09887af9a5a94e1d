/*
 * Order kinds, each with an integer code; fromCode maps 1 and 2 to their constants and every other
 * code, including 0 and negatives, to EMPTY.
 */
package app.order;

public enum OrderType {
    EMPTY(0), EAT_IN(1), TAKEAWAY(2);
    private final int code;

    OrderType(int code) {
        this.code = code;
    }

    public static OrderType fromCode(int code) {
        return switch (code) {
            case 1 -> EAT_IN;
            case 2 -> TAKEAWAY;
            default -> EMPTY;
        };
    }

    public int getCode() {
        return code;
    }
}
