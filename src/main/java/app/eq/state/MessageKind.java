/*
 * Maps integer kind codes to named constants; fromCode scans values() in declaration order and
 * returns ERROR when no constant has the code.
 */
package app.eq.state;

public enum MessageKind {
    ERROR(-1),
    ORDER(0),
    STATUS(1),
    TIME(2),
    DISPLAY(3),
    DSP_DATA(4),
    SWC(5);

    private int code;

    MessageKind(int val) {
        this.code = val;
    }

    public static MessageKind fromCode(int code) {
        for (MessageKind t : values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return ERROR;
    }

    public int getCode() {
        return code;
    }
}
