package com.selmerix.tiptop.bean;

/**
 * Plain holder for the stop-delivery switch and its status line, cached by LocalMessages in
 * CollectorFoot_FirstList.xml. switches is the operate-list value: 0 stop-delivery on, 1 off.
 */
public class FootLibruary_switch {

    private int switches;
    private String message;

    public FootLibruary_switch() {
    }

    public int getSwitches() {
        return switches;
    }

    public void setSwitches(int switches) {
        this.switches = switches;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FootLibruary_switch{" +
                "switches=" + switches +
                ", message='" + message + '\'' +
                '}';
    }
}
