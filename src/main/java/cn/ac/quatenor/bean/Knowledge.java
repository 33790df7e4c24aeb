/*
 * Mutable holder for one RADIUS accounting event. RadiusCleanBolt fills it and serializes it with
 * fastjson, which builds the JSON keys from the getter names, so renaming a getter changes the
 * output field names.
 */
package cn.ac.quatenor.bean;

public class Knowledge {
    private String framed_ip;
    private String account;
    private int acct_status_type;
    /**
     * Seconds since the epoch when the bolt has to supply the current time because the message
     * carries no timestamp.
     */
    private long event_timestamp;

    public String getFramed_ip() {
        return framed_ip;
    }

    public void setFramed_ip(String framed_ip) {
        this.framed_ip = framed_ip;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAcct_status_type() {
        return acct_status_type;
    }

    public void setAcct_status_type(int acct_status_type) {
        this.acct_status_type = acct_status_type;
    }

    public long getEvent_timestamp() {
        return event_timestamp;
    }

    public void setEvent_timestamp(long event_timestamp) {
        this.event_timestamp = event_timestamp;
    }
}
