// Stand-in for JPush (cn.jpush.android.api.JPushMessage): the result of a tag / alias / mobile-number
// operation, as given to a JPushMessageReceiver.
package cn.jpush.android.api;

public class JPushMessage {
    private String alias;
    private int sequence;
    private int errorCode;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', sequence=" + sequence + ", errorCode=" + errorCode + '}';
    }
}
