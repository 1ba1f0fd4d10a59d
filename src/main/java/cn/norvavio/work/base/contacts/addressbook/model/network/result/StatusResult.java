/*
 * Carries a boolean flag, an int code and a message string with the ResultBase fields. All three
 * are written through setters; flag starts false and message starts null.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

public class StatusResult extends ResultBase {

    private boolean flag;

    private int code;

    private String message;

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
